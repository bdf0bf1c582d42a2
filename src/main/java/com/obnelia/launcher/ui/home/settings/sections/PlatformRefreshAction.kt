/*
 * Refresh action for one platform row that does nothing unless the refresh button is shown.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * Refreshes the platform, only when the refresh button is shown.
 */
internal class PlatformRefreshAction(
    private val showRefreshButton: Boolean,
    private val soundManager: SoundManager,
    private val callbacks: PlatformsBrowseCallbacks,
    private val platform: PlatformWithDetails
) : () -> Unit {
    override fun invoke() {
        // When the button is hidden, neither the sound nor the callback fires.
        if (showRefreshButton) {
            soundManager.playSelectionSound()
            callbacks.onRefreshPlatform(platform)
        }
    }
}
