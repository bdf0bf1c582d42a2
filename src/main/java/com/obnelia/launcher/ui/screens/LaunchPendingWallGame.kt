/*
 * Commits a game launch once the animation state reaches its Launching phase, then resets that
 * state.
 */
package com.obnelia.launcher.ui.screens

import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.LaunchAnimationState
import com.obnelia.launcher.ui.home.PreLaunchPhase

/** After the launch intro marks the game ready, commit the actual game launch. */
internal suspend fun launchPendingWallGame(
    wallLaunchAnimState: LaunchAnimationState,
    onWallExecuteLaunch: (GameTile, Int) -> Unit,
) {
    if (wallLaunchAnimState.phase != PreLaunchPhase.Launching) return
    val game = wallLaunchAnimState.game ?: return
    // A missing target display falls back to display 0, and reset runs only after the launch call.
    onWallExecuteLaunch(game, wallLaunchAnimState.targetDisplayId ?: 0)
    wallLaunchAnimState.reset()
}
