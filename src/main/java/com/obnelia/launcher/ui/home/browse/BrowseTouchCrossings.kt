/*
 * Turns touch-driven scrolling into row crossings while touch owns browsing. A coroutine watches
 * ownership. When ownership is lost, it ends the feed's gesture and clears the ticks and echo.
 * When ownership is gained, it resets tracker catch-up, starts a gesture at the current position,
 * and samples position and keyline index. Each crossing the feed reports is passed in turn to
 * ticks, echo, probe and binding.
 */
package com.obnelia.launcher.ui.home.browse

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

// Keyline lookup is done without any pixel shift.
private const val NO_KEYLINE_SHIFT_PX = 0f

@Composable
fun BrowseTouchCrossings(
    ownership: BrowseOwnership,
    crossings: BrowseCrossingState,
    binding: BrowseCameraBinding?,
    probeView: String,
) {
    // Without a content position source there is nothing to sample, so no effect is launched.
    if (binding?.contentPositionSteps == null) return
    val clampedBinding = binding
    // The long-running effect reads the newest binding through this without restarting.
    val boundBinding = rememberUpdatedState(clampedBinding)
    val feed = remember(ownership, crossings) {
        BrowseTouchCrossingFeed()
    }
    LaunchedEffect(ownership, crossings, feed) {
        // collectLatest cancels the inner sampling when ownership flips, so sampling stops on
        // release.
        snapshotFlow { ownership.touchOwns }.collectLatest { ownsTouch ->
            if (!ownsTouch) {
                feed.onGestureEnd()
                crossings.ticks.reset()
                crossings.echo.clear()
                return@collectLatest
            }
            val gestureBinding = boundBinding.value
            crossings.tracker.resetCatchUp()
            feed.onGestureStart(positionSteps = gestureBinding.positionSteps())
            snapshotFlow {
                val current = boundBinding.value
                BrowseTouchSample(
                    positionSteps = current.positionSteps(),
                    keylineIndex = current.keylineIndex(NO_KEYLINE_SHIFT_PX),
                )
            }.collect { sample ->
                val crossing = feed.onSample(
                    positionSteps = sample.positionSteps,
                    keylineIndex = sample.keylineIndex,
                    tracker = crossings.tracker,
                ) ?: return@collect
                crossings.ticks.onRowCommitted(SystemClock.uptimeMillis())
                crossings.echo.onCrossing(crossing.toIndex)
                BrowseProbe.onTouchCrossing(view = probeView, crossing = crossing)
                boundBinding.value.onCrossing(crossing.toIndex)
            }
        }
    }
}

private fun BrowseCameraBinding.positionSteps(): Float? = contentPositionSteps?.invoke()

/**
 * snapshotFlow skips equal consecutive samples, so data class equality drops unchanged readings.
 */
private data class BrowseTouchSample(
    val positionSteps: Float?,
    val keylineIndex: Int?,
)
