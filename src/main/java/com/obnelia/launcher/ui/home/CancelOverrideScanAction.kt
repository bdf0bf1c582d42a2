/*
 * Wraps a cancel-scan callback as a no-argument function: each call plays the selection sound,
 * then passes the bound platform's id, read at call time.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails

internal class CancelOverrideScanAction(
    private val soundManager: SoundManager,
    private val onCancelOverrideScan: (String) -> Unit,
    private val platform: PlatformWithDetails
) : () -> Unit {
    override fun invoke() {
        soundManager.playSelectionSound()
        onCancelOverrideScan(platform.platform.id)
    }
}
