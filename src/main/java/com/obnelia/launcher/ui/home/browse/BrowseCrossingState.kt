package com.obnelia.launcher.ui.home.browse

/** Crossing sub-state: tracker, keyline yield, echo and tick scheduler. */
class BrowseCrossingState(startIndex: Int) {
    val tracker = BrowseCrossingTracker(startIndex)
    val keyline = BrowseKeylineYield()
    val echo = BrowseCrossingEcho()
    val ticks = BrowseTickScheduler { browseTickMinPeriodMs(BrowseMotionTuning.DEFAULT.tickMaxPerSec) }

    /** Aligns the tracker to [index] and resets the keyline yield, echo and tick scheduler. */
    fun onAligned(index: Int) {
        // Clears the tracker's catch-up range as well, so no stale suppression carries into later
        // crossings.
        tracker.onAligned(index)
        keyline.reset()
        echo.clear()
        ticks.reset()
    }
}
