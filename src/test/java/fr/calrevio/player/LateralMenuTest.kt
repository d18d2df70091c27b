/*
 * Drives MainActivity's lateral drawer. clickMenuEntry is shared with other test classes: it opens
 * the drawer, clicks one entry, waits for the drawer to close, and hands back the intent the click
 * started. menuActivity provides a launched activity with a character loaded so the menu entries
 * are filled. The single test walks every entry and checks the page intents with their titles, the
 * browser and mail intents, the changelog dialog, and finally the disconnect, which locks the
 * drawer and returns to the login form.
 */
package fr.calrevio.player

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.form.FormFragment
import changelog.Changelog
import fr.calrevio.characterEvents.OtherPageActivity
import fr.calrevio.console.EventViewerActivity
import fr.calrevio.settings.SettingsActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Opens the drawer, clicks a menu entry, checks that the drawer closed and returns the started intent. */
internal fun clickMenuEntry(activity: MainActivity, id: Int): Intent? {
    val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
    // false skips the opening animation, so the drawer is open before the click.
    drawer.openDrawer(GravityCompat.START, false)
    activity.findViewById<View>(id).performClick()
    // The drawer slides on draw passes: advance the clock, draw once, run its idle callback.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // Drawing the decor view into a 1x1 bitmap is enough to run a draw pass without a real screen.
    activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    AppHost.idle()
    // Every entry, including those that open a dialog or log out, must close the drawer.
    assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    // Consumes the started intent, so each call sees only its own click; null when the entry
    // started nothing.
    return shadowOf(activity).nextStartedActivity
}

internal fun menuActivity(): MainActivity = AppHost.launch().get().also {
    // A north-team character with an empty picture, so no image is fetched.
    it.onCharacterLoaded("nord", "Jean", "", true)
    AppHost.idle()
}

@RunWith(RobolectricTestRunner::class)
class LateralMenuTest {
    @Test
    fun eachEntryDoesItsActionAndClosesTheDrawer() {
        val activity = menuActivity()
        // Logs in first so the game is shown when the menu entries are clicked.
        AppHost.logIn(activity)
        activity.onBadgesUpdated(null, "2", null)
        // Each page entry must start OtherPageActivity with the page path under the game folder
        // and its title string id in the extra; 0 would mean the extra is missing.
        for ((id, page, title) in listOf(
            Triple(R.id.profileContainer, "profil", R.string.lateral_menu_profile),
            Triple(R.id.event, "evenement", R.string.events),
            Triple(R.id.bag, "sac", R.string.lateral_menu_bag),
            Triple(R.id.map, "carte2", R.string.lateral_menu_map),
            Triple(R.id.messageContainer, "messagerie", R.string.lateral_menu_message),
            Triple(R.id.ranking, "classement", R.string.lateral_menu_ranking),
            Triple(R.id.companyContainer, "compagnie", R.string.lateral_menu_company),
            Triple(R.id.headquarter, "etat_major", R.string.lateral_menu_headquarter),
            Triple(R.id.missions, "missions", R.string.lateral_menu_missions),
            Triple(R.id.questions, "question_anim", R.string.lateral_menu_questions))) {
            val intent = clickMenuEntry(activity, id)!!
            assertEquals(OtherPageActivity::class.java.name, intent.component?.className)
            assertEquals("https://nord-vs-sud.com/jeu/$page.php", intent.dataString)
            assertEquals(title, intent.getIntExtra("CharacterEventsActivity.Title", 0))
        }
        // Rules and forum leave the app for a browsable intent instead.
        for ((id, path) in listOf(R.id.rules to "regles/regles.php", R.id.forum to "forum/")) {
            val browser = clickMenuEntry(activity, id)!!
            assertEquals("https://nord-vs-sud.com/$path", browser.dataString)
            assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE))
        }
        assertEquals(SettingsActivity::class.java.name, clickMenuEntry(activity, R.id.settings)?.component?.className)
        assertEquals(EventViewerActivity::class.java.name, clickMenuEntry(activity, R.id.logs)?.component?.className)
        // Contact must open a SENDTO intent with a mailto address.
        val mail = clickMenuEntry(activity, R.id.contact)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@game-client.example", mail.dataString)

        // The changelog entry opens a dialog, not an activity, so its returned intent is ignored.
        clickMenuEntry(activity, R.id.changelog)
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.changelog_content)
        val versions = (0 until content.childCount)
            .map { content.getChildAt(it).findViewById<TextView>(R.id.changelog_version_title).text.toString() }
        // The dialog must list every version of Changelog.Versions, in that order.
        assertEquals(Changelog.Versions.map { it.first }, versions)
        // The first version listed must be the installed versionName.
        assertEquals(activity.packageManager.getPackageInfo(activity.packageName, 0).versionName, versions.first())

        // After disconnect: no navigation icon, the drawer locked closed and the login form back
        // in the content container.
        clickMenuEntry(activity, R.id.disconnect)
        assertNull(activity.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content) is FormFragment)
    }
}
