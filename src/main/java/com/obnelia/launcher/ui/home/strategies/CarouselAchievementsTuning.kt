package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The values the Carousel **actually renders with**. Composition reads this state.
 * Session-only: a relaunch re-seeds from [DEFAULT].
 */
object CarouselAchievementsTuning {
    val DEFAULT = CarouselAchievementsSpec()

    /**
     * Readers recompose on assignment. Change values with ACTIVE = ACTIVE.copy(...); assigning an
     * equal spec triggers nothing.
     */
    var ACTIVE by mutableStateOf(DEFAULT)
}
