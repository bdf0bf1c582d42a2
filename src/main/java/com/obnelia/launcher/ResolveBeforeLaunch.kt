package com.obnelia.launcher

import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.domain.usecase.ResolveDisplayPreferenceUseCase
import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the display to launch a game on. If the user has to be prompted, stores a
 * pending display choice with the platform's display name on the ViewModel.
 * Otherwise confirms the launch immediately on the resolved display.
 */
class ResolveBeforeLaunch(
    private val activity: MainActivity,
    private val gameTile: GameTile,
    private val bounds: Rect?
) {
    suspend operator fun invoke() {
        // The callers only pass tiles that have a platform id.
        val platformId = gameTile.platformId ?: return
        // When the activity has no attached display, display 0 is treated as the current one.
        val currentDisplayId = activity.display?.displayId ?: 0
        val result = withContext(Dispatchers.IO) {
            activity.resolveDisplayPreferenceUseCase(gameTile.id, platformId, currentDisplayId)
        }
        when (result) {
            is ResolveDisplayPreferenceUseCase.ResolveResult.NeedsPrompt -> {
                val platformName = withContext(Dispatchers.IO) {
                    // Falls back to the raw platform id when no display name is found.
                    activity.platformRepository.getPlatformById(platformId)?.displayName
                        ?: platformId
                }
                // Nothing is launched here. The ViewModel keeps the tile, its bounds and the
                // current display until the user picks one.
                activity.homeViewModel.setPendingDisplayChoice(gameTile, platformName, currentDisplayId, bounds)
            }
            is ResolveDisplayPreferenceUseCase.ResolveResult.Resolved -> {
                activity.homeViewModel.setConfirmedLaunch(gameTile, bounds, result.displayId)
            }
        }
    }
}
