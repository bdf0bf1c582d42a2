package com.obnelia.launcher.ui.home

/** Groups per-view layout config instances to reduce parameter threading. */
internal data class ActionBarViewConfig(
  val gameViewMode: GameViewMode,
  val carouselConfig: CarouselLayoutConfig,
  val gridConfig: GridLayoutConfig,
  val listConfig: ListLayoutConfig,
)
