package app.game

/**
 * The login-form pages: once one of them has loaded, the stored credentials are injected.
 */
object GameUrls {
    val urls: Set<String> = setOf(
            "https://nord-vs-sud.com",
            "https://nord-vs-sud.com/",
            "https://nord-vs-sud.com/index.php",
            "https://nord-vs-sud.com/index.php?nouveau_tour=ok"
    )
}
