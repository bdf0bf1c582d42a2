package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp

/**
 * Per-strategy rendering variant of the name block: the layout sizing a strategy varies.
 * No defaults: a missing value is a compile error.
 */
data class CarouselNameLayout(
    val nameMinHeight: Dp,
    val logoBoxHeight: Dp,
    val blockWidth: Dp,
    val maxCardHeight: Dp,
    val fullCoverHeight: Dp,
)
