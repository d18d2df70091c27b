package fr.calrevio.player

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_CONNECT
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.form.FormFragment
import app.form.GameWebViewFragment
import com.google.android.material.R.id.snackbar_action
import com.sun.net.httpserver.HttpServer
import fr.calrevio.characterEvents.OtherPageActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityGameTest {
    /**
     * Prefix of game pages; page names are appended to it.
     */
    private val game = "https://nord-vs-sud.com/jeu/"

    /**
     * The client the fragment installed on its web view, reached through the shadow.
     */
    private val GameWebViewFragment.client get() = shadowOf(webView).webViewClient
    private val GameWebViewFragment.main get() = requireActivity() as MainActivity
    /** Sends a page message as the scripts do: "source://" + encodeURI(JSON), which keeps + / : as they are. */
    private fun GameWebViewFragment.send(json: String) {
        // The second argument lists characters Uri.encode leaves unescaped. For example + stays +,
        // so a decode that treated + as space would change the message.
        client.shouldOverrideUrlLoading(webView, "source://" + Uri.encode(json, ";,/?:@&=+$#"))
        AppHost.idle()
    }
    /**
     * Returns the client's verdict: true means the activity took the URL, false leaves it to the
     * web view.
     */
    private fun GameWebViewFragment.go(url: String) = client.shouldOverrideUrlLoading(webView, url).also { AppHost.idle() }
    private fun MainActivity.showsForm() = supportFragmentManager.findFragmentById(R.id.content) is FormFragment
    /**
     * Consumes the next started intent and checks that it is implicit (no component) and browsable
     * before returning its URL.
     */
    private fun MainActivity.browserUrl() = shadowOf(this).nextStartedActivity.run {
        assertTrue(component == null && hasCategory(Intent.CATEGORY_BROWSABLE)); dataString
    }

    @Test
    fun eachBadgeMixPicksItsToolbarIcon() {
        val f = AppHost.logIn()
        // All eight subsets of the three badges, in the suffix order the drawable names use; the
        // empty mix is the plain icon.
        for (mix in listOf("_profile_message_company", "_message_company", "_profile_message", "_profile_company", "_message", "_profile", "_company", "")) {
            // A present badge gets "3" and an absent one a single space. For "_profile_company"
            // that gives p = "3", m = " ", c = "3", so a blank count must count as no badge.
            val (p, m, c) = listOf("profile", "message", "company").map { if (it in mix) "\"3\"" else "\" \"" }
            f.send("""{"id":"onBadgesGet","profileBadge":$p,"messageBadge":$m,"companyBadge":$c}""")
            // The drawable id is found by name through reflection, so a missing icon fails here
            // rather than in the assertion.
            val icon = R.drawable::class.java.getField("ic_menu_white_24dp$mix").getInt(null)
            assertEquals(mix, icon, shadowOf(f.main.findViewById<Toolbar>(R.id.toolbar).navigationIcon).createdFromResId)
        }
    }

    @Test
    fun lateralMenuTakesOnlyNorthOrSouth() {
        val f = AppHost.logIn()
        fun character(team: String) = f.send("""{"id":"onCharacterGet","team":"$team","name":"Al","imgSrc":"","headquarterAccess":true}""")
        character("nord")
        val headquarter = f.main.findViewById<TextView>(R.id.headquarter)
        // The north team must put the north headquarter drawable at the start of the entry and
        // show it, since access is true.
        assertEquals(R.drawable.north_headquarter, shadowOf(headquarter.compoundDrawables[0]).createdFromResId)
        assertEquals(View.VISIBLE, headquarter.visibility)
        // send runs the client synchronously, so the exception from an unknown team reaches the
        // test.
        assertThrows(IllegalArgumentException::class.java) { character("animateur") }
    }

    @Test
    fun characterPictureFromThePageShowsInTheLateralMenu() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB).apply {
            // A solid red 64x64 PNG, so any centre pixel of the loaded bitmap should be red
            // whatever the scaling.
            createGraphics().run { color = java.awt.Color.RED; fillRect(0, 0, 64, 64) } }, "png", it) }.toByteArray()
        // Port 0 lets the system pick a free loopback port, which is read back into the image URL.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/perso.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
        server.start()
        try {
            val f = AppHost.logIn()
            f.send("""{"id":"onCharacterGet","team":"sud","name":"Al","imgSrc":"http://127.0.0.1:${server.address.port}/perso.png","headquarterAccess":false}""")
            val image = f.main.findViewById<ImageView>(R.id.image)
            // The picture is fetched off the main thread, so this polls up to 200 times 50 ms,
            // draining the main looper each time to deliver the result.
            for (i in 0 until 200) { AppHost.idle(); if (image.drawable != null) break; Thread.sleep(50) }
            val bitmap = (image.drawable as BitmapDrawable).bitmap
            assertEquals(Color.RED, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun copyPutsTheSourceOnTheClipboardAndOffersTheTeamMap() {
        val f = AppHost.logIn()
        val a = f.main
        // The team is stored before the source arrives; it picks the map opened by the snackbar
        // action.
        AppHost.prefs().edit().putString("NvS.Team", "sud").commit()
        // The source contains + and ;, so the exact clipboard match shows they pass through the
        // message unchanged.
        f.send("""{"id":"onSourceCodeLoaded","sourceCode":"<script>i++; 1+1</script>"}""")
        f.requireView().findViewById<View>(R.id.copyToClipboard).performClick()
        AppHost.idle()
        assertEquals("<script>i++; 1+1</script>", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(a.getString(R.string.webview_source_code_copied), AppHost.snackbar(a))
        // The snackbar's action must open the team map in a browser.
        a.window.decorView.findViewById<View>(snackbar_action).performClick()
        assertEquals("https://server-a.example/", a.browserUrl())
    }

    @Test
    fun gameLinksAreRoutedByPage() {
        val f = AppHost.logIn()
        val a = f.main
        // Building, events and company pages open OtherPageActivity with the same URL and their
        // own title id.
        for ((page, title) in listOf("batiment.php?id=4" to R.string.building, "evenement.php" to R.string.events, "compagnie.php" to R.string.lateral_menu_company)) {
            assertTrue(f.go(game + page))
            val started = shadowOf(a).nextStartedActivity.run { Triple(component!!.className, dataString, getIntExtra("CharacterEventsActivity.Title", 0)) }
            assertEquals(Triple(OtherPageActivity::class.java.name, game + page, title), started)
        }
        // The rules page and a foreign host both go to the browser.
        for (url in listOf("https://nord-vs-sud.com/regles/regles.php", "https://other.example/jeu/jouer.php")) {
            assertTrue(f.go(url))
            assertEquals(url, a.browserUrl())
        }
        assertFalse(f.go(game + "profil.php"))
        assertNull(shadowOf(a).nextStartedActivity)
        // From here starts that nothing resolves throw, yet the custom scheme must still be
        // consumed.
        shadowOf(a.application).checkActivities(true)
        assertTrue(f.go("other-app://open"))
        // While a page load is in progress, even a routed game link is left to the web view;
        // finishing the load ends that state.
        f.client.onPageStarted(f.webView, game + "jouer.php", null)
        assertFalse(f.go(game + "batiment.php?id=4"))
        f.client.onPageFinished(f.webView, game + "jouer.php")
        // Logout must bring back the login form.
        assertTrue(f.go("https://nord-vs-sud.com/logout.php") && a.showsForm())
        // Logs in again on the same activity; the other end page also returns to the form, with
        // the updating snackbar.
        assertTrue(AppHost.logIn(a).go("https://nord-vs-sud.com/index2.php") && a.showsForm())
        assertEquals(a.getString(R.string.game_updating), AppHost.snackbar(a))
    }

    @Test
    fun loginPageAndPageLoadErrorsEndTheSessionExceptOutsideConnectionErrors() {
        val f = AppHost.logIn()
        val a = f.main
        // The request proxy answers isForMainFrame with page and every other call with the URL;
        // the error reports the given code with an empty description.
        fun GameWebViewFragment.error(url: String, code: Int, page: Boolean = true) = client.onReceivedError(webView,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ -> if (m.name == "isForMainFrame") page else Uri.parse(url) } as WebResourceRequest,
            object : WebResourceError() { override fun getErrorCode() = code; override fun getDescription() = "" }).also { AppHost.idle() }
        // A failed subresource and a connect error on a foreign host must both leave the session
        // open.
        f.error(game + "jouer.php", ERROR_HOST_LOOKUP, page = false)
        f.error("https://other.example/", ERROR_CONNECT)
        assertFalse(a.showsForm())
        // A host-lookup failure of the main frame ends the session with the login error snackbar,
        // even on a foreign host.
        f.error("https://other.example/", ERROR_HOST_LOOKUP)
        assertTrue(a.showsForm())
        assertEquals(a.getString(R.string.login_error), AppHost.snackbar(a))
        // A connect error on the game host itself also ends the session.
        AppHost.logIn(a).error(game + "jouer.php", ERROR_CONNECT)
        assertTrue(a.showsForm())
        // Landing on the login page counts as a lost session too.
        AppHost.logIn(a).run { client.onPageFinished(webView, "https://nord-vs-sud.com/login.php") }
        AppHost.idle()
        assertTrue(a.showsForm())
    }

    @Test
    fun automaticReloginTellsWhetherANewTurnBegan() {
        val f = AppHost.logIn()
        val a = f.main
        fun finish(url: String) = f.client.onPageFinished(f.webView, url).also { AppHost.idle() }
        // The bare site root must show nothing.
        finish("https://nord-vs-sud.com")
        assertNull(AppHost.snackbar(a))
        // The index page means an automatic relogin: a snackbar, but no dialog.
        finish("https://nord-vs-sud.com/index.php")
        assertEquals(a.getString(R.string.session_refreshed), AppHost.snackbar(a))
        assertNull(ShadowDialog.getLatestDialog())
        // The same page with this query must instead open the dialog with the new-turn title.
        finish("https://nord-vs-sud.com/index.php?nouveau_tour=ok")
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        assertEquals(a.getString(R.string.session_refreshed_new_turn_title), title.text.toString())
    }

    @Test
    fun backOnAnotherGamePageLoadsJouer() {
        val f = AppHost.logIn()
        val web = shadowOf(f.webView)
        // The history ends on the profile page, another game page than the play page.
        web.pushEntryToHistory(game + "jouer.php")
        web.pushEntryToHistory(game + "profil.php")
        // Back from another game page must load the play page rather than close the activity.
        f.main.onBackPressed()
        assertEquals(game + "jouer.php", web.lastLoadedUrl)
        assertFalse(f.main.isFinishing)
        // Back again, now on the play page, must finish the activity.
        f.main.onBackPressed()
        assertTrue(f.main.isFinishing)
    }
}
