/*
 * A drag start hands ownership to TouchDrag; stopping or cancelling turns only a live drag into
 * TouchFling, which returns to Idle once the handoff elapses with no native scroll running, or
 * once native scroll settles. Deliberate and external input take ownership outright, even from
 * touch, while a passive target change takes it only from Idle.
 */
package com.obnelia.launcher.ui.home.browse

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Tracks which input currently owns browse motion; while touch owns it, programmatic
 * scrolling is not allowed.
 */
class BrowseOwnership {
    var owner by mutableStateOf(BrowseMotionOwner.Idle)
        private set

    val touchOwns get() = owner == BrowseMotionOwner.TouchDrag || owner == BrowseMotionOwner.TouchFling

    val mayScroll get() = !touchOwns

    fun onDragStart() {
        owner = BrowseMotionOwner.TouchDrag
    }

    fun onDragStopped() {
        // A stop with no drag in progress, say while Gamepad owns, leaves the owner unchanged.
        if (owner != BrowseMotionOwner.TouchDrag) return
        owner = BrowseMotionOwner.TouchFling
    }

    fun onDragCancelled() {
        onDragStopped()
    }

    fun onFlingHandoffElapsed(nativeScrollInProgress: Boolean) {
        if (owner == BrowseMotionOwner.TouchFling && !nativeScrollInProgress) {
            owner = BrowseMotionOwner.Idle
        }
    }

    fun onNativeScrollSettled() {
        if (owner == BrowseMotionOwner.TouchFling) owner = BrowseMotionOwner.Idle
    }

    fun onPassiveTargetChange() {
        if (!touchOwns && owner == BrowseMotionOwner.Idle) owner = BrowseMotionOwner.Gamepad
    }

    fun onDeliberateInput() {
        owner = BrowseMotionOwner.Gamepad
    }

    fun onExternalCommand() {
        owner = BrowseMotionOwner.ExternalJump
    }

    /**
     * Touch states are left alone, so only the fling exits above can release them.
     */
    fun onMotionIdle() {
        if (!touchOwns) owner = BrowseMotionOwner.Idle
    }
}
