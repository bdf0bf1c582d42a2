/*
 * Maps mirror-widget controls onto MainScreenMirrorManager calls: freeze and settings are toggled,
 * while the two stop actions switch capture and trackpad-only mode off.
 */
package com.obnelia.launcher.ui.screens

import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.ui.secondary.MirrorWidgetCallbacks

internal class WidgetsScreenMirrorCallbacks(
    private val manager: MainScreenMirrorManager,
) : MirrorWidgetCallbacks {
    override val onToggleFreeze: () -> Unit = { manager.toggleFreezeFrame() }

    override val onStopCapture: () -> Unit = { manager.setCaptureEnabled(false) }

    override val onToggleSettings: () -> Unit = { manager.toggleSettingsOverlay() }

    override val onStopTrackpad: () -> Unit = { manager.setTrackpadOnlyMode(false) }
}
