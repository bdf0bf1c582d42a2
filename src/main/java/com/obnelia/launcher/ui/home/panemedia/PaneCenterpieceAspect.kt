package com.obnelia.launcher.ui.home.panemedia

/**
 * Aspect ratios known for the pane centerpiece: the staged screenshot's, the video's, and whether
 * the video value was reported by the player.
 */
internal data class PaneCenterpieceAspect(
    val screenshot: Float? = null,
    val video: Float? = null,
    val videoFromPlayer: Boolean = false,
) {
    /**
     * The aspect the centerpiece is sized by. Once [videoFromPlayer], the player-reported video
     * aspect wins; otherwise the screenshot, falling back to the video.
     */
    val value: Float?
        get() = if (videoFromPlayer) video else screenshot ?: video
}
