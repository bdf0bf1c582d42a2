/*
 * Groups the change handlers for the brightness, volume and quick-menu hotkey settings as
 * function-typed properties, so one object can carry all ten callbacks.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.HotkeyButtonPair
import com.obnelia.launcher.input.ModifierKey

interface QuickActionHotkeyCallbacks {
    val onBrightnessHotkeyEnabledChanged: (Boolean) -> Unit
    val onBrightnessPairChanged: (HotkeyButtonPair) -> Unit
    val onBrightnessModifierChanged: (ModifierKey) -> Unit
    /**
     * Only brightness has a secondary-display toggle, and the quick menu takes a single action key
     * rather than a button pair.
     */
    val onBrightnessSecondaryDisplayChanged: (Boolean) -> Unit
    val onVolumeHotkeyEnabledChanged: (Boolean) -> Unit
    val onVolumePairChanged: (HotkeyButtonPair) -> Unit
    val onVolumeModifierChanged: (ModifierKey) -> Unit
    val onQuickMenuHotkeyEnabledChanged: (Boolean) -> Unit
    val onQuickMenuKeyChanged: (ActionKey) -> Unit
    val onQuickMenuModifierChanged: (ModifierKey) -> Unit
}
