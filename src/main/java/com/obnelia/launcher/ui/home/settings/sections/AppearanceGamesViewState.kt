package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridLayoutConfig
import com.obnelia.launcher.ui.home.ListLayoutConfig
import com.obnelia.launcher.ui.home.TitleOverflowMode

/** Immutable view state for GAMES appearance settings. */
data class AppearanceGamesViewState(
    val gameViewMode: GameViewMode,
    val gameSortOrder: GameSortOrder,
    val carouselLayoutConfig: CarouselLayoutConfig,
    val listLayoutConfig: ListLayoutConfig,
    val gridLayoutConfig: GridLayoutConfig,
    val showGameCounter: Boolean,
    val launchAnimationEnabled: Boolean,
    val titleOverflowMode: TitleOverflowMode,
    val platformViewOverrides: Map<String, PlatformViewConfig>,
    val platforms: List<PlatformWithDetails>,
)
