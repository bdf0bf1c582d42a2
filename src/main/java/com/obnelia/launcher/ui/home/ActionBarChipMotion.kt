package com.obnelia.launcher.ui.home

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.ui.Alignment

/**
 * Centralized chip insertion/removal animations.
 *
 * Growth (enter): grow from the center while fading in after a short delay.
 * Shrink (exit): fade out quickly while shrinking back toward center.
 * Sibling reflow: chips animate to their new positions over [ReflowDurationMs].
 */
internal object ActionBarChipMotion {
    const val FadeInDurationMs = 150
    const val FadeOutDurationMs = 110
    const val FadeInDelayMs = 70

    /**
     * The fade starts at 70 ms and ends at 220 ms (70 + 150), finishing together with the 220 ms
     * width growth.
     */
    val enter: EnterTransition = fadeIn(
        animationSpec = tween(
            durationMillis = FadeInDurationMs,
            delayMillis = FadeInDelayMs
        )
    ) + expandHorizontally(
        animationSpec = tween(
            durationMillis = ReflowDurationMs,
            easing = FastOutSlowInEasing
        ),
        expandFrom = Alignment.CenterHorizontally
    )

    /**
     * The fade ends at 110 ms, half of the 220 ms shrink, so the chip is invisible before it
     * finishes collapsing.
     */
    val exit: ExitTransition = fadeOut(
        animationSpec = tween(
            durationMillis = FadeOutDurationMs
        )
    ) + shrinkHorizontally(
        animationSpec = tween(
            durationMillis = ReflowDurationMs,
            easing = FastOutSlowInEasing
        ),
        shrinkTowards = Alignment.CenterHorizontally
    )

    /**
     * Being const, this is inlined into enter and exit even though it is declared after them; a
     * plain val would not yet be set when they are built.
     */
    const val ReflowDurationMs = 220

    /** Duration for the center slot's cross-fade between different layouts. */
    const val CenterFadeDurationMs = 160

    /** Duration for the center slot's width morph. */
    const val CenterSizeDurationMs = ReflowDurationMs
}
