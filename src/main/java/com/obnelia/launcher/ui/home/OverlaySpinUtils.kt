/*
 * Spins a cover at one turn per cycle while it is active. When it is deactivated, the cover eases
 * back to the nearest whole turn, and when it is disabled, it snaps to rest. It returns the
 * rotation with a flag that tells whether a rotation transform is in effect.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import kotlinx.coroutines.delay
import kotlin.math.abs

private const val OVERLAY_SPIN_CYCLE_MS = 8_000f
internal const val OVERLAY_SPIN_RESET_MS = 200

private const val OVERLAY_SPIN_START_DELAY_MS = 1_000L

private const val OVERLAY_SPIN_DEGREES = 360f
// Leftover rotation beyond this many degrees is animated back to rest; smaller offsets just snap.
internal const val OVERLAY_SPIN_RESET_THRESHOLD_DEGREES = 0.5f
private const val NANOS_PER_MS = 1_000_000f

@Composable
internal fun rememberCoverSpinRotation(
    enabled: Boolean,
    isActive: Boolean,
    key: Any?,
): CoverSpinRenderState {
    // Both the Animatable and the flag are remembered with key, so a new key starts at zero with a
    // fresh flag.
    val rotation = remember(key) { Animatable(0f) }
    val transformActive = remember(key) { mutableStateOf(false) }

    // Any change of these inputs cancels the running branch, including the endless spin loop
    // below.
    LaunchedEffect(enabled, isActive, key) {
        if (!enabled) {
            rotation.snapTo(0f)
            transformActive.value = false
            return@LaunchedEffect
        }

        if (!isActive) {
            val current = rotation.value
            val currentDegrees = normalizeSignedDegrees(current)
            // This is the nearest whole turn: 725 gives an offset of 5 and a target of 720, so the
            // reset turns back 5 degrees rather than 725.
            val targetDegrees = current - currentDegrees
            if (abs(currentDegrees) > OVERLAY_SPIN_RESET_THRESHOLD_DEGREES) {
                rotation.animateTo(
                    targetValue = targetDegrees,
                    animationSpec = tween(
                        durationMillis = OVERLAY_SPIN_RESET_MS,
                        easing = FastOutSlowInEasing,
                    ),
                )
            }
            rotation.snapTo(0f)
            transformActive.value = false
            return@LaunchedEffect
        }

        // The flag is raised before the one-second wait, so the transform is in effect while the
        // cover still sits at rest.
        transformActive.value = true
        delay(OVERLAY_SPIN_START_DELAY_MS)
        val startNanos = System.nanoTime()
        val initialRotation = rotation.value
        AnimatedInvalidateCoalescer.shared.awaitTick()
        while (true) {
            val elapsedNanos = System.nanoTime() - startNanos
            val elapsedMs = elapsedNanos / NANOS_PER_MS
            // The angle comes from elapsed time, not per-frame steps: after 2,000 ms it is 2000 /
            // 8000 × 360 = 90 degrees past the start.
            val progress = (elapsedMs / OVERLAY_SPIN_CYCLE_MS) * OVERLAY_SPIN_DEGREES
            rotation.snapTo(initialRotation + progress)
            AnimatedInvalidateCoalescer.shared.awaitTick()
        }
    }

    return CoverSpinRenderState(
        rotation = rotation.asState(),
        transformActive = transformActive,
    )
}

internal fun normalizeSignedDegrees(degrees: Float): Float {
    // Maps into (-180, 180]: -190 becomes 170 and 200 becomes -160, since Kotlin's % keeps the
    // dividend's sign.
    val wrapped = ((degrees % 360f) + 360f) % 360f
    return if (wrapped > 180f) wrapped - 360f else wrapped
}
