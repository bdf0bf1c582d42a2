package com.obnelia.launcher.ui.home.input

/**
 * What a modifier key does when it is released without an action key: nothing, or one
 * [InputResult] that the home input handler runs as if its key had been pressed.
 */
sealed interface DeferredModifierDefaultAction {
    data object None : DeferredModifierDefaultAction

    data class Input(val result: InputResult) : DeferredModifierDefaultAction
}
