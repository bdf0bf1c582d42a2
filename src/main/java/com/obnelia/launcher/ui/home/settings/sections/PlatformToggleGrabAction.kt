/*
 * Wraps toggling the reorder grab for one row as a no-argument action. The row's platform id and
 * the reorder session, displayed list, tracker, sound manager, view and callbacks are captured
 * once.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.view.View

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.reorder.PlatformListReorderSession
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

/**
 * Toggles the reorder grab on a platform row of the platform list.
 */
internal class PlatformToggleGrabAction(
    private val platformId: String,
    private val reorderSession: PlatformListReorderSession,
    private val displayedPlatforms: List<PlatformWithDetails>,
    private val inputOwnershipTracker: OverlayTextEditingTracker?,
    private val soundManager: SoundManager,
    private val view: View,
    private val callbacks: PlatformsBrowseCallbacks
) : () -> Unit {
    override fun invoke() {
        // Uses the displayed list passed at construction, not one looked up at call time.
        toggleGrab(reorderSession, displayedPlatforms, inputOwnershipTracker, soundManager, view, callbacks, platformId)
    }
}
