package com.obnelia.launcher

import com.obnelia.launcher.domain.usecase.LaunchGameUseCase
import com.obnelia.launcher.launcher.EmulatorLauncher
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executes the actual game launch: fade-out music, set up display state, resolve the ROM,
 * invoke [LaunchGameUseCase], and handle launch failures.
 */
class ExecuteLaunch(
    private val activity: MainActivity,
    private val gameTile: GameTile,
    private val displayId: Int,
    private val owner: ActivityCallbacks
) {
    suspend operator fun invoke() {
        // The callers only pass tiles that have a ROM Uri and a platform id.
        val romUri = gameTile.romUri ?: return
        val platformId = gameTile.platformId ?: return
        activity.backgroundMusicManager.fadeOutAndPause(true)
        activity.dualScreenManager.setGameActive(true)
        activity.dualScreenManager.setLaunchedGame(activity.homeViewModel.buildLaunchedGameInfo(gameTile))
        activity.dualScreenManager.autoSwapForGameLaunch()

        // The ROM lookup runs on the IO dispatcher. If no ROM is found, the launch still goes
        // ahead, with null for the player id and the file name.
        val fullRom = withContext(Dispatchers.IO) {
            activity.romRepository.getRomById(gameTile.id, platformId)
        }
        val result = activity.launchGameUseCase(
            romUri, platformId, gameTile.id, displayId,
            fullRom?.customPlayerUniqueId,
            fullRom?.fileName
        )
        // On failure, the game-active flag and the music pause set before the launch are reversed,
        // so the home screen returns to its idle state.
        if (result is EmulatorLauncher.LaunchResult.Failure) {
            activity.dualScreenManager.setGameActive(false)
            activity.backgroundMusicManager.resumeIfNeeded()
            activity.homeViewModel.notifyLaunchFailed()
            owner.showToast(result.reason, true)
        }
    }
}
