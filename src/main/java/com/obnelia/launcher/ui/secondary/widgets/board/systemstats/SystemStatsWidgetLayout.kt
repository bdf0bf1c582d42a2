package com.obnelia.launcher.ui.secondary.widgets.board.systemstats

import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize

/**
 * Bundles every per-slot choice (density, orientations, visibility flags and Dp spacing) into one
 * value.
 */
data class SystemStatsWidgetLayout(
    val slotSize: ExternalWidgetBoardSlotSize,
    val presentation: SystemStatsWidgetPresentation,
    val density: SystemStatsDensity,
    val metricOrientation: SystemStatsOrientation,
    val storageOrientation: SystemStatsOrientation,
    val centerContent: Boolean,
    val showStorageProgress: Boolean,
    val showStorageTrailingFree: Boolean,
    val outerPadding: Dp,
    val sectionSpacing: Dp,
    val itemSpacing: Dp,
    val progressHeight: Dp
)
