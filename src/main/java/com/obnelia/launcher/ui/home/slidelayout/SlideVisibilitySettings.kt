/*
 * Holds the slide preview area's two display toggles, which the factory derives from a single
 * mode.
 */
package com.obnelia.launcher.ui.home.slidelayout

data class SlideVisibilitySettings(
    val showGamePreview: Boolean = true,
    val showLastPlayed: Boolean = false,
) {
    companion object {
        /**
         * showGamePreview is true only for Preview and showLastPlayed only for LastPlayed.
         */
        fun of(mode: SlidePreviewAreaMode): SlideVisibilitySettings =
            SlideVisibilitySettings(
                showGamePreview = mode == SlidePreviewAreaMode.Preview,
                showLastPlayed = mode == SlidePreviewAreaMode.LastPlayed,
            )
    }
}
