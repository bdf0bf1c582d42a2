package com.obnelia.launcher.ui.home.strategies

/**
 * Decisions about HOW the name block is shaped; these select the rendering variant, never the data.
 */
data class CarouselNameBlockPlan(
    val mergesAchievements: Boolean,
    val nameLayout: CarouselNameLayout,
)
