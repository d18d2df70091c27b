/*
 * Robolectric tests of OtherPageActivity, the screen that shows one game page in an
 * OtherWebViewFragment when a lateral-menu entry is clicked. Each test builds the activity from
 * the intent that clickMenuEntry captured, then drains the main looper so fragment work has run.
 * It then drives the fragment's WebViewClient by hand through follow, onPageStarted and
 * onPageFinished. The RecordingAnalytics and RecordingWebView shadows collect analytics events and
 * injected scripts for the assertions. Results are passed back to MainActivity through
 * receiveResult, which checks the link between the two screens.
 */
package fr.calrevio.characterEvents

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.form.FormFragment
import app.form.GameWebViewFragment
import fr.calrevio.player.AppHost
import fr.calrevio.player.MainActivity
import fr.calrevio.player.R
import fr.calrevio.player.RecordingAnalytics
import fr.calrevio.player.RecordingWebView
import fr.calrevio.player.clickMenuEntry
import fr.calrevio.player.menuActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import webview.OtherWebViewFragment

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class, RecordingWebView::class], instrumentedPackages = [RecordingAnalytics.PACKAGE])
class OtherPageActivityTest {
    /**
     * Base of the game site; page paths are appended to it in every test.
     */
    private val game = "https://nord-vs-sud.com/"

    /**
     * The intent is nullable because clickMenuEntry returns whatever was started; setup() runs the
     * activity through create, start and resume before the looper is drained.
     */
    private fun open(intent: Intent?) = Robolectric.buildActivity(OtherPageActivity::class.java, intent).setup()
        .also { AppHost.idle() }

    /**
     * The fragment is looked up by its class name, which is the tag the activity must use when it
     * adds the fragment.
     */
    private fun page(activity: OtherPageActivity) =
        activity.supportFragmentManager.findFragmentByTag(OtherWebViewFragment::class.java.name) as OtherWebViewFragment

