package com.obnelia.launcher.ui.home

/**
 * Configuration for the view mode selector
 */
data class GameViewModeSelectorConfig(
    val currentMode: GameViewMode,
    val carouselConfig: CarouselLayoutConfig,
    val gridConfig: GridLayoutConfig,
    val listConfig: ListLayoutConfig
)
