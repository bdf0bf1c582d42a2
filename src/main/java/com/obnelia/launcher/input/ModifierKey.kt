package com.obnelia.launcher.input

import android.view.KeyEvent

/**
 * Enum for quick action modifier keys.
 */
enum class ModifierKey(
    val keyCode: Int,
    val displayName: String
) {
    Home(
        keyCode = KeyEvent.KEYCODE_HOME,
        displayName = "Home"
    ),
    Back(
        keyCode = KeyEvent.KEYCODE_BACK,
        displayName = "Back"
    ),
    Start(
        keyCode = KeyEvent.KEYCODE_BUTTON_START,
        displayName = "Start"
    ),
    Select(
        keyCode = KeyEvent.KEYCODE_BUTTON_SELECT,
        displayName = "Select"
    ),
    /**
     * keyCode -1 matches no KeyEvent code, and fromKeyCode also skips None explicitly, so no key
     * press ever resolves to it.
     */
    None(
        keyCode = -1,
        displayName = "Disabled"
    );

    companion object {
        /**
         * Quick-action modifiers the user can pick from.
         */
        val quickActionSelectableModifiers: List<ModifierKey> = listOf(Select, Start, Back, Home)
        /**
         * None is allowed as a stored value meaning "disabled", but it is not offered in the
         * selectable list.
         */
        val quickActionAllowedModifiers: Set<ModifierKey> = quickActionSelectableModifiers.toSet() + setOf(None)
        /**
         * fromName also falls back to this for any unknown or renamed stored name.
         */
        val defaultQuickActionModifier: ModifierKey = Select

        /**
         * Get ModifierKey from a Android KeyEvent keyCode.
         */
        fun fromKeyCode(keyCode: Int): ModifierKey? =
            ModifierKey.entries.firstOrNull { it.keyCode == canonicalKeyCode(keyCode) && it != None }

        /**
         * Get ModifierKey from a stored string name.
         */
        fun fromName(name: String): ModifierKey = ModifierKey.entries
            .firstOrNull { it.name == name } ?: defaultQuickActionModifier

        // The MODE button is treated as HOME.
        fun canonicalKeyCode(keyCode: Int): Int = when (keyCode) {
            // fromKeyCode canonicalizes before comparing, so a MODE press resolves to Home.
            KeyEvent.KEYCODE_BUTTON_MODE -> KeyEvent.KEYCODE_HOME
            else -> keyCode
        }
    }
}
