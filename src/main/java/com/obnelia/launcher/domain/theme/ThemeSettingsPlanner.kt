package com.obnelia.launcher.domain.theme

/**
 * Pure plan-building: turn a [ParsedSettingsPreset] + explicitly-selected [SettingsGroup]s +
 * [CurrentGridCardState] guard + pack [PackAssetAvailability] into a structured, previewable plan.
 * No I/O; per-key rejects are *collected*, never thrown. [groups] defaults to all groups.
 */
object ThemeSettingsPlanner {

    /**
     * Public so callers can recognise these reasons. The other reasons are inline strings.
     */
    const val DROPPED_PER_PLATFORM = "per-platform views are the user's own"
    const val DROPPED_BY_SCOPE = "excluded by apply scope"
    /**
     * Must match the canonical constant that asEnumName returns, because the guard compares with
     * case-sensitive ==.
     */
    private const val FOREGROUND_HIDE = "Hide"

    fun planApply(
        preset: ParsedSettingsPreset,
        currentGridCard: CurrentGridCardState,
        groups: Set<SettingsGroup> = SettingsGroup.entries.toSet(),
        wallpapers: PackAssetAvailability = PackAssetAvailability.NONE,
    ): ThemeSettingsApplyPlan {
        // Insertion-ordered. If two authored keys map to one setting, the later value wins but
        // keeps the first position.
        val writes = LinkedHashMap<GlobalSetting, PlannedValue>()
        val dropped = mutableListOf<DroppedPresetKey>()

        // Legacy keys are translated first; keys outside the allowlist or the selected groups,
        // and values that don't coerce, are reported as dropped.
        for ((rawKey, raw) in LegacyPresetKeys.translate(preset.global)) {
            val setting = GlobalSetting.fromAuthoredKey(rawKey)
            if (setting == null) {
                dropped.add(DroppedPresetKey("global", rawKey, "not allowlisted"))
                continue
            }
            // Scope is checked before coercion, so a malformed key outside the selected groups is
            // reported as a scope drop.
            if (setting.group !in groups) {
                dropped.add(DroppedPresetKey("global", rawKey, DROPPED_BY_SCOPE))
                continue
            }
            val value = ThemeSettingsAllowlist.coerceGlobal(setting, raw, wallpapers)
            if (value == null) {
                dropped.add(DroppedPresetKey("global", rawKey, "invalid or out-of-range value"))
                continue
            }
            writes[setting] = value
        }

        // Runs only after every write is collected, because it needs the final values of both card
        // keys.
        applyGridCardGuard(writes, currentGridCard, dropped)

        // Per-platform entries are never applied.
        preset.platforms.keys.forEach { slot ->
            dropped.add(DroppedPresetKey("platforms", slot, DROPPED_PER_PLATFORM))
        }

        // Writes follow the map's order, and the guard's drops come after the per-key drops.
        return ThemeSettingsApplyPlan(writes.map { GlobalWrite(it.key, it.value) }, dropped)
    }

    /**
     * Foreground `Hide` needs the card background on. Reconciled at the plan level because it
     * depends on two keys and the current state.
     */
    private fun applyGridCardGuard(
        writes: MutableMap<GlobalSetting, PlannedValue>,
        current: CurrentGridCardState,
        dropped: MutableList<DroppedPresetKey>,
    ) {
        val presetForeground = (writes[GlobalSetting.PlatformCardForeground] as? PlannedValue.EnumName)?.name
        val presetBg = (writes[GlobalSetting.PlatformCardShowBackground] as? PlannedValue.Bool)?.value
        // A missing or malformed preset value falls back to the current state.
        val effectiveForeground = presetForeground ?: current.foreground
        val effectiveBg = presetBg ?: current.showBackground

        // Example: current foreground Hide, background on, preset background false → the
        // background write is removed. If the preset sets both Hide and background false, only the
        // foreground is dropped and the background still turns off.
        if (effectiveForeground == FOREGROUND_HIDE && !effectiveBg) {
            when {
                // Preset asked for Hide while the background would be off → drop the foreground write.
                presetForeground == FOREGROUND_HIDE -> {
                    writes.remove(GlobalSetting.PlatformCardForeground)
                    dropped.add(
                        DroppedPresetKey(
                            "global",
                            GlobalSetting.PlatformCardForeground.authoredKey,
                            "foreground 'Hide' requires the platform card background to be on",
                        ),
                    )
                }
                // Preset asked to drop bg while current foreground is already Hide → keep bg on.
                presetBg == false -> {
                    writes.remove(GlobalSetting.PlatformCardShowBackground)
                    dropped.add(
                        DroppedPresetKey(
                            "global",
                            GlobalSetting.PlatformCardShowBackground.authoredKey,
                            "cannot disable the platform card background while the foreground is 'Hide'",
                        ),
                    )
                }
            }
        }
    }
}
