package com.obnelia.launcher.domain.theme

/**
 * Settings groups derived from allowlist membership of a preset's keys.
 */
object ThemeSettingsGroups {

    /** The groups represented by [preset]'s authored global keys. */
    fun presentIn(preset: ParsedSettingsPreset): Set<SettingsGroup> =
        preset.global.keys
            .mapNotNullTo(LinkedHashSet()) { GlobalSetting.fromAuthoredKey(it)?.group }
}
