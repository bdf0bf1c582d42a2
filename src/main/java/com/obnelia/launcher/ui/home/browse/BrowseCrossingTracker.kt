package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs

/** Tracks the committed browse row and reports crossings. */
class BrowseCrossingTracker(startIndex: Int) {
    var committedIndex: Int = startIndex
        private set

    /** Total rows skipped across all commits. */
    var coalescedSteps: Int = 0
        private set

    var commits: Int = 0
        private set

    private var catchUpFrom: Int? = null

    /**
     * Commits [keylineIndex] unless content did not move, it points against [directionSign],
     * or it lies within the pending catch-up range.
     */
    fun onKeylineIndex(keylineIndex: Int, contentMovedPx: Float, directionSign: Int): BrowseCrossing? {
        if (contentMovedPx == 0f) return null
        // A keyline behind the committed row in the travel direction is ignored; directionSign 0
        // accepts either way.
        if (directionSign != 0 && (keylineIndex - committedIndex) * directionSign < 0) return null
        catchUpFrom?.let { from ->
            val lo = minOf(from, committedIndex)
            val hi = maxOf(from, committedIndex)
            // Rows between the earlier row and the committed row stay silent. Reaching the
            // committed row ends catch-up, and leaving the range drops it.
            if (keylineIndex in lo..hi) {
                if (keylineIndex == committedIndex) catchUpFrom = null
                return null
            }
            catchUpFrom = null
        }
        if (keylineIndex == committedIndex) return null
        // Example: committed 3 and keyline 7 gives skipped 3, for rows 4, 5 and 6.
        val skipped = abs(keylineIndex - committedIndex) - 1
        val crossing = BrowseCrossing(committedIndex, keylineIndex, skipped)
        committedIndex = keylineIndex
        commits = commits + 1
        coalescedSteps += skipped
        return crossing
    }

    /** Adopts [index] as committed, remembering the previous row for catch-up suppression. */
    fun adopt(index: Int) {
        if (index != committedIndex) catchUpFrom = committedIndex
        committedIndex = index
    }

    fun resetCatchUp() { catchUpFrom = null }

    /** Commits the landing row after release and starts catch-up from the previous row. */
    fun onReleaseLanding(index: Int, directionSign: Int): BrowseCrossing? {
        if (directionSign != 0 && (index - committedIndex) * directionSign < 0) return null
        if (index == committedIndex) return null
        val skipped = abs(index - committedIndex) - 1
        val crossing = BrowseCrossing(committedIndex, index, skipped)
        // Catch-up starts from the row before landing, so the keyline later passing the rows in
        // between reports nothing.
        catchUpFrom = committedIndex
        committedIndex = index
        commits = commits + 1
        coalescedSteps += skipped
        return crossing
    }

    fun onAligned(index: Int) {
        committedIndex = index
        catchUpFrom = null
    }
}
