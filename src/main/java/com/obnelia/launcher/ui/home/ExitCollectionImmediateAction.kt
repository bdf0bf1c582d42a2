package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

/**
 * Function reference to [exitCollectionImmediate], bound to the Home screen's
 * actions, collection transition and pending-exit state.
 */
class ExitCollectionImmediateAction(
    private val actions: HomeActions,
    private val collectionTransition: CollectionTransitionState,
    private val pendingCollectionExit: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Forwards unchanged to exitCollectionImmediate, which alone decides how the transition and
     * pending-exit flag change.
     */
    override fun invoke() {
        exitCollectionImmediate(actions, collectionTransition, pendingCollectionExit)
    }
}
