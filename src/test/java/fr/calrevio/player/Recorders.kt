package fr.calrevio.player

import android.os.Bundle
import android.webkit.WebView
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Records what the app sends to analytics; tests use it with instrumentedPackages = [PACKAGE]. */
@Implements(FirebaseAnalytics::class)
class RecordingAnalytics {
    @Implementation fun logEvent(name: String, params: Bundle?) { events += name }
    @Implementation fun setUserProperty(name: String, value: String?) { props[name] = value }

    companion object {
        const val PACKAGE = "com.google.firebase.analytics"
        val events = mutableListOf<String>()
        val props = HashMap<String, String?>()
    }
}

/** Keeps every URL and script a WebView is asked to load (Robolectric keeps only the last). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val loaded = ArrayList<String>()
    @Implementation public override fun loadUrl(url: String) { loaded += url; super.loadUrl(url) }
}
