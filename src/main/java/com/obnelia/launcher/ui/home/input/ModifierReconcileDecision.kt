/*
 * Either there is no change, or the modifiers are reset and the listed set is replayed.
 */
package com.obnelia.launcher.ui.home.input

import com.obnelia.launcher.input.ModifierKey

sealed interface ModifierReconcileDecision {
    data object NoChange : ModifierReconcileDecision

    data class ResetAndReplay(
        val modifiers: Set<ModifierKey>
    ) : ModifierReconcileDecision
}
