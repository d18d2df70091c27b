package app.web

import android.net.Uri

/**
 * A URL outside the game host is external: a connection error on it does not end the session.
 */
object UrlChecks {
    private const val GAME_HOST = "nord-vs-sud.com"

    @JvmStatic
    fun isExternalUrl(url: String): Boolean = isExternalUri(Uri.parse(url))

    @JvmStatic
    fun isExternalUri(uri: Uri): Boolean = !GAME_HOST.equals(uri.host, ignoreCase = true)
}
