/*
 * Exposes the current game to Compose by collecting two flows of the dual-screen manager as state
 * and picking one of them.
 */
package com.obnelia.launcher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.obnelia.launcher.managers.DualScreenManager

private class ActiveGameInfoProvider(
    private val activity: SecondaryDisplayActivity,
) {
    // The launched game takes precedence over the active one.
    @Composable
    operator fun invoke(): DualScreenManager.GameInfo? {
        val activeGame = activity.dualScreenManager.activeGame.collectAsState()
        val launchedGame = activity.dualScreenManager.launchedGame.collectAsState()
        // The result is null only when both the launched game and the active game are null.
        return launchedGame.value ?: activeGame.value
    }
}
