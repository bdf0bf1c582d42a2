/*
 * Turns a requested index into a valid platform position, wrapped or clamped, and reports its id
 * and whether it equals the current selection; nextIndex and previousIndex step with wrap-around.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * Helper for platform selection logic
 */
object PlatformSelectionHelper {
    fun calculateSelection(
        targetIndex: Int,
        platforms: List<PlatformWithDetails>,
        currentBrowserIndex: Int,
        currentPlatformIndex: Int,
        currentPlatformId: String?,
        wrapAround: Boolean = false
    ): PlatformSelectionResult {
        // An empty list gives index 0 and a null id, and is reported as unchanged.
        if (platforms.isEmpty()) {
            return PlatformSelectionResult(
                normalizedIndex = 0,
                platformId = null,
                isSameSelection = true
            )
        }

        val lastIndex = platforms.lastIndex
        val normalizedIndex = if (wrapAround) {
            // Kotlin % keeps the sign, so -1 with 5 platforms gives -1, which is shifted to 4.
            val wrapped = targetIndex % (lastIndex + 1)
            if (wrapped < 0) wrapped + lastIndex + 1 else wrapped
        } else {
            // Clamps instead: 7 with 5 platforms becomes 4, and -2 becomes 0.
            targetIndex.coerceIn(0, lastIndex)
        }

        val platformId = platforms.getOrNull(normalizedIndex)?.platform?.id
        // Unchanged only if both current indices and the id all match.
        val isSameSelection = normalizedIndex == currentBrowserIndex &&
            normalizedIndex == currentPlatformIndex &&
            platformId == currentPlatformId

        return PlatformSelectionResult(
            normalizedIndex = normalizedIndex,
            platformId = platformId,
            isSameSelection = isSameSelection
        )
    }

    fun nextIndex(currentIndex: Int, platformCount: Int): Int {
        if (platformCount <= 0) return 0
        val lastIndex = platformCount - 1
        return if (currentIndex >= lastIndex) 0 else currentIndex + 1
    }

    fun previousIndex(currentIndex: Int, platformCount: Int): Int {
        if (platformCount <= 0) return 0
        val lastIndex = platformCount - 1
        // At index 0 or below, wraps to the last index: 0 of 5 gives 4.
        return if (currentIndex <= 0) lastIndex else currentIndex - 1
    }
}
