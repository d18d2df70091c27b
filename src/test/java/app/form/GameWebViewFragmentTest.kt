package app.form

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import fr.calrevio.player.AppHost
import fr.calrevio.player.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameWebViewFragmentTest {
    @Test
    fun gamePageScriptsFollowTheSavedSettings() {
        AppHost.prefs().edit().putString("NvS.Pseudo", "Jean").putString("NvS.Password", "pw").commit()
        val activity = AppHost.launch().get()
        activity.findViewById<View>(R.id.formLogin).performClick()
        AppHost.idle()
        val webView = (activity.supportFragmentManager.findFragmentByTag(GameWebViewFragment::class.java.name) as GameWebViewFragment).webView
        val gameClient = shadowOf(webView).webViewClient
        // Each loaded URL is handed to the client's onPageStarted once page loads succeed.
        val scripts = mutableListOf<String>()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) { scripts += url }
        }
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        fun gamePage(move: Boolean, rosette: Boolean, screen: Boolean): String {
            AppHost.prefs("NvS.Settings").edit().putBoolean("NvS.MoveOverride", move)
                .putBoolean("NvS.RosetteMoveOverride", rosette).putBoolean("NvS.ScreenOverride", screen).commit()
            scripts.clear()
            gameClient.onPageFinished(webView, "https://nord-vs-sud.com/jeu/jouer.php")
            AppHost.idle()
            return scripts.joinToString("\n")
        }

        val defaults = gamePage(move = false, rosette = false, screen = true)
        assertTrue(defaults.contains("hideHeader();") && defaults.contains("moveTableHeight, false)"))
        assertFalse(defaults.contains("replaceMoveLinksWithPopup"))

        val moveAndRosette = gamePage(move = true, rosette = true, screen = true)
        assertTrue(moveAndRosette.contains("moveTableHeight, true)") && moveAndRosette.contains("replaceMoveLinksWithPopup();"))

        val plain = gamePage(move = false, rosette = true, screen = false)
        assertFalse(plain.contains("hideHeader") || plain.contains("getOverrideRosette"))
        assertTrue(plain.contains("data.id = \"onBadgesGet\""))
    }
}
