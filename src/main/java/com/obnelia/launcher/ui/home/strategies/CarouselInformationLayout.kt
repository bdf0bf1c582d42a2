package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp

/**
 * Layout for the metadata slot under a carousel cover: where the achievement preview goes and
 * the widths and heights reserved for it.
 */
data class CarouselInformationLayout(
    val placement: CarouselProgressPlacement,
    val width: Dp,
    val metadataWidth: Dp,
    val progressWidth: Dp,
    val height: Dp,
    val progressHeight: Dp,
)
