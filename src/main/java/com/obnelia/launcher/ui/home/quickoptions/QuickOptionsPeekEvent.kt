package com.obnelia.launcher.ui.home.quickoptions

sealed interface QuickOptionsPeekEvent {
    /**
     * Carries the key code so each held peek button is tracked separately.
     */
    data class Pressed(val keyCode: Int) : QuickOptionsPeekEvent

    data class Released(val keyCode: Int) : QuickOptionsPeekEvent

    /** OS window focus lost — release stuck peek without per-key matching. */
    data object AllReleased : QuickOptionsPeekEvent
}
