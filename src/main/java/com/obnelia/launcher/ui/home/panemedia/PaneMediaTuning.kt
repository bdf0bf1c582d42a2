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
        coverSatelliteHeightFraction = 0.62f,
        coverSatelliteMaxWidthFraction = 0.40f,
        coverSatelliteOverhangFraction = 0.25f,
        logoSatelliteWidthFraction = 0.45f,
        logoSatelliteAspectRatio = 2.5f,
        logoSatelliteOverhangFraction = 0.25f,
        paneVideoTakeoverDelayMs = 1_500L,
        videoRemountDelayMs = 500L,
        shapeMorphDurationMs = 500L,
        mirrorSatellitesWithPaneSide = true,
        centerpieceShadowElevationDp = 8f,
        coverSatelliteShadowElevationDp = 6f,
        coverSatelliteCornerRadiusDp = 10f,
    )

    /**
     * Composables reading this recompose on each assignment; assigning DEFAULT restores the
     * baseline.
     */
    var ACTIVE by mutableStateOf(DEFAULT)
}
