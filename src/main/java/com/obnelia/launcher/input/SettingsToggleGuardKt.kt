@file:JvmName("SettingsToggleGuardKt")

package com.obnelia.launcher.input

import androidx.annotation.VisibleForTesting

/**
 * Pure, unit-testable predicate for [SettingsToggleGuard.consumeReopenSuppression].
 *
 * Extracted from the guard surface so that the temporal-window logic can be
 * verified without any mutable singleton state.
 */
@VisibleForTesting
internal fun shouldSuppressReopen(
    armedKeyCode: Int?,
    armedAtMs: Long,
    keyCode: Int,
    nowMs: Long,
): Boolean {
    // A mismatched or absent key never suppresses, and the caller then leaves the guard armed.
    if (armedKeyCode == null || armedKeyCode != keyCode) return false
    // Example: armed at 1000 and checked at 1600 gives elapsed 600, so it is suppressed. At 1601
    // it is not.
    val elapsed = nowMs - armedAtMs
    // 0 <= elapsed <= WINDOW. Negative elapsed (clock regression) is rejected.
    return elapsed in 0..SettingsToggleGuard.SUPPRESSION_WINDOW_MS
}
