package app.analytics

/**
 * How the game page is displayed; label is sent as the "display" user property.
 */
enum class DisplayMode(val label: String) {
    SMARTPHONE("smartphone"),
    DEFAULT("default")
}
