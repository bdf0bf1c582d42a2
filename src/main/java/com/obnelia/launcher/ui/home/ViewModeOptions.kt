/*
 * Maps game and platform-browser view modes, and sort orders, to string resources and icons, and
 * builds remembered option lists from them. The composable builders resolve labels with
 * stringResource first and then use them as remember keys, so a language change rebuilds the list.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.ViewCarousel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R

/**
 * The when has no else branch, so a new GameViewMode entry won't compile until it gets a label
 * here.
 */
fun GameViewMode.labelResId(): Int = when (this) {
    GameViewMode.List -> R.string.view_mode_list
    GameViewMode.Carousel -> R.string.view_mode_carousel
    GameViewMode.Grid -> R.string.view_mode_grid
}

fun PlatformBrowserViewMode.labelResId(): Int = when (this) {
    PlatformBrowserViewMode.Slides -> R.string.view_mode_slides
    PlatformBrowserViewMode.Grid -> R.string.view_mode_grid
}

fun GameSortOrder.labelResId(): Int = when (this) {
    GameSortOrder.Alphabetical -> R.string.sort_order_alphabetical
    GameSortOrder.FavoritesFirst -> R.string.sort_order_favorites_first
}

/**
 * Returns List, Carousel, Grid in that order, and takes each hasSettings from the mode itself.
 */
@Composable
internal fun rememberGameViewModeOptions(): List<ViewModeOption<GameViewMode>> {
    val listLabel = stringResource(GameViewMode.List.labelResId())
    val carouselLabel = stringResource(GameViewMode.Carousel.labelResId())
    val gridLabel = stringResource(GameViewMode.Grid.labelResId())
    // Only the labels are keys, so icons and hasSettings are fixed at the first build.
    return remember(listLabel, carouselLabel, gridLabel) {
        listOf(
            ViewModeOption(GameViewMode.List, listLabel, GameViewMode.List.icon(), GameViewMode.List.hasSettings),
            ViewModeOption(GameViewMode.Carousel, carouselLabel, GameViewMode.Carousel.icon(), GameViewMode.Carousel.hasSettings),
            ViewModeOption(GameViewMode.Grid, gridLabel, GameViewMode.Grid.icon(), GameViewMode.Grid.hasSettings),
        )
    }
}

/**
 * Only Slides has a settings flag the caller can set; Grid is always listed with settings.
 */
@Composable
internal fun rememberPlatformBrowserViewModeOptions(
    slidesHasSettings: Boolean = true,
): List<ViewModeOption<PlatformBrowserViewMode>> {
    val slidesLabel = stringResource(PlatformBrowserViewMode.Slides.labelResId())
    val gridLabel = stringResource(PlatformBrowserViewMode.Grid.labelResId())
    // slidesHasSettings is also a key, so passing false rebuilds the list with Slides at false and
    // Grid still true.
    return remember(slidesLabel, gridLabel, slidesHasSettings) {
        listOf(
            ViewModeOption(PlatformBrowserViewMode.Slides, slidesLabel, PlatformBrowserViewMode.Slides.icon(), slidesHasSettings),
            ViewModeOption(PlatformBrowserViewMode.Grid, gridLabel, PlatformBrowserViewMode.Grid.icon(), true),
        )
    }
}

/**
 * The AutoMirrored List icon flips in right-to-left layouts.
 */
fun GameViewMode.icon(): ImageVector = when (this) {
    GameViewMode.List -> Icons.AutoMirrored.Filled.List
    GameViewMode.Carousel -> Icons.Filled.ViewCarousel
    GameViewMode.Grid -> Icons.Filled.GridView
}

/**
 * Slides shares the carousel icon, and Grid shares the GridView icon with the game Grid mode.
 */
fun PlatformBrowserViewMode.icon(): ImageVector = when (this) {
    PlatformBrowserViewMode.Slides -> Icons.Filled.ViewCarousel
    PlatformBrowserViewMode.Grid -> Icons.Filled.GridView
}
