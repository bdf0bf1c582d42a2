/*
 * Bundles four no-argument, no-result handlers for settings, capture, trackpad and freeze actions.
 */
package com.obnelia.launcher.ui.secondary

internal interface MirrorWidgetCallbacks {
    val onToggleSettings: () -> Unit
    val onStopCapture: () -> Unit
    val onStopTrackpad: () -> Unit
    val onToggleFreeze: () -> Unit
}
