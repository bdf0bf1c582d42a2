/*
 * Wraps a set-override callback as a no-argument function: each call plays the selection sound
 * first, then passes the bound platform's id.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails

internal class SetOverrideAction(
    private val soundManager: SoundManager,
    private val onSetOverride: (String) -> Unit,
    private val platform: PlatformWithDetails
) : () -> Unit {
    override fun invoke() {
        soundManager.playSelectionSound()
        onSetOverride(platform.platform.id)
    }
}
