/*
 * Plans a launch unwind, picks its source rotation by browsing level, and animates that angle to
 * zero for cover and overlay; the plan keys the remembered Animatable and its effect, so a new
 * plan restarts the unwind.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import kotlin.math.abs

/**
 * Plans the launch unwind from the source spin rotation. A missing rotation, or one within
 * 0.5° of rest, starts at 0° with no unwind; otherwise it unwinds from the normalized angle.
 */
fun launchUnwindPlan(sourceSpinRotationDeg: Float?): LaunchUnwindPlan {
    val start = sourceSpinRotationDeg?.let { normalizeSignedDegrees(it) } ?: 0f
    return if (abs(start) <= 0.5f)
        LaunchUnwindPlan(startAngleDeg = 0f, delayMs = 0)
    else
        LaunchUnwindPlan(startAngleDeg = start, delayMs = 200)
}

fun launchSourceSpinRotation(
    browsingLevel: BrowsingLevel,
    strategyAngleDeg: Float?,
    lastPlayedAngleDeg: Float?,
): Float? =
    when (browsingLevel) {
        BrowsingLevel.Games -> strategyAngleDeg
        BrowsingLevel.Platforms -> lastPlayedAngleDeg
    }

@Composable
fun rememberLaunchUnwindAngles(game: GameTile, unwind: LaunchUnwindPlan): LaunchUnwindAngles {
    // Keyed on the plan, so a changed plan creates a fresh Animatable at its start angle.
    val angle = remember(unwind) { Animatable(unwind.startAngleDeg) }
    LaunchedEffect(unwind) {
        // A zero delay means the angle already sits at 0°, so no animation runs.
        if (unwind.delayMs > 0) {
            angle.animateTo(
                0f,
                animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing),
            )
        }
    }
    val terms = OverlayRenderState.resolveSpinTerms(game)
    // The lambdas read angle.value when called, so callers see each animation frame.
    return remember(angle, terms) {
        LaunchUnwindAngles(
            cover = { if (terms.coverSpins) angle.value else 0f },
            overlay = { if (terms.overlaySpins) angle.value else 0f },
        )
    }
}
