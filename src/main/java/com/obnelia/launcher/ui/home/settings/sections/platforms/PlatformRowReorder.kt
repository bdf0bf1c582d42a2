package com.obnelia.launcher.ui.home.settings.sections.platforms

/**
 * Reorder state and callbacks handed to a platform row.
 *
 * @param isGrabbed whether the row is currently grabbed for moving.
 * @param onToggleGrab toggles the grab on the row.
 * @param onGrabbedKeyDown key handler for a grabbed row; returns whether the
 *   key was consumed.
 * @param onGrabAbandoned called when the grab is abandoned.
 */
class PlatformRowReorder(
    val isGrabbed: Boolean,
    val onToggleGrab: () -> Unit,
    val onGrabbedKeyDown: (keyCode: Int) -> Boolean,
    val onGrabAbandoned: () -> Unit,
)
