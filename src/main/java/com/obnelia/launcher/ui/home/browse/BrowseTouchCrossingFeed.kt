package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs

/**
 * Feeds one gesture's position samples into a [BrowseCrossingTracker]. Unchanged samples emit
 * nothing, and a direction reversal only takes effect once the position has moved at least
 * [reversalDeadZoneSteps] away from the frontier. [onGestureEnd] forgets the previous sample, so
 * the first sample of the next gesture only establishes the baseline.
 */
internal class BrowseTouchCrossingFeed(private val reversalDeadZoneSteps: Float = 0.25f) {
    // Per-gesture state: the previous sample (null until the first sample after touch-down), the
    // dead-zone reference, and the current direction.
    private var lastPositionSteps: Float? = null
    private var frontierSteps = 0f
    private var directionSign = 0

    fun onGestureStart(positionSteps: Float?) {
        lastPositionSteps = positionSteps
        directionSign = 0
        // When the start position is null, the first sample replaces this frontier.
        frontierSteps = positionSteps ?: 0f
    }

    /**
     * The frontier is kept here, but the first sample of the next gesture overwrites it.
     */
    fun onGestureEnd() {
        lastPositionSteps = null
        directionSign = 0
    }

    /**
     * Emits the sample's crossing under the dead-zone reversal rule, or null when the sample is
     * missing, establishes the baseline, is unchanged, or has no keyline index.
     */
    fun onSample(
        positionSteps: Float?,
        keylineIndex: Int?,
        tracker: BrowseCrossingTracker,
    ): BrowseCrossing? {
        val current = positionSteps ?: return null
        val previous = lastPositionSteps
        lastPositionSteps = current
        // The first sample of a gesture sets the frontier without emitting.
        if (previous == null) {
            frontierSteps = current
            return null
        }
        val deltaSteps = current - previous
        // Equal samples change neither the direction nor the frontier.
        if (deltaSteps == 0f) return null
        // A reversal inside the dead zone keeps the current direction; otherwise the direction and
        // frontier follow the sample.
        val sign = if (deltaSteps > 0f) 1 else -1
        // Example with dead zone 0.25: moving up to frontier 3.0, a drop to 2.9 still reports up,
        // while a drop to 2.7 flips to down.
        val direction = if (directionSign == 0 || sign == directionSign) {
            directionSign = sign
            frontierSteps = current
            sign
        } else if (abs(current - frontierSteps) < reversalDeadZoneSteps) {
            directionSign
        } else {
            directionSign = sign
            frontierSteps = current
            sign
        }
        // Samples without a keyline index emit nothing.
        val index = keylineIndex ?: return null
        // deltaSteps is the raw change, and its sign may disagree with direction inside the dead
        // zone.
        return tracker.onKeylineIndex(index, deltaSteps, direction)
    }
}

// Direction reversal dead zone, in content steps.
const val BROWSE_TOUCH_REVERSAL_DEAD_ZONE_STEPS = 0.25f
