/*
 * Wraps a LaunchAnimationState as a no-argument callback that reports the launch card as
 * reproduced.
 */
package com.obnelia.launcher.ui.screens

import com.obnelia.launcher.ui.home.LaunchAnimationState

internal class WallLaunchOverlayCardReproduced(
    private val state: LaunchAnimationState,
) : () -> Unit {
    override fun invoke() {
        state.onCardReproduced()
    }
}
