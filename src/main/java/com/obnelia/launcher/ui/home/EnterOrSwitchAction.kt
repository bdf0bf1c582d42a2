/*
 * Click handling for a platform card: passive cards ignore clicks, a click on an inactive card
 * plays the switch sound and selects it, and a click on the active card enters it unless
 * reordering is underway.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.reorder.PlatformGridReorderHandle

internal class EnterOrSwitchAction(
    private val isPassive: Boolean,
    private val reorderHandle: PlatformGridReorderHandle,
    private val isActive: Boolean,
    private val soundManager: SoundManager,
    private val onDisplayIndexChanged: (Int) -> Unit,
    private val index: Int,
    private val onPlatformIndexChanged: (Int) -> Unit,
    private val onEnterPlatform: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isPassive) return

        when {
            reorderHandle.isActive -> {
                if (!isActive) {
                    soundManager.playPlatformSwitchSound()
                    // The display index is updated before the platform index, and both get the
                    // same index.
                    onDisplayIndexChanged(index)
                    onPlatformIndexChanged(index)
                }
            }
            isActive -> onEnterPlatform(index)
            else -> {
                soundManager.playPlatformSwitchSound()
                onDisplayIndexChanged(index)
                onPlatformIndexChanged(index)
            }
        }
    }
}
