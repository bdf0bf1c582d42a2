package com.obnelia.launcher.domain.theme

/**
 * Which overlay a game gets: the platform default, or the game's own override.
 */
sealed interface GameOverlayResolution {

    /** The game has no override and uses the platform default. */
    data object UsePlatform : GameOverlayResolution

    /** The game overrides the platform style with [overlay]. */
    data class Override(val overlay: ResolvedOverlay) : GameOverlayResolution
}
