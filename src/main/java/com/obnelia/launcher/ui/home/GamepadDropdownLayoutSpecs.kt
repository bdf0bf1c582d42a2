/*
 * Holds the Compose Dp sizes for a gamepad dropdown layout as one immutable value.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.Dp

/**
 * None of the eleven sizes has a default, so every one must be passed at construction.
 */
data class GamepadDropdownLayoutSpecs(
    val baseMaxHeight: Dp,
    val absoluteMaxWidth: Dp,
    val screenEdgePadding: Dp,
    val leadingContentWidthBonus: Dp,
    val mediumWidthBonus: Dp,
    val longWidthBonus: Dp,
    val itemSpacingCompact: Dp,
    val bringIntoViewExtraPadding: Dp,
    val itemContentSpacing: Dp,
    val legacyItemInnerPaddingH: Dp,
    val legacyItemInnerPaddingV: Dp
)
