/*
 * Adapts a SoundManager into a function that takes a scheduler and total elapsed nanoseconds,
 * passing each call to playBrowseTickIfDue.
 */
package com.obnelia.launcher.ui.home.strategies

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.browse.BrowseTickScheduler
import com.obnelia.launcher.ui.home.browse.playBrowseTickIfDue

internal class TickSoundReference(soundManager: SoundManager) : (BrowseTickScheduler, Long) -> Unit by { scheduler, totalElapsedNs ->
    soundManager.playBrowseTickIfDue(scheduler, totalElapsedNs)
}
