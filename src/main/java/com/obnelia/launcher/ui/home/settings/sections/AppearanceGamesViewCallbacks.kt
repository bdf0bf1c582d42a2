package com.obnelia.launcher.ui.home.settings.sections

/**
 * Appearance settings callbacks for the games view, grouped into common, carousel,
 * grid and list sub-sections.
 */
data class AppearanceGamesViewCallbacks(
    /**
     * Controls shared by all view modes:
     * View Mode / Sort Order / Launch Animation / Show Game Counter / Title Overflow.
     */
    val common: AppearanceGamesViewCommonCallbacks,
    val carousel: AppearanceCarouselViewCallbacks,
    val grid: AppearanceGridViewCallbacks,
    val list: AppearanceListViewCallbacks,
)
