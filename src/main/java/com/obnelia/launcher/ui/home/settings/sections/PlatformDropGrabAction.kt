/*
 * Wraps dropping a grabbed platform row as a no-argument action, holding the reorder session,
 * input tracker, sound manager, view and callbacks until it is invoked.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.view.View

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.reorder.PlatformListReorderSession
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

/**
 * Drops the currently grabbed platform row.
 */
internal class PlatformDropGrabAction(
    private val reorderSession: PlatformListReorderSession,
    private val inputOwnershipTracker: OverlayTextEditingTracker?,
    private val soundManager: SoundManager,
    private val view: View,
    private val callbacks: PlatformsBrowseCallbacks
) : () -> Unit {
    override fun invoke() {
        // Each call passes the same captured objects to dropGrab.
        dropGrab(reorderSession, inputOwnershipTracker, soundManager, view, callbacks)
    }
}