    /**
     * The return value is the client's verdict: true means the activity handled the URL itself,
     * false lets the web view load it.
     */
    private fun follow(activity: OtherPageActivity, url: String) =
        page(activity).webView.let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, url) }

    private fun search(activity: OtherPageActivity) =
        activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)

    /**
     * Throws if no dialog has been shown yet, so call it only after the step that should open one.
     */
    private fun dialogTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertTitle).text.toString()

    @Test
    fun showsItsTitleLoadsItsPageAndReloadsOnANewIntent() {
        val main = menuActivity()
        // The bag entry must open the bag page with its own title and keep the search item hidden.
        val controller = open(clickMenuEntry(main, R.id.bag))
        val activity = controller.get()
        assertEquals(activity.getString(R.string.lateral_menu_bag), activity.supportActionBar!!.title)
        assertEquals(game + "jeu/sac.php", shadowOf(page(activity).webView).lastLoadedUrl)
        assertFalse(search(activity).isVisible)

        // pause, newIntent, resume is how Robolectric delivers onNewIntent to a live activity; the
        // same instance must then switch title and page, and show search for events.
        controller.pause().newIntent(clickMenuEntry(main, R.id.event)).resume()
        AppHost.idle()

        assertEquals(activity.getString(R.string.events), activity.supportActionBar!!.title)
        assertEquals(game + "jeu/evenement.php", shadowOf(page(activity).webView).lastLoadedUrl)
        assertTrue(search(activity).isVisible)
    }

    @Test
    fun linksOpenABrowserOrEndThePageForMainActivity() {
        val main = menuActivity()
        val bag = open(clickMenuEntry(main, R.id.bag)).get()
        // A game page such as the profile stays inside the web view, so nothing is started.
        assertFalse(follow(bag, game + "jeu/profil.php"))
        assertNull(shadowOf(bag).nextStartedActivity)
        // The rules page, though on the game host, and any foreign host are each expected to leave
        // for a browsable intent carrying the exact URL.
        for (url in listOf(game + "regles/regles.php", "https://other.example/page")) {
            assertTrue(follow(bag, url))
            val browser = shadowOf(bag).nextStartedActivity
            assertEquals(url, browser.dataString)
            assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE))
        }
        // With checkActivities(true), starting an intent that nothing resolves throws; the test
        // expects the custom scheme to be consumed (true) without that exception escaping.
        shadowOf(bag.application).checkActivities(true)
        assertTrue(follow(bag, "other-app://open"))
        // Once a page load has started, the same foreign link is expected to be left to the web
        // view (false) rather than opened in a browser.
        page(bag).webView.let { shadowOf(it).webViewClient.onPageStarted(it, game + "jeu/sac.php", null) }
        assertFalse(follow(bag, "https://other.example/page"))

        // Each end page makes the activity finish with its own result code; the code is then fed
        // back to MainActivity, which must fall back to the login form.
        for ((page, code) in listOf("index2.php" to 100, "index.php" to 101)) {
            // Logs in again before each round so MainActivity shows the game rather than the form
            // left by the previous round.
            AppHost.logIn(main)
            val started = clickMenuEntry(main, R.id.bag)!!
            val activity = open(started).get()

            assertTrue(follow(activity, game + page))

            assertTrue(activity.isFinishing)
            assertEquals(code, shadowOf(activity).resultCode)
            shadowOf(main).receiveResult(started, code, null)
            AppHost.idle()
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.content) is FormFragment)
        }
        // After both rounds, MainActivity is expected to have shown the updating snackbar, logged
        // registering_done and opened the account-created dialog.
        assertEquals(main.getString(R.string.game_updating), AppHost.snackbar(main))
        assertTrue("registering_done" in RecordingAnalytics.events)
        assertEquals(main.getString(R.string.account_created_dialog_title), dialogTitle())
    }

    @Test
    fun backWalksTheHistoryFirstAndTheToolbarClosesWithOk() {
        val activity = open(clickMenuEntry(menuActivity(), R.id.bag)).get()
        val webView = shadowOf(page(activity).webView)
        // Two entries, so the web view can go back once before the activity would close.
        webView.pushEntryToHistory(game + "jeu/sac.php")
        webView.pushEntryToHistory(game + "jeu/profil.php")

        // Back with history must call goBack once and keep the activity open.
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun reconnectLogsInThenOpensTheDeepLink() {
        val activity = open(clickMenuEntry(menuActivity(), R.id.bag)).get()

        assertTrue(follow(activity, "source://" + Uri.encode("""{"id":"needsToReconnect"}""")))

        assertTrue(activity.isFinishing)
        // The reconnect message must finish this screen and start MainActivity with the login
        // request.
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, login.component?.className)
        // MainActivity, started so, must ask to log in and then open the same page.
        val deepLink = shadowOf(loginAndLoadGame(login)).nextStartedActivity
        assertEquals(OtherPageActivity::class.java.name, deepLink.component?.className)
        assertEquals(game + "jeu/sac.php", deepLink.dataString)
    }

    @Test
    fun reconnectDropsADeepLinkOffTheGameHost() {
        // The deep link points at a foreign host, so after login no activity should be started
        // from it.
        val main = loginAndLoadGame(Intent("Action.Login").putExtra("Result.DeepLink", "https://other.example/jeu/sac.php"))

        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** Starts MainActivity with the intent; it must ask to log in. Then logs in and loads the game page. */
    private fun loginAndLoadGame(intent: Intent): MainActivity {
        // The same last-seen version that AppHost.launch stores, so the changelog does not open
        // and the next dialog is the login prompt.
        AppHost.prefs().edit().putInt("NvS.LAST_VERSION", 55).commit()
        // Needed here because MainActivity is built directly from the given intent instead of
        // through AppHost.launch.
        AppHost.startProviders()
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        AppHost.idle()
        assertEquals(main.getString(R.string.deeplink_login_required_dialog_title), dialogTitle())
        // Closes the prompt as a user would before filling in the form.
        ShadowDialog.getLatestDialog().dismiss()
        AppHost.logIn(main)
        val webView = (main.supportFragmentManager.findFragmentByTag(GameWebViewFragment::class.java.name) as GameWebViewFragment).webView
        // Finishing the play page marks the game as loaded; only then is the deep link expected to
        // be opened.
        shadowOf(webView).webViewClient.onPageFinished(webView, game + "jeu/jouer.php")
        AppHost.idle()
        return main
    }

    @Test
    fun messageAndRegistrationPagesGetTheirHooks() {
        val main = menuActivity()
        val activity = open(clickMenuEntry(main, R.id.messageContainer)).get()
        val message = page(activity).webView
        // Finishing a message-reading page must inject a script that widens the first table and
        // sets the viewport.
        shadowOf(message).webViewClient.onPageFinished(message, game + "jeu/message_lire.php?id=7")
        assertTrue((shadowOf(message) as RecordingWebView).loaded.any { "tables[0].width = \"100%\"" in it && "viewport" in it })

        main.findViewById<View>(R.id.formSignIn).performClick()
        // The sign-in button on MainActivity's form starts this same activity on the registration
        // page.
        val registration = open(shadowOf(main).nextStartedActivity).get()
        // Cleared so only events sent by the registration page remain, making the exact-list check
        // below possible.
        RecordingAnalytics.events.clear()
        val form = page(registration).webView
        shadowOf(form).webViewClient.onPageFinished(form, game + "inscription.php")
        assertTrue((shadowOf(form) as RecordingWebView).loaded.any { "\$('center>font').hide()" in it })
        assertEquals(listOf("registering_display"), RecordingAnalytics.events)
    }

    @Test
    fun searchLoadsTheEventsOfTheSubmittedId() {
        val activity = open(clickMenuEntry(menuActivity(), R.id.event)).get()
        val item = search(activity)
        assertTrue(item.isVisible)

        // The SearchView exists only once the action view is expanded; submitting with true fires
        // the query listener.
        item.expandActionView()
        (item.actionView as SearchView).setQuery("1234", true)

        // The submitted text is appended as the infoid query of the events page.
        assertEquals(game + "jeu/evenement.php?infoid=1234", shadowOf(page(activity).webView).lastLoadedUrl)
    }
}
