/*
 * Keeps the footer shortcut actions last published by one owner, in Compose state so readers
 * recompose, and runs the first enabled action whose key codes include a pressed key.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.runtime.mutableStateOf

class SettingsFooterShortcutHost {
    private var owner: Any? = null
    private val actionsState = mutableStateOf<List<SettingsButtonShortcutAction>>(emptyList())

    internal val actions: List<SettingsButtonShortcutAction>
        get() = actionsState.value

    internal fun update(owner: Any, actions: List<SettingsButtonShortcutAction>) {
        this.owner = owner
        actionsState.value = actions
    }

    fun clear(owner: Any) {
        // A replaced owner's clear does nothing, so it cannot wipe the newer owner's actions.
        if (this.owner == owner) {
            this.owner = null
            actionsState.value = emptyList()
        }
    }

    fun handleKeyDown(keyCode: Int): Boolean {
        // Returns false, leaving the key unhandled, when no enabled action lists this key code.
        val action = actions.firstOrNull { it.enabled && keyCode in it.keyCodes } ?: return false
        action.onAction()
        return true
    }
}
