package com.obnelia.launcher.ui.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that resets the [LaunchAnimationState] on every emitted event.
 */
class LaunchAnimationResetCollector(
    private val launchAnimationState: LaunchAnimationState,
) : FlowCollector<Unit> {
    /**
     * The Unit value carries nothing; every emission, duplicates included, triggers one reset.
     */
    override suspend fun emit(value: Unit) {
        launchAnimationState.reset()
    }
}
