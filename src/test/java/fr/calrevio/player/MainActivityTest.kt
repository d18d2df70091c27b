/*
 * Drives the main activity through its changelog dialog, its team map menu item and its review
 * prompt, with Robolectric shadows standing in for dialogs, menus, started activities and the
 * package manager. Each test launches through AppHost, changes shared preferences or clicks a menu
 * item, runs AppHost.idle() so queued work can finish, and then reads back the dialog, the menu
 * item, the snackbar text or the next started intent. The helpers read the changelog dialog's
 * views as a list of (title, message lines) pairs so it can be compared directly with
 * Changelog.Versions.
 */
package fr.calrevio.player

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.form.InAppReviewListener
import app.review.AutoReviewInfo
import changelog.Changelog
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Preference keys for the saved login and game state; the changelog test fills all of them and
     * then checks whether launching kept or removed them.
     */
    private val saved = listOf("NvS.Pseudo", "NvS.Password", "NvS.NextTurn", "NvS.Team")

    /**
     * Fails if no dialog was shown, because the cast of a null result throws.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Maps only the direct children, in layout order, so the nested version views have to be
     * walked level by level.
     */
    private fun ViewGroup.texts(each: (View) -> Any) = (0 until childCount).map { each(getChildAt(it)) }

    /**
     * Each version row becomes its title paired with the text of every message line, the same
     * shape the test compares against Changelog.Versions.
     */
    private fun versions(dialog: AlertDialog) = dialog.findViewById<ViewGroup>(R.id.changelog_content)!!.texts { version ->
        version.findViewById<TextView>(R.id.changelog_version_title).text.toString() to
            version.findViewById<ViewGroup>(R.id.changelog_version_message).texts { (it as TextView).text.toString() }
    }

    @Test
    fun changelogShowsUntilOkAndOldInstallsLoseTheirSavedLogin() {
        saved.forEach { AppHost.prefs().edit().putString(it, "x").commit() }
        // With a stored last version of 46, launching clears every saved key before the dialog is
        // read.
        val controller = AppHost.launch(lastVersion = 46)
        assertTrue(saved.none { AppHost.prefs().contains(it) })
        val first = latestDialog()
        // For this install only the first changelog entry is listed.
        assertEquals(Changelog.Versions.take(1), versions(first))

        controller.pause().resume()
        AppHost.idle()
        // assertSame proves that resuming reuses the open dialog instead of stacking a second one.
        assertSame(first, latestDialog())
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        // Confirming stores 55 as the last version, so the same launch would show no changelog
        // again.
        assertEquals(55, AppHost.prefs().getInt("NvS.LAST_VERSION", 0))
        val okayed = latestDialog()
        controller.pause().resume()
        AppHost.idle()
        // After confirming, the latest dialog is still the one that was dismissed, so no new
        // dialog came up on resume.
        assertSame(okayed, latestDialog())

        saved.forEach { AppHost.prefs().edit().putString(it, "x").commit() }
        AppHost.launch(lastVersion = 47)
        // A stored last version of 47 keeps the login keys, which puts the cut-off between 46 and
        // 47.
        assertTrue(saved.all { AppHost.prefs().contains(it) })
    }

    @Test
    fun mapItemShowsForNordAndSudAndOpensTheirMap() {
        val activity = AppHost.launch().get()
        // putString with null removes the key; invalidating the menu and idling rebuild the
        // toolbar menu before the item is looked up.
        fun mapItemFor(team: String?) = AppHost.prefs().edit().putString("NvS.Team", team).commit().let {
            activity.invalidateOptionsMenu()
            AppHost.idle()
            activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_visu)
        }
        // nextStartedActivity consumes the recorded intent, so each click is checked against its
        // own URL.
        fun opened() = shadowOf(activity).nextStartedActivity.dataString

        assertFalse(mapItemFor(null).isVisible)
        assertTrue(mapItemFor("nord").isVisible)
        shadowOf(activity).clickMenuItem(R.id.action_visu)
        assertEquals("https://team-map.example/jeu/visu.php", opened())
        assertTrue(mapItemFor("sud").isVisible)
        shadowOf(activity).clickMenuItem(R.id.action_visu)
        assertEquals("https://south-map.example/", opened())
    }

    @Test
    fun reviewOffersTheStorePageWithoutStoreOrLaunchesAGrantedFlow() {
        val activity = AppHost.launch().get()
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // each store URL must be registered with takes before its action is clicked.
        shadowOf(activity.application).checkActivities(true)
        fun takes(uri: String) = shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "app"; name = "app.Main" } })
        fun storeAction(): String? {
            shadowOf(activity).clickMenuItem(R.id.action_leave_review)
            AppHost.idle()
            val decor = activity.window.decorView
            // Clicking the review item falls back to this snackbar because the manager from
            // ReviewManagerFactory.create fails every review flow.
            assertEquals(activity.getString(R.string.in_app_review_not_available), AppHost.snackbar(activity))
            decor.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
            return shadowOf(activity).nextStartedActivity?.dataString
        }
        val web = "https://play.google.com/store/apps/details?id=${activity.packageName}"
        takes(web)
        assertEquals(web, storeAction())
        takes("market://details?id=${activity.packageName}")
        // Once the market scheme also resolves, the snackbar action opens it in place of the web
        // page.
        assertEquals("market://details?id=${activity.packageName}", storeAction())

        val granted = AutoReviewInfo(PendingIntent.getActivity(activity, 0, Intent(), PendingIntent.FLAG_IMMUTABLE), false)
        val launched = mutableListOf<Pair<Activity, ReviewInfo>>()
        // Fake manager that grants a review right away and records every launch it is asked for.
        val manager = object : ReviewManager {
            override fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(granted)
            override fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void> =
                Tasks.forResult<Void>(null).also { launched.add(activity to info) }
        }
        manager.requestReviewFlow().addOnCompleteListener(InAppReviewListener(manager, activity))
        AppHost.idle()
        // The listener launched exactly one flow, with the activity and the granted info.
        assertEquals(listOf(activity to granted), launched)
    }
}
