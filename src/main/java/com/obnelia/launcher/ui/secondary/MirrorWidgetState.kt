/*
 * Immutable flags for capture, freeze and trackpad-only mode, all false by default.
 */
package com.obnelia.launcher.ui.secondary

internal data class MirrorWidgetState(
    val isCaptureEnabled: Boolean = false,
    val isFrozen: Boolean = false,
    val isTrackpadOnly: Boolean = false,
)
