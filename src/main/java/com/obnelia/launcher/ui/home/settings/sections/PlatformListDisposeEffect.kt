/*
 * Cleans up platform reordering when the effect is disposed: it first ends any active grab, then
 * reports an unsaved order.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.DisposableEffectResult

import com.obnelia.launcher.ui.home.reorder.PlatformListReorderSession
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

/**
 * On dispose, releases an in-progress reorder grab and reports a dirty
 * working order through onReorderPlatforms.
 */
internal class PlatformListDisposeEffect(
    private val reorderSession: PlatformListReorderSession,
    private val inputOwnershipTracker: OverlayTextEditingTracker?,
    private val callbacks: PlatformsBrowseCallbacks
) : DisposableEffectResult {
    override fun dispose() {
        // A non-null grabbed id means a grab is still active, so the tracker is also told that
        // editing stopped.
        if (reorderSession.grabbedPlatformId != null) {
            reorderSession.releaseGrab()
            inputOwnershipTracker?.onEditStopped()
        }
        // This is checked after the release, and the callback is skipped when the working order is
        // null.
        if (reorderSession.consumeDirty()) {
            reorderSession.workingOrder?.let(callbacks.onReorderPlatforms)
        }
    }
}
