/*
 * Click action for one platform row: plays the selection sound, then passes the row's platform to
 * onPlatformClick.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * Plays the selection sound and invokes onPlatformClick for the platform.
 */
internal class PlatformSelectionAction(
    private val soundManager: SoundManager,
    private val callbacks: PlatformsBrowseCallbacks,
    private val platform: PlatformWithDetails
) : () -> Unit {
    override fun invoke() {
        // The sound plays before the callback on every call.
        soundManager.playSelectionSound()
        callbacks.onPlatformClick(platform)
    }
}
