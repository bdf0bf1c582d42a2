/*
 * Pairs a set of Android key codes with a callback, a controller prompt and an enable flag.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.input.ControllerPrompt

internal data class SettingsButtonShortcutAction(
    val keyCodes: Set<Int>,
    val hintPrompt: ControllerPrompt,
    val enabled: Boolean = true,
    val onAction: () -> Unit
)
