/*
 * Holds a working copy of platform ids and the grabbed id as Compose state. ensureStarted and grab
 * seed the copy from the displayed ids. moveGrabbed shifts the grabbed id by delta through move.
 * consumeDirty reports whether any move changed the order, then resets that flag. clearIfMatches
 * drops the copy once nothing is grabbed and it equals the base order.
 */
package com.obnelia.launcher.ui.home.reorder

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Click-to-grab reorder state for the platform list. */
class PlatformListReorderSession {
    var workingOrder: List<String>? by mutableStateOf(null)
        private set

    var grabbedPlatformId: String? by mutableStateOf(null)
        private set

    private var dirty: Boolean = false

    fun ensureStarted(displayedIds: List<String>) {
        // An existing copy is never overwritten, so a later grab keeps the moves already made.
        if (workingOrder == null) workingOrder = displayedIds
    }

    fun move(fromIndex: Int, toIndex: Int): Boolean {
        val order = workingOrder ?: return false
        val next = PlatformReorderLogic.moveId(order, fromIndex, toIndex)
        if (next == order) return false
        workingOrder = next
        dirty = true
        return true
    }

    fun grab(platformId: String, displayedIds: List<String>) {
        ensureStarted(displayedIds)
        grabbedPlatformId = platformId
    }

    /**
     * Example: order [a, b, c] with b grabbed. Delta 1 gives from 1 and to 2, so it returns 2.
     * Delta 5 falls outside the indices and returns null.
     */
    fun moveGrabbed(delta: Int): Int? {
        val id = grabbedPlatformId ?: return null
        val order = workingOrder ?: return null
        val from = order.indexOf(id)
        if (from < 0) return null
        val to = from + delta
        if (to !in order.indices) return null
        return if (move(from, to)) to else null
    }

    fun releaseGrab() {
        grabbedPlatformId = null
    }

    fun consumeDirty(): Boolean = dirty.also { dirty = false }

    fun clearIfMatches(baseIds: List<String>) {
        if (grabbedPlatformId == null && workingOrder == baseIds) {
            workingOrder = null
        }
    }
}
