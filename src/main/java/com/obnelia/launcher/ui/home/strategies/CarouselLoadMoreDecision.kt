package com.obnelia.launcher.ui.home.strategies

/** Result of deciding whether the carousel should request the next page of games. */
internal data class CarouselLoadMoreDecision(
    val shouldRequest: Boolean,
    val nextLoadRequested: Boolean,
)
