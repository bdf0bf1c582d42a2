/*
 * Renders the launch wall through WallViewContent and turns its tile taps into launch requests.
 * Both launch callbacks first store per-launch data in shared MutableState, either the skip-sound
 * flag or the tapped tile bounds. They then hand the tile to the resolver, and wallSlideLaunch
 * later reads and resets that data. Spin-rotation updates from the wall are also written into
 * shared state, and the hidden source game id is passed through from the animation state.
 */
package com.obnelia.launcher.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.LaunchAnimationState
import com.obnelia.launcher.ui.home.WallPlatformContentState
import com.obnelia.launcher.ui.home.WallViewContent
import com.obnelia.launcher.ui.secondary.WallWidgetState

/**
 * Launch-wall content lambda for the body scaffold's `wallContent` slot.
 * A launch request is only honoured when the shared [LaunchAnimationState]
 * is idle and no launch is already in flight.
 */
internal class WidgetsScreenWallContent(
    private val activeGame: DualScreenManager.GameInfo?,
    private val wallPlatformState: WallPlatformContentState?,
    private val launchedGame: DualScreenManager.GameInfo?,
    private val wallWidgetState: WallWidgetState,
    private val onWallOpenGameAchievements: (DualScreenManager.GameInfo) -> Unit,
    private val wallLaunchAnimState: LaunchAnimationState,
    private val isLaunchInFlight: Boolean,
    private val onWallResolveBeforeLaunch: (GameTile, Rect?) -> Unit,
    private val wallSkipNextLaunchSound: MutableState<Boolean>,
    private val wallSlideLaunchBounds: MutableState<Rect?>,
    private val wallSlideSpinRotation: MutableState<(() -> Float)?>,
) {
    /**
     * The launch callbacks below are remembered, so WallViewContent gets the same lambdas until
     * the animation state, in-flight flag or resolver changes.
     */
    @Composable
    fun invoke(
        wallActive: Boolean,
        wallBottomInset: () -> Dp,
    ) {
        WallViewContent(
            activeGame = activeGame,
            wallPlatformState = wallPlatformState,
            launchedGame = launchedGame,
            wallWidgetState = wallWidgetState,
            onOpenAchievements = onWallOpenGameAchievements,
            // Launch requests are ignored while an animation or launch is in flight.
            onPlatformGameSelected = remember(wallLaunchAnimState, isLaunchInFlight, onWallResolveBeforeLaunch) {
                { game: GameTile, skipSound: Boolean ->
                    if (!wallLaunchAnimState.isBusy && !isLaunchInFlight) {
                        // Only the path without bounds records the skip-sound choice, and it is
                        // set before resolving so it is in place when the confirmed launch is
                        // handled.
                        wallSkipNextLaunchSound.value = skipSound
                        // Null bounds rule out the slide animation, so only an intro video can
                        // still animate this launch.
                        onWallResolveBeforeLaunch(game, null)
                    }
                }
            },
            onPlatformGameBoundsChanged = remember(wallLaunchAnimState, isLaunchInFlight, onWallResolveBeforeLaunch) {
                { game: GameTile, bounds: Rect ->
                    if (!wallLaunchAnimState.isBusy && !isLaunchInFlight) {
                        // The bounds are stored for the corner-radius choice at launch time and
                        // cleared there after use.
                        wallSlideLaunchBounds.value = bounds
                        onWallResolveBeforeLaunch(game, bounds)
                    }
                }
            },
            onActiveScrollProgressChanged = remember { { wallSlideSpinRotation.value = it } },
            animatingGameId = wallLaunchAnimState.hiddenSourceGameId,
            bottomChromeInset = wallBottomInset,
        )
    }
}
