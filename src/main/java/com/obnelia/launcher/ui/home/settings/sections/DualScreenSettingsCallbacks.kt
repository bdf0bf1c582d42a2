/*
 * Declares the callbacks the dual-screen settings section calls when the user changes something.
 * They are function-typed properties, not methods, so an implementer can pass lambdas straight
 * through.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.secondary.widgets.MirrorAnchorPreset
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

interface DualScreenSettingsCallbacks {
    /**
     * Order and toggle handlers come in matching pairs for the virtual and the physical screen.
     */
    val onPhysicalWidgetOrderChanged: (List<SecondaryWidget>) -> Unit
    val onDualScreenEnabledChanged: (Boolean) -> Unit
    val onScreenSwapAnimationStyleChanged: (ScreenSwapStyle) -> Unit
    val onVirtualWidgetToggled: (SecondaryWidget, Boolean) -> Unit
    val onPhysicalWidgetToggled: (SecondaryWidget, Boolean) -> Unit
    val onVirtualWidgetOrderChanged: (List<SecondaryWidget>) -> Unit
    val onMainScreenMirrorAnchorPresetChanged: (MirrorAnchorPreset) -> Unit
    val onMainScreenMirrorTouchForwardingChanged: (Boolean) -> Unit
    val onMainScreenMirrorZoomLevelChanged: (Float) -> Unit
    /**
     * The last three take no arguments, so the implementer decides what reset and the permission
     * and settings requests do.
     */
    val onResetMainScreenMirrorConfig: () -> Unit
    val onRequestMainScreenMirrorProjectionPermission: () -> Unit
    val onOpenAccessibilitySettings: () -> Unit
}
