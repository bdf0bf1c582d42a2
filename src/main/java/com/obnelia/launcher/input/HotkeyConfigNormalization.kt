/*
 * Turns a stored HotkeyConfig into a consistent one and reports any change the user should see. It
 * first makes three silent passes: disallowed modifiers become the default, volume and brightness
 * keys are rewritten through their pair properties, and a quick menu key that cannot be selected
 * falls back to the default. If volume and brightness are then both active with the same modifier
 * and the same pair, brightness moves to another pair. That move is the only case that adds a
 * notice.
 */
package com.obnelia.launcher.input

fun normalizeHotkeyConfig(config: HotkeyConfig): HotkeyNormalizationResult {
    // The conflict test runs on these canonical values, so two different unrecognized key
    // combinations that both become the default pair are caught as a collision.
    val canonical = config
        .normalizeDisallowedModifiers()
        .canonicalizePairs()
        .canonicalizeQuickMenuKey()
    val notices = mutableListOf<HotkeyNormalizationNotice>()
    // Uses the same activity test as the enabled flag in HotkeyConfig's bindings.
    val volumeActive = canonical.enabled && canonical.volumeEnabled && canonical.volumeModifier != ModifierKey.None
    val brightnessActive = canonical.enabled && canonical.brightnessEnabled && canonical.brightnessModifier != ModifierKey.None

    if (
        volumeActive &&
        brightnessActive &&
        canonical.volumeModifier == canonical.brightnessModifier &&
        canonical.volumePair == canonical.brightnessPair
    ) {
        val previous = canonical.brightnessPair
        // Takes the first entry in declaration order that differs from the volume pair, so the
        // remapped brightness pair cannot collide again.
        val replacement = HotkeyButtonPair.entries.first { it != canonical.volumePair }
        notices += HotkeyNormalizationNotice.PairRemapped(
            group = HotkeyGroup.Brightness,
            modifier = canonical.brightnessModifier,
            fromPair = previous,
            toPair = replacement
        )
        return HotkeyNormalizationResult(
            config = canonical.withBrightnessPair(replacement),
            notices = notices
        )
    }

    // The notice list is empty on this path.
    return HotkeyNormalizationResult(canonical, notices)
}

private fun HotkeyConfig.canonicalizePairs(): HotkeyConfig =
    withVolumePair(volumePair).withBrightnessPair(brightnessPair)

private fun HotkeyConfig.canonicalizeQuickMenuKey(): HotkeyConfig =
    if (quickMenuKey in ActionKey.quickMenuSelectableKeys) {
        this
    } else {
        copy(quickMenuKey = ActionKey.defaultQuickMenuKey)
    }

private fun HotkeyConfig.normalizeDisallowedModifiers(): HotkeyConfig {
    val normalizedVolumeModifier = volumeModifier.coerceToAllowedQuickActionModifier()
    val normalizedBrightnessModifier = brightnessModifier.coerceToAllowedQuickActionModifier()
    val normalizedQuickMenuModifier = quickMenuModifier.coerceToAllowedQuickActionModifier()

    if (
        normalizedVolumeModifier == volumeModifier &&
        normalizedBrightnessModifier == brightnessModifier &&
        normalizedQuickMenuModifier == quickMenuModifier
    ) {
        // Returns the same instance when no modifier had to change.
        return this
    }

    return copy(
        volumeModifier = normalizedVolumeModifier,
        brightnessModifier = normalizedBrightnessModifier,
        quickMenuModifier = normalizedQuickMenuModifier
    )
}

/**
 * Any modifier outside the allowed list, which may include None, becomes the default.
 */
private fun ModifierKey.coerceToAllowedQuickActionModifier(): ModifierKey =
    if (this in ModifierKey.quickActionAllowedModifiers) {
        this
    } else {
        ModifierKey.defaultQuickActionModifier
    }
