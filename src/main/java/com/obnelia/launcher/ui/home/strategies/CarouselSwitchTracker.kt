/*
 * Compares each display index and time with those stored by the previous call to build a switch;
 * the first call gives no direction and no animation.
 */
package com.obnelia.launcher.ui.home.strategies

public class CarouselSwitchTracker(private val snapIntervalMs: Long = CAROUSEL_SWITCH_SNAP_INTERVAL_MS) {
    private var lastIndex: Int? = null
    private var lastChangeMs: Long? = null

    public fun next(displayIndex: Int, nowMs: Long): CarouselSwitch {
        val previousIndex = lastIndex
        val previousChangeMs = lastChangeMs
        lastIndex = displayIndex
        lastChangeMs = nowMs
        if (previousIndex == null || previousChangeMs == null) {
            return CarouselSwitch(direction = 0, animate = false)
        }
        // Multi-slot jumps report a single step: 3 to 7 gives 1.
        val direction = (displayIndex - previousIndex).coerceIn(-1, 1)
        // Changes arriving sooner than the snap interval switch instantly.
        val animate = (nowMs - previousChangeMs) >= snapIntervalMs
        return CarouselSwitch(direction = direction, animate = animate)
    }
}
