package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that, while a collection exit transition is running and `true`
 * is emitted, fires the pending `onExitCollection` action (if any) and completes
 * the exit via [CollectionTransitionState.onExitComplete].
 */
class CollectionExitCollector(
    private val collectionTransition: CollectionTransitionState,
    private val actions: HomeActions,
    private val pendingCollectionExit: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (collectionTransition.isExiting && value) {
            // The flag is cleared before the action, so a repeated true cannot fire
            // onExitCollection twice.
            if (pendingCollectionExit.value) {
                pendingCollectionExit.value = false
                actions.onExitCollection()
            }
            // Runs even when no exit action was pending.
            collectionTransition.onExitComplete()
        }
    }
}
