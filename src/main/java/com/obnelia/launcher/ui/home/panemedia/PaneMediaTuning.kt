package com.obnelia.launcher.ui.home.panemedia

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The default pane media spec and the active one; [ACTIVE] is held as snapshot state so
 * readers recompose when it changes.
 */
object PaneMediaTuning {
    /**
     * Baseline spec, also used as the initial ACTIVE value.
     */
    val DEFAULT = PaneMediaSpec(
        centerpieceAspectRatio = 16f / 9f,
        centerpieceXFraction = 0.5f,
        centerpieceWidthPaneFraction = 0.62f,
        coverWidthFraction = 0.40f,
        coverStartYFraction = 0.42f,
        coverStaticOverlap = 3f,
        coverScrollLift = 0.25f,
        scrollMax = 1500,
        swapShiftMs = 500,
        swapFadeMs = 150,
        reduceClip = false,
        nonVideoBlurDp = 12f,
        ghostBlurDp = 20f,
        cornerRadiusDp = 10f,
    )

    /**
     * Composables reading this recompose on each assignment; assigning DEFAULT restores the
     * baseline.
     */
    var ACTIVE by mutableStateOf(DEFAULT)
}
