package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp

/** Page spacing and side padding for the carousel pager. */
internal data class CarouselPagerLayout internal constructor(
    val pageSpacing: Dp,
    val startPadding: Dp,
    val endPadding: Dp,
)
