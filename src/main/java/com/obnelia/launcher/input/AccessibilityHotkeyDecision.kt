package com.obnelia.launcher.input

/**
 * consumeEvent decides whether the key is swallowed; triggerEvents defaults to none.
 */
data class AccessibilityHotkeyDecision(
    val consumeEvent: Boolean,
    val triggerEvents: List<GlobalHotkeyEvents.HotkeyEvent> = emptyList()
)
