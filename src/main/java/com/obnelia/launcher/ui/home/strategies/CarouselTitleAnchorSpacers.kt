package com.obnelia.launcher.ui.home.strategies

/** Flex spacers that bias a [com.obnelia.launcher.ui.home.CarouselTitleAnchor.ScreenEdge] block. */
data class CarouselTitleAnchorSpacers(
    val beforePager: Boolean,
    val afterPager: Boolean,
)
