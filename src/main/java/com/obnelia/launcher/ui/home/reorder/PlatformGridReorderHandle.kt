package com.obnelia.launcher.ui.home.reorder

import androidx.compose.ui.geometry.Rect

/**
 * Callbacks for click-to-grab grid reorder; [Disabled] is an inactive handle that does nothing.
 */
class PlatformGridReorderHandle(
    val isActive: Boolean,
    val isEnabled: Boolean,
    /** Grab a platform; returns whether the pickup happened (false = ignored). */
    val onPickUp: (platformId: Int) -> Boolean,
    /** Attempt to move the grabbed platform. */
    val onMove: (delta: Int, columns: Int) -> Unit,
    /** Live grid index of a platform under the working copy; null when unknown. */
    val workingIndexOf: (platformId: String) -> Int?,
    val onDrop: () -> Unit,
    val onExit: () -> Unit,
    /** Edit request for a platform, with optional anchor bounds. */
    val onEditPlatform: (platformId: Int, anchorBounds: Rect?) -> Unit,
) {
    companion object {
        /**
         * A shared inactive handle: pickups report false, indices are unknown, and other callbacks
         * do nothing.
         */
        val Disabled = PlatformGridReorderHandle(
            isActive = false,
            isEnabled = false,
            onPickUp = { false },
            onMove = { _, _ -> },
            workingIndexOf = { null },
            onDrop = {},
            onExit = {},
            onEditPlatform = { _, _ -> },
        )
    }
}
