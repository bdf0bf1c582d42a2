package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Measured heights for the rows of a carousel metadata block. */
data class CarouselMetadataHeights(
    val rowHeight: Dp,
    val verticalPadding: Dp = 0.dp,
    val descriptionHeight: Dp = 0.dp,
    val innerGap: Dp = CAROUSEL_METADATA_INNER_GAP,
)
