package com.obnelia.launcher.ui.home.panemedia

/** Which media the pane renders: the centerpiece, and whether the cover and logo show beside it. */
data class PaneMediaComposition(
    /** The view that owns the pane (the media that toggles with focus). */
    val centerpiece: PaneCenterpiece,

    /** Whether the cover renders as a satellite beside the centerpiece. */
    val showCoverSatellite: Boolean,

    /** Whether the logo renders as a satellite beside the centerpiece. */
    val showLogoSatellite: Boolean,
)
