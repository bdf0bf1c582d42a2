/*
 * Groups four Dp values, filled in by viewSettingsPopupMetrics, for one popup layout.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.Dp

internal data class ViewSettingsPopupMetrics(
    val sectionSpacing: Dp,
    val rowSpacing: Dp,
    val labelSpacing: Dp,
    val edgeFocusInset: Dp,
)
