package com.obnelia.launcher.ui.home.panemedia

/**
 * Flags for the cover's visual treatments, derived by paneCoverTreatments from composition and
 * settings.
 */
data class PaneCoverTreatments(
    /** Wobble the cover — only when the composition is cover-only and the active card animates. */
    val wobble: Boolean,

    /** Whether the cover is the card-flip source; true for cover-only compositions. */
    val cardFlipSource: Boolean,

    /** Outline ring around the cover, when outlines are enabled and the cover is the centerpiece. */
    val outlineRing: Boolean,
)
