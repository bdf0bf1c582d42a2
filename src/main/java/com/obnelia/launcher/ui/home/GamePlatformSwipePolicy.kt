package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Offset
import kotlin.math.abs

internal object GamePlatformSwipePolicy {
    // A swipe counts only when the horizontal drag reaches the threshold and dominates the vertical drag.
    fun resolveDirection(totalDrag: Offset, thresholdPx: Float): GamePlatformSwipeDirection? {
        val dragX = totalDrag.x
        val dragY = totalDrag.y
        val distanceX = abs(dragX)
        val distanceY = abs(dragY)
        // Reaching exactly thresholdPx counts, but a drag with equal horizontal and vertical
        // distance is rejected.
        if (distanceX < thresholdPx || distanceX <= distanceY) return null
        // Rightward drag maps to Previous, leftward to Next.
        return if (dragX > 0f) {
            GamePlatformSwipeDirection.Previous
        } else {
            GamePlatformSwipeDirection.Next
        }
    }
}
