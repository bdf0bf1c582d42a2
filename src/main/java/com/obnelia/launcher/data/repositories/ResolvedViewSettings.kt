package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridLayoutConfig
import com.obnelia.launcher.ui.home.ListLayoutConfig

/**
 * The resolved view mode and layout configs for a platform. [hasOverride] tells
 * whether the platform has its own override.
 */
data class ResolvedViewSettings(
    val viewMode: GameViewMode,
    val carouselConfig: CarouselLayoutConfig,
    val gridConfig: GridLayoutConfig,
    val listConfig: ListLayoutConfig,
    val hasOverride: Boolean
)
