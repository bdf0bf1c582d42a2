package com.obnelia.launcher.ui.home.strategies

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearOutSlowInEasing
import com.obnelia.launcher.ui.home.SlideSwitchMotionSpec

internal object CarouselSwitchTuning {
    val DEFAULT: SlideSwitchMotionSpec = SlideSwitchMotionSpec(
        320,
        0.06f,
        220,
        40,
        180,
    )

    /**
     * Volatile, so a spec replaced on one thread is seen by readers on other threads. It starts as
     * DEFAULT.
     */
    @Volatile
    var ACTIVE: SlideSwitchMotionSpec = DEFAULT
}

internal const val CAROUSEL_SWITCH_SNAP_INTERVAL_MS = 100L // Selection changes arriving faster than this switch without animation.

internal val CAROUSEL_SWITCH_TRAVEL_EASING: Easing = LinearOutSlowInEasing // Easing for the incoming cover's travel.
internal val CAROUSEL_SWITCH_FADE_EASING: Easing = LinearOutSlowInEasing // Easing for the cover fade, separate from the travel easing.
