package com.obnelia.launcher.ui.home.retroachievements

/**
 * Distinguishes which surface opened the per-game achievements overlay.
 */
enum class GameAchievementsOverlaySource {
    /** Opened from the standard surface. */
    STANDARD,
    /** Opened from the wall widget. */
    WALL_WIDGET,
}
