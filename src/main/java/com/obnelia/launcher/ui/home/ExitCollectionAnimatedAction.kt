package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

/**
 * Function reference to [exitCollectionAnimated], bound to the Home screen's
 * actions, collection transition and pending-exit state.
 */
class ExitCollectionAnimatedAction(
    private val actions: HomeActions,
    private val collectionTransition: CollectionTransitionState,
    private val pendingCollectionExit: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Adds no logic; behaviour, including how pendingCollectionExit is set, comes entirely from
     * exitCollectionAnimated.
     */
    override fun invoke() {
        exitCollectionAnimated(actions, collectionTransition, pendingCollectionExit)
    }
}
