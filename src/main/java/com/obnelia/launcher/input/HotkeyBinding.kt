package com.obnelia.launcher.input

/**
 * Enabled by default, so a binding is active unless turned off.
 */
data class HotkeyBinding(
    val action: HotkeyAction,
    val modifier: ModifierKey,
    val actionKey: ActionKey,
    val enabled: Boolean = true
)
