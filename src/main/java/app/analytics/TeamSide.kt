package app.analytics

/**
 * The player's team; label is sent as the "team" user property.
 */
enum class TeamSide(val label: String) {
    NORTH("north"),
    SOUTH("south"),
    UNKNOWN("unknown")
}
