package com.obnelia.launcher.ui.home.slidelayout

/**
 * A resolved slide display: the optional scrim and the zones holding the
 * chrome elements.
 */
data class SlideLayout(
    val scrim: SlideScrim? = null,
    val zones: List<SlideZone> = emptyList(),
)
