/*
 * Holds the hotkey settings for three groups (volume, brightness and quick menu), each with its
 * own switch, modifier and action keys, all under one master switch. Derived properties turn these
 * settings into HotkeyBinding lists. The pair properties and the withXPair methods convert between
 * the separate up and down keys and a HotkeyButtonPair, which normalizeHotkeyConfig uses to
 * canonicalize and remap keys. Instances are immutable, so every change yields a new copy.
 */
package com.obnelia.launcher.input

data class HotkeyConfig(
    val enabled: Boolean = true,
    val volumeEnabled: Boolean = true,
    val volumeModifier: ModifierKey = ModifierKey.defaultQuickActionModifier,
    val volumeUpKey: ActionKey = ActionKey.R1,
    val volumeDownKey: ActionKey = ActionKey.L1,
    val brightnessEnabled: Boolean = true,
    val brightnessModifier: ModifierKey = ModifierKey.defaultQuickActionModifier,
    val brightnessUpKey: ActionKey = ActionKey.R2,
    val brightnessDownKey: ActionKey = ActionKey.L2,
    val brightnessAffectsSecondaryDisplay: Boolean = true,
    val quickMenuEnabled: Boolean = true,
    val quickMenuModifier: ModifierKey = ModifierKey.defaultQuickActionModifier,
    val quickMenuKey: ActionKey = ActionKey.defaultQuickMenuKey
) {
    /**
     * When fromKeys returns null for the stored up and down keys, the default pair is reported, so
     * this value can differ from the stored keys.
     */
    val volumePair: HotkeyButtonPair
        get() = HotkeyButtonPair.fromKeys(volumeUpKey, volumeDownKey) ?: HotkeyButtonPair.default

    val brightnessPair: HotkeyButtonPair
        get() = HotkeyButtonPair.fromKeys(brightnessUpKey, brightnessDownKey) ?: HotkeyButtonPair.default

    /**
     * Feeding volumePair back in here replaces an unrecognized key combination with the default
     * pair.
     */
    fun withVolumePair(pair: HotkeyButtonPair): HotkeyConfig =
        copy(volumeUpKey = pair.upKey, volumeDownKey = pair.downKey)

    fun withBrightnessPair(pair: HotkeyButtonPair): HotkeyConfig =
        copy(brightnessUpKey = pair.upKey, brightnessDownKey = pair.downKey)

    /**
     * Both bindings share one enabled test: with the master switch and volumeEnabled on but the
     * modifier set to None, both bindings come out disabled.
     */
    val volumeBindings: List<HotkeyBinding>
        get() = listOf(
            HotkeyBinding(
                action = HotkeyAction.VolumeUp,
                modifier = volumeModifier,
                actionKey = volumeUpKey,
                enabled = enabled && volumeEnabled && volumeModifier != ModifierKey.None
            ),
            HotkeyBinding(
                action = HotkeyAction.VolumeDown,
                modifier = volumeModifier,
                actionKey = volumeDownKey,
                enabled = enabled && volumeEnabled && volumeModifier != ModifierKey.None
            )
        )

    val brightnessBindings: List<HotkeyBinding>
        get() = listOf(
            HotkeyBinding(
                action = HotkeyAction.BrightnessUp,
                modifier = brightnessModifier,
                actionKey = brightnessUpKey,
                enabled = enabled && brightnessEnabled && brightnessModifier != ModifierKey.None
            ),
            HotkeyBinding(
                action = HotkeyAction.BrightnessDown,
                modifier = brightnessModifier,
                actionKey = brightnessDownKey,
                enabled = enabled && brightnessEnabled && brightnessModifier != ModifierKey.None
            )
        )

    val quickMenuBindings: List<HotkeyBinding>
        get() = listOf(
            HotkeyBinding(
                action = HotkeyAction.OpenQuickMenu,
                modifier = quickMenuModifier,
                actionKey = quickMenuKey,
                enabled = enabled && quickMenuEnabled && quickMenuModifier != ModifierKey.None
            )
        )

    /**
     * Keeps the volume, brightness, quick menu order and is empty when the master switch is off.
     */
    val allEnabledBindings: List<HotkeyBinding>
        get() = (volumeBindings + brightnessBindings + quickMenuBindings).filter { it.enabled }

    /**
     * Being a set, this holds one element when every active group uses the same modifier.
     */
    val configuredModifiers: Set<ModifierKey>
        get() = if (!enabled) {
            emptySet()
        } else {
            setOfNotNull(
                volumeModifier.takeIf { volumeEnabled && it != ModifierKey.None },
                brightnessModifier.takeIf { brightnessEnabled && it != ModifierKey.None },
                quickMenuModifier.takeIf { quickMenuEnabled && it != ModifierKey.None }
            )
        }
}
