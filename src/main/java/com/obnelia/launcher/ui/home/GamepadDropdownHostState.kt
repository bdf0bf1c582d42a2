/*
 * Holds at most one active dropdown config as Compose state, so readers of current or isVisible
 * recompose when it opens or closes. show replaces the config, first firing the previous
 * onDismissed unless the trigger matches; dismiss clears state before notifying.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

class GamepadDropdownHostState {
    var current by mutableStateOf<GamepadDropdownConfig?>(null)
        private set

    val isVisible: Boolean
        get() = current != null

    fun show(config: GamepadDropdownConfig) {
        if (config.options.isEmpty()) {
            dismiss(false)
            return
        }
        val active = current
        // Re-showing from the same trigger replaces the dropdown without notifying its dismissal
        val sameTrigger = config.triggerFocusRequester != null && active?.triggerFocusRequester === config.triggerFocusRequester
        if (active != null && !sameTrigger) {
            active.onDismissed()
        }
        current = config
    }

    fun dismiss(refocusTrigger: Boolean = true) {
        val active = current ?: return
        // Cleared before the callback so a nested dismiss inside onDismissed returns early.
        current = null
        active.onDismissed()
        if (refocusTrigger) {
            active.triggerFocusRequester?.let { safeRequestFocus(it) }
        }
    }
}
