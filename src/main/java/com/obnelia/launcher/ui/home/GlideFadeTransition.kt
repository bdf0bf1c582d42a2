/*
 * Builds the animated enter/exit pair for a directional content switch, plus a pure function that
 * gives the same offsets and alphas at a given progress. Both read the same SlideSwitchMotionSpec
 * fields. Travel runs over durationMs with one easing. The incoming fade runs over fadeInMs from
 * time zero, and the outgoing fade runs over fadeOutMs after fadeOutDelayMs. The evaluator returns
 * fractions of the size, while the transform works in whole pixels.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/**
 * Builds a composite horizontal (or, with [vertical], vertical) transition from the motion spec.
 *
 * The content enters from travelFraction * direction of its size with alpha 0→1 over
 * the first fadeInMs, and exits to the opposite offset with alpha 1→0 starting at
 * fadeOutDelayMs. A non-clipping SizeTransform lets both contents render during the switch.
 */
@OptIn(ExperimentalAnimationApi::class)
internal fun glideFadeTransform(
    spec: SlideSwitchMotionSpec,
    direction: Int,
    travelEasing: Easing = FastOutSlowInEasing,
    fadeEasing: Easing = LinearEasing,
    vertical: Boolean = false,
): ContentTransform {
    // The distance is truncated before the sign is applied, so both directions travel the same
    // pixel count: width 1080 with travelFraction 0.25 gives 270, and direction -1 then gives
    // -270. direction is used as given, so 2 doubles the distance.
    val incomingOffset = { size: IntSize ->
        val span = if (vertical) size.height else size.width
        val distance = (span * spec.travelFraction).toInt() * direction
        if (vertical) IntOffset(0, distance) else IntOffset(distance, 0)
    }
    // The exit negates incomingOffset, so outgoing content leaves on the side opposite to where
    // new content enters.
    return ContentTransform(
        targetContentEnter =
            slideIn(
                animationSpec = tween(spec.durationMs, easing = travelEasing),
                initialOffset = incomingOffset,
            ) +
                fadeIn(
                    animationSpec = tween(spec.fadeInMs, easing = fadeEasing),
                    initialAlpha = 0f,
                ),
        initialContentExit =
            slideOut(
                animationSpec = tween(spec.durationMs, easing = travelEasing),
                targetOffset = { size -> -incomingOffset(size) },
            ) +
                fadeOut(
                    animationSpec =
                        tween(
                            durationMillis = spec.fadeOutMs,
                            delayMillis = spec.fadeOutDelayMs,
                            easing = fadeEasing,
                        ),
                    targetAlpha = 0f,
                ),
        sizeTransform = SizeTransform(clip = false),
    )
}

/** Pure evaluator matching [glideFadeTransform]'s curves. */
internal fun glideFadeFrame(
    spec: SlideSwitchMotionSpec,
    progress: Float,
    direction: Int,
    travelEasing: Easing = FastOutSlowInEasing,
    fadeEasing: Easing = LinearEasing,
): GlideFadeFrame {
    val normalized = progress.coerceIn(0f, 1f)
    // Fade timings are compared in milliseconds against the travel duration: progress 0.25 with
    // durationMs 300 gives 75 ms.
    val elapsedMs = normalized * spec.durationMs
    val eased = travelEasing.transform(normalized)
    // With fadeInMs 150, 75 ms maps to 0.5 before easing, and from fadeInMs on the incoming alpha
    // stays at 1.
    val incomingAlpha =
        fadeEasing.transform((elapsedMs / spec.fadeInMs).coerceIn(0f, 1f))
    // Before fadeOutDelayMs this clamps to 0, so outgoing alpha stays 1 until the delay passes.
    val outgoingLinear =
        ((elapsedMs - spec.fadeOutDelayMs) / spec.fadeOutMs).coerceIn(0f, 1f)
    val outgoingAlpha = 1f - fadeEasing.transform(outgoingLinear)
    val travelSign = direction.toFloat()

    // The incoming offset eases from the full travel fraction to zero, and the outgoing offset
    // eases from zero to the negated fraction, both using the same eased value.
    return GlideFadeFrame(
        incomingAlpha = incomingAlpha,
        incomingOffsetFraction = spec.travelFraction * travelSign * (1f - eased),
        outgoingAlpha = outgoingAlpha,
        outgoingOffsetFraction = -spec.travelFraction * travelSign * eased,
    )
}
