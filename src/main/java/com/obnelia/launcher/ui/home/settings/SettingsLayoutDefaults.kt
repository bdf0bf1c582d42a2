package com.obnelia.launcher.ui.home.settings

import androidx.compose.ui.unit.dp

import com.obnelia.launcher.ui.home.HomeLayoutDefaults

/**
 * CompactNavWidthThresholdDp and the literal in isCompactSettingsNav are separate, so changing one
 * leaves the other at 800.
 */
object SettingsLayoutDefaults {
    /**
     * Taken from the home layout, so changing it there also changes settings.
     */
    val SectionSpacing = HomeLayoutDefaults.SectionSpacing
    val CardInnerPadding = 12.dp
    val ItemSpacing = 8.dp

    val CardCornerRadius = 12.dp
    val CardElevation = 1.dp

    /** Fixed width for the compact settings nav rail. */
    val CompactNavRailWidth = 120.dp

    /** Width of the compact settings scrollbar. */
    val CompactScrollbarWidth = 20.dp

    /** Compact nav item paddings. */
    val CompactNavItemVerticalPadding = 8.dp
    val CompactNavItemHorizontalPadding = 10.dp

    /** Alpha values for settings surfaces and scrollbar. */
    const val ContentSurfaceAlpha = 0.3f
    const val OuterCardAlpha = 0.2f
    const val SelectedAlpha = 0.4f
    const val UnselectedAlpha = 0.15f
    const val SelectedBorderAlpha = 0.6f
    const val ScrollbarTrackAlpha = 0.10f
    const val ScrollbarThumbAlpha = 0.15f

    /** Width breakpoint for compact nav rail. */
    const val CompactNavWidthThresholdDp = 800
}
