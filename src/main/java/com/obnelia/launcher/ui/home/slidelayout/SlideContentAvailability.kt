package com.obnelia.launcher.ui.home.slidelayout

/**
 * Which element sources the selected slide has, and how the slide is composed.
 *
 * The preview area is allowed everywhere except on the collections platform.
 */
data class SlideContentAvailability(
    val hasLogo: Boolean = false,
    val hasIcon: Boolean = false,
    val hasPreviewGames: Boolean = false,
    val hasLastPlayedGame: Boolean = false,
    /** Whether the selected platform is the collections pseudo-platform. */
    val isCollectionsPlatform: Boolean = false,
    /** Whether the slide is composed on the editor canvas. */
    val canvasActive: Boolean = false,
    /** Whether placeholders are kept for missing content. */
    val keepPlaceholders: Boolean = false,
) {
    /**
     * Depends only on the collections flag; a slide with no logo, icon or games still allows the
     * preview area.
     */
    val allowsPreviewArea: Boolean
        get() = !isCollectionsPlatform
}
