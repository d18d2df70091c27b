package app.web

import android.net.Uri

/**
 * A URL outside the game host is "blocked": a connection error on it does not end the session.
 */
object UrlChecks {
    private const val GAME_HOST = "nord-vs-sud.com"

    @JvmStatic
    fun isBlockedUrl(url: String): Boolean = isBlockedUri(Uri.parse(url))

    @JvmStatic
    fun isBlockedUri(uri: Uri): Boolean = !GAME_HOST.equals(uri.host, ignoreCase = true)
}
