package com.obnelia.launcher.ui.home.strategies

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.browse.BrowseTickScheduler
import com.obnelia.launcher.ui.home.browse.playBrowseTickIfDue

/**
 * Callback for browse tick sound events.
 *
 * Delegates sound playback to SoundManager when a browse tick is due.
 */
internal class BrowseTickCallback(
    private val soundManager: SoundManager
) : (BrowseTickScheduler, Long) -> Unit {
    /**
     * Implementing the function type lets this be passed where a lambda is expected; `now` is
     * forwarded unchanged.
     */
    override fun invoke(scheduler: BrowseTickScheduler, now: Long) {
        soundManager.playBrowseTickIfDue(scheduler, now)
    }
}
