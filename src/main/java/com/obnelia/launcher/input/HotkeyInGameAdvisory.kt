package com.obnelia.launcher.input

// L2/R2 are treated as unreliable in game; the warning is shown only when the group and Accessibility are both enabled.
fun ActionKey.isUnreliableInGame(): Boolean =
    this == ActionKey.L2 || this == ActionKey.R2

/**
 * True when either key is L2 or R2.
 */
fun usesInGameUnreliableKey(upKey: ActionKey, downKey: ActionKey): Boolean =
    upKey.isUnreliableInGame() || downKey.isUnreliableInGame()

/**
 * All three conditions must hold. For example, L1 with R2 warns only if the group and
 * Accessibility are both enabled.
 */
fun shouldWarnHotkeyInGame(
    groupEnabled: Boolean,
    upKey: ActionKey,
    downKey: ActionKey,
    isAccessibilityEnabled: Boolean
): Boolean =
    groupEnabled && isAccessibilityEnabled && usesInGameUnreliableKey(upKey, downKey)
