package com.obnelia.launcher.ui.home.browse

import com.obnelia.launcher.audio.SoundManager

/** Plays the browse tick when [BrowseTickScheduler.onFrame] allows it and reports the click to [BrowseProbe]. */
fun SoundManager.playBrowseTickIfDue(scheduler: BrowseTickScheduler, nowMs: Long) {
    // A false from onFrame skips both the sound and the probe report, so only ticks the scheduler
    // permits are recorded.
    if (!scheduler.onFrame(nowMs)) return
    val rate = BrowseMotionTuning.DEFAULT.tickPlaybackRate
    val played = playBrowseTickCutRestart(rate)
    BrowseProbe.onCrossingClick(
        played = played,
        quantised = true,
        periodMs = scheduler.periodMs,
        clockId = System.identityHashCode(scheduler).toLong(),
        atMs = nowMs,
    )
}

/** Plays the browse edge bump sound. */
fun SoundManager.playBrowseEdgeBump() {
    playBrowseEdgeBumpSound()
}
