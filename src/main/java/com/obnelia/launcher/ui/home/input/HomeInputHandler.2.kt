package com.obnelia.launcher.ui.home.input

import com.obnelia.launcher.input.HotkeyConfig
import com.obnelia.launcher.input.ModifierKey

internal fun shouldSuppressShoulderForHeldHotkey(
    keyCode: Int,
    config: HotkeyConfig,
    configuredModifiers: Set<ModifierKey>,
    localPressedModifiers: Set<ModifierKey>,
    serviceModifiers: Set<ModifierKey>
): Boolean {
    // Merges both modifier sources, ignoring None and any modifier the config does not use.
    val activeModifiers = (localPressedModifiers + serviceModifiers)
        .filterTo(mutableSetOf()) { it != ModifierKey.None && it in configuredModifiers }
    // With no held modifier, no binding can match, so the key is not suppressed.
    if (activeModifiers.isEmpty()) return false

    return config.allEnabledBindings.any { binding ->
        binding.modifier in activeModifiers &&
            binding.actionKey.keyCode == keyCode
    }
}
