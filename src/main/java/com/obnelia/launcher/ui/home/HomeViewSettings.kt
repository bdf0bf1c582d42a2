package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Aggregated Home-screen view settings.
 */
data class HomeViewSettings(
    val viewMode: GameViewMode = GameViewMode.Carousel,
    val carouselConfig: CarouselLayoutConfig = CarouselLayoutConfig(),
    val gridConfig: GridLayoutConfig = GridLayoutConfig(),
    val listConfig: ListLayoutConfig = ListLayoutConfig(),
    val contentScale: State<Float> = NeutralFloatState,
    val contentAlpha: State<Float> = NeutralFloatState,
    val overlayBottomInsetDp: Float = 0f,
    val overlayTopInsetDp: Float = 0f,
    val contentTopPadding: Dp = 0.dp,
    val contentBottomPadding: Dp = 0.dp,
)
