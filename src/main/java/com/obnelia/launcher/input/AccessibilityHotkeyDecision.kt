package com.obnelia.launcher.input

/**
 * consume decides whether the key is swallowed; events defaults to none.
 */
data class AccessibilityHotkeyDecision(
    val consume: Boolean,
    val events: List<GlobalHotkeyEvents.HotkeyEvent> = emptyList()
)
