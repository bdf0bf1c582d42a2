/*
 * Turns each InputResult into one side effect plus a HandleResult for the caller. Some results go
 * through InputResultCallbacks, which reach screen-level state. Settings, virtual-screen,
 * dual-screen, app-drawer and game-options actions go straight to HomeActions, and some of them
 * play a SoundManager cue first. Every branch except NotConsumed reports Consumed, so only
 * NotConsumed lets the caller continue with its own game navigation.
 */
package com.obnelia.launcher.ui.home.input

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.HomeActions

/**
 * Handles InputResult by calling the appropriate callbacks and returning a HandleResult.
 */
class InputResultHandler(
    private val soundManager: SoundManager,
    private val actions: HomeActions
) {
    /**
     * Only the OpenGameOptions branch uses activeIndex, to look up the tile whose options are
     * opened.
     */
    fun handle(
        result: InputResult,
        callbacks: InputResultCallbacks,
        activeIndex: Int
    ): HandleResult {
        when (result) {
            InputResult.Consumed -> return HandleResult.Consumed
            InputResult.NotConsumed -> return HandleResult.FallThroughToGameNav

            InputResult.L1Released -> {
                callbacks.releaseL1()
                return HandleResult.Consumed
            }
            InputResult.R1Released -> {
                callbacks.releaseR1()
                return HandleResult.Consumed
            }

            is InputResult.NavigatePlatformPrevious -> {
                // The result's flags are passed on unchanged, so the callback decides whether to
                // play a sound and refresh the L1 visual.
                callbacks.navigateToPreviousPlatform(result.playSound, result.updateL1Visual)
                return HandleResult.Consumed
            }
            is InputResult.NavigatePlatformNext -> {
                callbacks.navigateToNextPlatform(result.playSound, result.updateR1Visual)
                return HandleResult.Consumed
            }
            InputResult.EnterPlatform -> {
                callbacks.enterPlatform()
                return HandleResult.Consumed
            }
            InputResult.ExitToPlatformBrowser -> {
                callbacks.exitToPlatformBrowser()
                return HandleResult.Consumed
            }

            InputResult.OpenSettings -> {
                // Plays the settings cue before opening settings, while ToggleVirtualSecondary and
                // SwapScreens below play no sound in this handler.
                soundManager.playSettingsSound()
                actions.navigation.onOpenSettings()
                return HandleResult.Consumed
            }
            InputResult.ToggleVirtualSecondary -> {
                actions.navigation.onToggleVirtualSecondary()
                return HandleResult.Consumed
            }
            InputResult.SwapScreens -> {
                actions.dualScreen.onSwapScreens()
                return HandleResult.Consumed
            }

            InputResult.OpenAppDrawer -> {
                soundManager.playSelectionSound()
                actions.appDrawer.onOpenAppDrawer()
                return HandleResult.Consumed
            }
            InputResult.CloseAppDrawer -> {
                soundManager.playBackSound()
                actions.appDrawer.onCloseAppDrawer()
                return HandleResult.Consumed
            }

            InputResult.DismissGameOptions -> {
                actions.game.onDismissGameOptions()
                return HandleResult.Consumed
            }
            InputResult.OpenGameOptions -> {
                // If getGameAtIndex(activeIndex) returns null, no options open, yet the input
                // still counts as Consumed and does not fall through.
                val currentGame = callbacks.getGameAtIndex(activeIndex)
                if (currentGame != null) {
                    // The card bounds may be null and are passed as they are to onGameLongPress.
                    val rect = callbacks.getActiveCardBounds()
                    actions.game.onGameLongPress(currentGame, rect)
                }
                return HandleResult.Consumed
            }

            InputResult.OpenPlatformOptions -> {
                callbacks.openPlatformOptions()
                return HandleResult.Consumed
            }
            InputResult.OpenSearch -> {
                // Search plays the selection cue here, while platform options, random game and
                // last-played launches play no sound in this handler.
                soundManager.playSelectionSound()
                callbacks.openSearch()
                return HandleResult.Consumed
            }
            InputResult.TriggerRandomGame -> {
                callbacks.triggerRandomGame()
                return HandleResult.Consumed
            }
            InputResult.LaunchLastPlayed -> {
                callbacks.launchLastPlayed()
                return HandleResult.Consumed
            }
        }
    }
}
