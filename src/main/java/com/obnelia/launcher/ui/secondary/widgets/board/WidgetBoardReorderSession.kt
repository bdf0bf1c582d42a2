/*
 * Tracks a drag reorder as a list of content keys that start seeds, move rewrites and end clears.
 * Being Compose state, the list recomposes its readers on each change.
 */
package com.obnelia.launcher.ui.secondary.widgets.board

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obnelia.launcher.ui.home.reorder.PlatformReorderLogic

/**
 * Drag-reorder scratch state for the widget board. The working order is keyed by slot content key
 * rather than slot index.
 */
class WidgetBoardReorderSession() {
    var workingKeys: List<String>? by mutableStateOf(null)
        private set

    private var dirty = false

    fun start(orderedKeys: List<String>) {
        workingKeys = orderedKeys
        dirty = false
    }

    fun move(fromIndex: Int, toIndex: Int): Boolean {
        val base = workingKeys ?: return false
        val next = PlatformReorderLogic.moveId(base, fromIndex, toIndex)
        // A move that leaves the list unchanged does not mark the session dirty.
        if (next == base) return false
        workingKeys = next
        dirty = true
        return true
    }

    fun workingIndexOfKey(key: String): Int? = workingKeys?.indexOf(key)?.takeIf { it >= 0 }

    /**
     * Reading clears the flag, so each batch of changes is reported once.
     */
    fun consumeDirty(): Boolean {
        val value = dirty
        dirty = false
        return value
    }

    fun end() {
        workingKeys = null
        dirty = false
    }
}
