package com.obnelia.launcher.ui.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that, while a platform exit transition is running and `true`
 * is emitted, switches to [BrowsingLevel.Platforms] and completes the exit.
 */
class PlatformExitCollector(
    private val platformTransition: PlatformTransitionState,
    private val onBrowsingLevelChange: (BrowsingLevel) -> Unit,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False values, or true while no exit runs, are ignored; the level changes before the exit
        // completes.
        if (platformTransition.isExiting && value) {
            onBrowsingLevelChange(BrowsingLevel.Platforms)
            platformTransition.onExitComplete()
        }
    }
}
