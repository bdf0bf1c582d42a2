/*
 * Saves the hotkey configuration in SharedPreferences, one key per HotkeyConfig field. readConfig
 * builds a HotkeyConfig from stored values, falling back to defaults for any missing key: enabled
 * flags true, volume R1/L1, brightness R2/L2, the quick menu on ActionKey.defaultQuickMenuKey, and
 * all modifiers on ModifierKey.defaultQuickActionModifier. persistConfig writes every field back
 * under the same keys. Enums are stored by constant name, and the two parse helpers turn an
 * unknown name back into the default, so renaming or removing a constant resets that binding
 * instead of throwing.
 */
package com.obnelia.launcher.data.repositories

import android.content.SharedPreferences
import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.HotkeyConfig
import com.obnelia.launcher.input.ModifierKey

/**
 * Nothing is cached here, so each readConfig call reads prefs again and sees values written by an
 * earlier persistConfig.
 */
class HotkeySettingsStore(
    private val prefs: SharedPreferences,
) {
    /**
     * Each enum field passes one default both as the getString default name and as the parse
     * fallback, so a missing key and an unknown stored name give the same result; for example, a
     * stored "X" for volume up yields R1.
     */
    fun readConfig(): HotkeyConfig =
        HotkeyConfig(
            enabled = prefs.getBoolean(KEY_HOTKEY_ENABLED, true),
            volumeEnabled = prefs.getBoolean(KEY_HOTKEY_VOLUME_ENABLED, true),
            volumeModifier = parseModifierKey(
                prefs.getString(
                    KEY_HOTKEY_VOLUME_MODIFIER,
                    ModifierKey.defaultQuickActionModifier.name
                ),
                ModifierKey.defaultQuickActionModifier
            ),
            volumeUpKey = parseActionKey(
                prefs.getString(KEY_HOTKEY_VOLUME_UP, ActionKey.R1.name),
                ActionKey.R1
            ),
            volumeDownKey = parseActionKey(
                prefs.getString(KEY_HOTKEY_VOLUME_DOWN, ActionKey.L1.name),
                ActionKey.L1
            ),
            brightnessEnabled = prefs.getBoolean(KEY_HOTKEY_BRIGHTNESS_ENABLED, true),
            brightnessModifier = parseModifierKey(
                prefs.getString(
                    KEY_HOTKEY_BRIGHTNESS_MODIFIER,
                    ModifierKey.defaultQuickActionModifier.name
                ),
                ModifierKey.defaultQuickActionModifier
            ),
            brightnessUpKey = parseActionKey(
                prefs.getString(KEY_HOTKEY_BRIGHTNESS_UP, ActionKey.R2.name),
                ActionKey.R2
            ),
            brightnessDownKey = parseActionKey(
                prefs.getString(KEY_HOTKEY_BRIGHTNESS_DOWN, ActionKey.L2.name),
                ActionKey.L2
            ),
            brightnessAffectsSecondaryDisplay = prefs.getBoolean(
                KEY_HOTKEY_BRIGHTNESS_SECONDARY_DISPLAY,
                true
            ),
            quickMenuEnabled = prefs.getBoolean(KEY_HOTKEY_QUICK_MENU_ENABLED, true),
            quickMenuModifier = parseModifierKey(
                prefs.getString(
                    KEY_HOTKEY_QUICK_MENU_MODIFIER,
                    ModifierKey.defaultQuickActionModifier.name
                ),
                ModifierKey.defaultQuickActionModifier
            ),
            quickMenuKey = parseActionKey(
                prefs.getString(
                    KEY_HOTKEY_QUICK_MENU_KEY,
                    ActionKey.defaultQuickMenuKey.name
                ),
                ActionKey.defaultQuickMenuKey
            )
        )

    /**
     * All thirteen keys go into one editor and are committed with apply, so the write is queued
     * asynchronously and no success or error is returned.
     */
    fun persistConfig(config: HotkeyConfig) {
        // Enums are written with name, the form valueOf reads back in the parse helpers, so this
        // format must match readConfig.
        prefs.edit()
            .putBoolean(KEY_HOTKEY_ENABLED, config.enabled)
            .putBoolean(KEY_HOTKEY_VOLUME_ENABLED, config.volumeEnabled)
            .putString(KEY_HOTKEY_VOLUME_MODIFIER, config.volumeModifier.name)
            .putString(KEY_HOTKEY_VOLUME_UP, config.volumeUpKey.name)
            .putString(KEY_HOTKEY_VOLUME_DOWN, config.volumeDownKey.name)
            .putBoolean(KEY_HOTKEY_BRIGHTNESS_ENABLED, config.brightnessEnabled)
            .putString(KEY_HOTKEY_BRIGHTNESS_MODIFIER, config.brightnessModifier.name)
            .putString(KEY_HOTKEY_BRIGHTNESS_UP, config.brightnessUpKey.name)
            .putString(KEY_HOTKEY_BRIGHTNESS_DOWN, config.brightnessDownKey.name)
            .putBoolean(
                KEY_HOTKEY_BRIGHTNESS_SECONDARY_DISPLAY,
                config.brightnessAffectsSecondaryDisplay
            )
            .putBoolean(KEY_HOTKEY_QUICK_MENU_ENABLED, config.quickMenuEnabled)
            .putString(KEY_HOTKEY_QUICK_MENU_MODIFIER, config.quickMenuModifier.name)
            .putString(KEY_HOTKEY_QUICK_MENU_KEY, config.quickMenuKey.name)
            .apply()
    }

    /**
     * A null name is replaced by the fallback's own name, so valueOf then returns the fallback
     * itself.
     */
    private fun parseModifierKey(
        name: String?,
        fallback: ModifierKey
    ): ModifierKey = try {
        ModifierKey.valueOf(name ?: fallback.name)
    } catch (e: IllegalArgumentException) {
        // valueOf throws IllegalArgumentException for a name with no matching constant, such as
        // one saved before a constant was renamed, and the fallback is used instead.
        fallback
    }

    /**
     * Same rules as parseModifierKey, applied to ActionKey.
     */
    private fun parseActionKey(
        name: String?,
        fallback: ActionKey
    ): ActionKey = try {
        ActionKey.valueOf(name ?: fallback.name)
    } catch (e: IllegalArgumentException) {
        fallback
    }

    /**
     * These strings are the stored format; changing one orphans saved values, and readConfig then
     * returns that field's default.
     */
    companion object {
        private const val KEY_HOTKEY_ENABLED = "hotkey_enabled"
        private const val KEY_HOTKEY_VOLUME_ENABLED = "hotkey_volume_enabled"
        private const val KEY_HOTKEY_VOLUME_MODIFIER = "hotkey_volume_modifier"
        private const val KEY_HOTKEY_VOLUME_UP = "hotkey_volume_up_key"
        private const val KEY_HOTKEY_VOLUME_DOWN = "hotkey_volume_down_key"
        private const val KEY_HOTKEY_BRIGHTNESS_ENABLED = "hotkey_brightness_enabled"
        private const val KEY_HOTKEY_BRIGHTNESS_MODIFIER = "hotkey_brightness_modifier"
        private const val KEY_HOTKEY_BRIGHTNESS_UP = "hotkey_brightness_up_key"
        private const val KEY_HOTKEY_BRIGHTNESS_DOWN = "hotkey_brightness_down_key"
        private const val KEY_HOTKEY_BRIGHTNESS_SECONDARY_DISPLAY = "hotkey_brightness_secondary_display"
        private const val KEY_HOTKEY_QUICK_MENU_ENABLED = "hotkey_quick_menu_enabled"
        private const val KEY_HOTKEY_QUICK_MENU_MODIFIER = "hotkey_quick_menu_modifier"
        private const val KEY_HOTKEY_QUICK_MENU_KEY = "hotkey_quick_menu_key"
    }
}
