/*
 * Turns the space available to the stats widget into one layout decision: a presentation, a
 * density, item orientations, visibility flags and dp sizes. buildSystemStatsWidgetLayout first
 * picks the presentation from the slot size and bounds. It then picks the density from the
 * presentation and bounds, and derives every spacing value from that pair. The result is a plain
 * value, so equal inputs give equal layouts.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.systemstats

import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize
import androidx.compose.ui.unit.dp

/**
 * Bundles the decisions for one set of bounds; as a data class it compares by value.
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

/**
 * maxWidth and maxHeight are the widget's bounds; storageVolumeCount only affects storage
 * orientation in a grid cell.
 */
internal fun buildSystemStatsWidgetLayout(
    maxWidth: Dp,
    maxHeight: Dp,
    storageVolumeCount: Int,
    slotSize: ExternalWidgetBoardSlotSize,
): SystemStatsWidgetLayout {
    val presentation = when (slotSize) {
        ExternalWidgetBoardSlotSize.FullBoard -> {
            // A full board under 280 dp wide or under 170 dp tall falls back to the banner look;
            // for example, 300 by 160 dp gives WideBanner.
            if (maxWidth >= 280.dp && maxHeight >= 170.dp) {
                SystemStatsWidgetPresentation.FullPanel
            } else {
                SystemStatsWidgetPresentation.WideBanner
            }
        }
        ExternalWidgetBoardSlotSize.WideHalf -> SystemStatsWidgetPresentation.WideBanner
        ExternalWidgetBoardSlotSize.GridCell -> SystemStatsWidgetPresentation.GridCell
    }
    val density = when (presentation) {
        SystemStatsWidgetPresentation.FullPanel -> {
            if (maxWidth >= 320.dp && maxHeight >= 210.dp) {
                SystemStatsDensity.Regular
            } else {
                SystemStatsDensity.Compact
            }
        }
        SystemStatsWidgetPresentation.WideBanner -> {
            // For example, a 400 by 100 dp banner stays Compact because its height is under 110
            // dp.
            if (maxWidth >= 360.dp && maxHeight >= 110.dp) {
                SystemStatsDensity.Regular
            } else {
                SystemStatsDensity.Compact
            }
        }
        SystemStatsWidgetPresentation.GridCell -> {
            when {
                // The checks run in order: 140 by 220 dp is Tiny because its width is under 150,
                // while 200 by 150 dp is Compact; Regular needs at least 260 by 180 dp.
                maxWidth < 150.dp || maxHeight < 100.dp -> SystemStatsDensity.Tiny
                maxWidth < 260.dp || maxHeight < 180.dp -> SystemStatsDensity.Compact
                else -> SystemStatsDensity.Regular
            }
        }
    }
    /**
     * This is always true, so showStorageTrailingFree below is always false.
     */
    val showMemoryColumn = true

    return SystemStatsWidgetLayout(
        slotSize = slotSize,
        presentation = presentation,
        density = density,
        metricOrientation = SystemStatsOrientation.Row,
        storageOrientation = when (presentation) {
            SystemStatsWidgetPresentation.FullPanel,
            SystemStatsWidgetPresentation.WideBanner -> SystemStatsOrientation.Column
            SystemStatsWidgetPresentation.GridCell -> {
                // A grid cell places several volumes side by side only when it is at least 360 dp
                // wide; a single volume always stacks.
                if (storageVolumeCount > 1 && maxWidth >= 360.dp) {
                    SystemStatsOrientation.Row
                } else {
                    SystemStatsOrientation.Column
                }
            }
        },
        showStorageProgress = when (presentation) {
            // Panels shorter than 190 dp drop the storage bars.
            SystemStatsWidgetPresentation.FullPanel -> maxHeight >= 190.dp
            SystemStatsWidgetPresentation.WideBanner -> true
            SystemStatsWidgetPresentation.GridCell -> false
        },
        // Only a grid cell centres its content.
        centerContent = presentation == SystemStatsWidgetPresentation.GridCell,
        showStorageTrailingFree = !showMemoryColumn,
        sectionSpacing = when (presentation) {
            // Section gaps grow with density, and a Tiny grid cell uses no gap between sections.
            SystemStatsWidgetPresentation.FullPanel -> if (density == SystemStatsDensity.Regular) 6.dp else 4.dp
            SystemStatsWidgetPresentation.WideBanner -> if (density == SystemStatsDensity.Regular) 14.dp else 10.dp
            SystemStatsWidgetPresentation.GridCell -> when (density) {
                SystemStatsDensity.Tiny -> 0.dp
                SystemStatsDensity.Compact -> 2.dp
                SystemStatsDensity.Regular -> 6.dp
            }
        },
        outerPadding = when (presentation) {
            // Outer padding is 10 dp at Regular in every presentation; lower densities shrink it
            // to 8 dp, or to 6 and 4 dp in a grid cell.
            SystemStatsWidgetPresentation.FullPanel -> if (density == SystemStatsDensity.Regular) 10.dp else 8.dp
            SystemStatsWidgetPresentation.WideBanner -> if (density == SystemStatsDensity.Regular) 10.dp else 8.dp
            SystemStatsWidgetPresentation.GridCell -> when (density) {
                SystemStatsDensity.Tiny -> 4.dp
                SystemStatsDensity.Compact -> 6.dp
                SystemStatsDensity.Regular -> 10.dp
            }
        },
        itemSpacing = when (presentation) {
            // Banners space their items wider than full panels at the same density.
            SystemStatsWidgetPresentation.FullPanel -> if (density == SystemStatsDensity.Regular) 6.dp else 5.dp
            SystemStatsWidgetPresentation.WideBanner -> if (density == SystemStatsDensity.Regular) 8.dp else 6.dp
            SystemStatsWidgetPresentation.GridCell -> when (density) {
                SystemStatsDensity.Tiny -> 2.dp
                SystemStatsDensity.Compact -> 4.dp
                SystemStatsDensity.Regular -> 6.dp
            }
        },
        progressHeight = when (presentation) {
            // Grid cells use thinner bars, 2 to 4 dp, than full panels and banners.
            SystemStatsWidgetPresentation.FullPanel -> if (density == SystemStatsDensity.Regular) 8.dp else 6.dp
            SystemStatsWidgetPresentation.WideBanner -> if (density == SystemStatsDensity.Regular) 8.dp else 6.dp
            SystemStatsWidgetPresentation.GridCell -> when (density) {
                SystemStatsDensity.Tiny -> 2.dp
                SystemStatsDensity.Compact -> 3.dp
                SystemStatsDensity.Regular -> 4.dp
            }
        },
    )
}
