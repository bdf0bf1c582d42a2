/*
 * Maps Home-screen key events that bypass the hotkey system to InputResult values, testing rules
 * in a fixed priority order and returning at the first match. The order runs through settings
 * open, the Start binding, shoulder releases, shoulder suppression for held hotkeys, the game
 * options overlay, the virtual screen, settings, the app drawer, search, Select, platform short
 * actions, random spin, and finally platform navigation. Because of this order, the earlier rule
 * wins when bindings share a key code. Most actions fire only when repeatCount is 0 and return
 * Consumed on auto-repeat, so a held button acts once without passing to other handlers.
 * shouldSuppressShoulderForHeldHotkey merges local and accessibility-reported modifier state.
 */
package com.obnelia.launcher.ui.home.input

import android.view.KeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.obnelia.launcher.input.HotkeyAccessibilityService
import com.obnelia.launcher.input.HotkeyConfig
import com.obnelia.launcher.input.HotkeyManager
import com.obnelia.launcher.input.ModifierKey

/**
 * Handles global and platform navigation shortcuts for the Home screen.
 */
class HomeInputHandler(
    private val hotkeyManager: HotkeyManager
) {
    /**
     * Handle hardcoded key events outside of the hotkey system.
     */
    fun handleKeyEvent(
        keyEvent: ComposeKeyEvent,
        state: InputState
    ): InputResult {
        // The underlying Android KeyEvent supplies keyCode and repeatCount, which the Compose
        // event wrapper does not expose directly.
        val event = keyEvent.nativeKeyEvent
        // Settings screen is open; defer all input handling to SettingsScreen.
        if (state.isSettingsOpen) return InputResult.Consumed
        // Start is only handled here when bound to a launcher action; otherwise it is consumed.
        if (event.keyCode == KeyEvent.KEYCODE_BUTTON_START &&
            !isStartBoundToLauncherAction(state)
        ) {
            return InputResult.Consumed
        }

        // On key-up only the platform navigation buttons report a release, as L1Released or
        // R1Released; every other key-up is left unconsumed. If both codes are equal, the left one
        // wins.
        if (keyEvent.type == KeyEventType.KeyUp) {
            when (event.keyCode) {
                state.platformNavigationButtons.leftKeyCode -> return InputResult.L1Released
                state.platformNavigationButtons.rightKeyCode -> return InputResult.R1Released
            }
            return InputResult.NotConsumed
        }

        // Any event type other than down or up is passed through.
        if (keyEvent.type != KeyEventType.KeyDown) return InputResult.NotConsumed

        // Consume shoulder presses while a hotkey modifier is held.
        val hotkeyConfig = hotkeyManager.config.value
        // Local and service modifier state are both passed, so a modifier the manager missed but
        // the service saw still suppresses the shoulder press.
        val suppressForModifier = shouldSuppressShoulderForHeldHotkey(
            keyCode = event.keyCode,
            config = hotkeyConfig,
            configuredModifiers = hotkeyConfig.configuredModifiers,
            localPressedModifiers = hotkeyConfig.configuredModifiers
                .filterTo(mutableSetOf()) { hotkeyManager.isModifierPressed(it) },
            serviceModifiers = HotkeyAccessibilityService.pressedModifiersSnapshot
        )
        if (suppressForModifier) {
            return InputResult.Consumed
        }

        // While the overlay shows, only B and Back act, closing it on the first press. Every other
        // key returns NotConsumed here, so none of the later bindings can fire behind the overlay.
        if (state.hasGameOptionsOverlay) {
            return when (event.keyCode) {
                KeyEvent.KEYCODE_BUTTON_B,
                KeyEvent.KEYCODE_BACK -> {
                    if (event.repeatCount == 0) {
                        InputResult.DismissGameOptions
                    } else {
                        InputResult.Consumed
                    }
                }
                else -> InputResult.NotConsumed
            }
        }

        // Virtual screen toggle
        val virtualScreenBinding = state.openVirtualScreenBinding
        // The virtual screen binding is ignored while the app drawer is visible; the drawer block
        // below consumes it instead.
        if (virtualScreenBinding != null &&
            event.keyCode == virtualScreenBinding.keyCode &&
            !state.isAppDrawerVisible
        ) {
            // Example: a secondary display connected with dual screen enabled gives SwapScreens.
            // Connected without dual screen, or not connected at all, gives
            // ToggleVirtualSecondary. Repeats are consumed in every case.
            if (state.isSecondaryDisplayConnected) {
                if (state.isDualScreenEnabled) {
                    return if (event.repeatCount == 0) InputResult.SwapScreens else InputResult.Consumed
                }
                return if (event.repeatCount == 0) InputResult.ToggleVirtualSecondary else InputResult.Consumed
            }
            if (event.repeatCount == 0) {
                return InputResult.ToggleVirtualSecondary
            }
            return InputResult.Consumed
        }

        // Open settings menu
        if (event.keyCode == state.openSettingsBinding.keyCode && !state.isAppDrawerVisible) {
            if (event.repeatCount == 0) {
                return InputResult.OpenSettings
            }
            return InputResult.Consumed
        }

        // With the drawer open, B, Back and the drawer binding close it. The settings, virtual
        // screen and search bindings are swallowed so they cannot act behind the drawer, and all
        // other keys pass through. A null drawer binding never equals a real key code.
        if (state.isAppDrawerVisible) {
            return when (event.keyCode) {
                KeyEvent.KEYCODE_BUTTON_B,
                KeyEvent.KEYCODE_BACK,
                state.openAppDrawerBinding?.keyCode -> {
                    if (event.repeatCount == 0) {
                        InputResult.CloseAppDrawer
                    } else {
                        InputResult.Consumed
                    }
                }
                else -> if (
                    event.keyCode == state.openSettingsBinding.keyCode ||
                    event.keyCode == state.openVirtualScreenBinding?.keyCode ||
                    event.keyCode == state.openSearchBinding?.keyCode
                ) {
                    InputResult.Consumed
                } else {
                    InputResult.NotConsumed
                }
            }
        }

        // This check comes after the drawer-visible block, so the same binding opens the drawer
        // here and closes it there.
        val appDrawerBinding = state.openAppDrawerBinding
        if (appDrawerBinding != null && event.keyCode == appDrawerBinding.keyCode) {
            if (event.repeatCount == 0) {
                return InputResult.OpenAppDrawer
            }
            return InputResult.Consumed
        }

        val openSearchBinding = state.openSearchBinding
        if (openSearchBinding != null && event.keyCode == openSearchBinding.keyCode) {
            if (event.repeatCount == 0) {
                return InputResult.OpenSearch
            }
            return InputResult.Consumed
        }

        // Select opens the context options for the current view.
        if (event.keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            if (event.repeatCount == 0) {
                // The when covers all four browsing contexts, so every first Select press opens
                // one options screen.
                return when (state.browsingContext) {
                    BrowsingContext.GAMES_VIEW,
                    BrowsingContext.GAMES_VIEW_NO_BROWSER -> InputResult.OpenGameOptions
                    BrowsingContext.PLATFORM_BROWSER,
                    BrowsingContext.PLATFORM_BROWSER_GRID -> InputResult.OpenPlatformOptions
                }
            }
            return InputResult.Consumed
        }

        // Random and last-played shortcuts apply only in the two platform browser contexts and
        // only on a first press outside a random spin; if their extra conditions fail, the key
        // falls through to later checks.
        val showsPlatformShortActions =
            state.browsingContext == BrowsingContext.PLATFORM_BROWSER ||
                state.browsingContext == BrowsingContext.PLATFORM_BROWSER_GRID
        if (showsPlatformShortActions &&
            event.repeatCount == 0 &&
            !state.isRandomSpinActive
        ) {
            // The opposite pair's left code gives a random game when that button is shown. Its
            // right code launches the last played game, but only in the list browser, not the
            // grid.
            val oppositeButtons = state.platformNavigationButtons.opposite
            when (event.keyCode) {
                oppositeButtons.leftKeyCode -> if (state.showRandomButton) {
                    return InputResult.TriggerRandomGame
                }
                oppositeButtons.rightKeyCode -> if (
                    state.browsingContext == BrowsingContext.PLATFORM_BROWSER &&
                    state.showLastPlayed
                ) {
                    return InputResult.LaunchLastPlayed
                }
            }
        }
        // During a random spin in the list browser, shoulder and D-pad left/right are consumed
        // here, so platform navigation below cannot run.
        if (state.isRandomSpinActive &&
            state.browsingContext == BrowsingContext.PLATFORM_BROWSER
        ) {
            when (event.keyCode) {
                state.platformNavigationButtons.leftKeyCode,
                state.platformNavigationButtons.rightKeyCode,
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    return InputResult.Consumed
                }
            }
        }

        // Without platforms there is nothing to navigate, so remaining keys pass through.
        return if (state.hasPlatforms) {
            handlePlatformNavigation(event, state)
        } else {
            InputResult.NotConsumed
        }
    }

    private fun isStartBoundToLauncherAction(state: InputState): Boolean {
        return resolveLauncherButtonAction(
            keyCode = KeyEvent.KEYCODE_BUTTON_START,
            bindings = state.toLauncherButtonBindingState(),
            isAppDrawerVisible = false
        ) != null
    }

    /**
     * The navigation shoulders move between platforms in every context, playing a sound only on
     * the first press while auto-repeat keeps moving silently. D-pad left and right navigate only
     * in the list browser.
     */
    private fun handlePlatformNavigation(
        event: KeyEvent,
        state: InputState
    ): InputResult {
        val buttons = state.platformNavigationButtons
        return when (event.keyCode) {
            buttons.leftKeyCode -> {
                InputResult.NavigatePlatformPrevious(
                    updateL1Visual = true,
                    playSound = event.repeatCount == 0
                )
            }

            buttons.rightKeyCode -> {
                InputResult.NavigatePlatformNext(
                    updateR1Visual = true,
                    playSound = event.repeatCount == 0
                )
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (state.browsingContext == BrowsingContext.PLATFORM_BROWSER) {
                    InputResult.NavigatePlatformPrevious(
                        playSound = false
                    )
                } else {
                    InputResult.NotConsumed
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (state.browsingContext == BrowsingContext.PLATFORM_BROWSER) {
                    InputResult.NavigatePlatformNext(
                        playSound = false
                    )
                } else {
                    InputResult.NotConsumed
                }
            }

            // A and D-pad center enter the focused platform in both browser contexts, once per
            // press.
            KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                if ((state.browsingContext == BrowsingContext.PLATFORM_BROWSER ||
                        state.browsingContext == BrowsingContext.PLATFORM_BROWSER_GRID) &&
                    event.repeatCount == 0
                ) {
                    InputResult.EnterPlatform
                } else {
                    InputResult.NotConsumed
                }
            }

            // B is always consumed here and exits only from GAMES_VIEW. Back, by contrast, passes
            // through when it does not exit, so other handlers still receive it.
            KeyEvent.KEYCODE_BUTTON_B -> {
                if (event.repeatCount == 0) {
                    if (state.browsingContext == BrowsingContext.GAMES_VIEW) {
                        InputResult.ExitToPlatformBrowser
                    } else {
                        InputResult.Consumed
                    }
                } else {
                    InputResult.Consumed
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                when {
                    state.browsingContext == BrowsingContext.GAMES_VIEW &&
                        event.repeatCount == 0 -> {
                        InputResult.ExitToPlatformBrowser
                    }
                    else -> InputResult.NotConsumed
                }
            }

            else -> InputResult.NotConsumed
        }
    }

}

/**
 * Merges local and service-reported modifiers, keeping only configured ones other than None, and
 * returns true if any enabled binding pairs an active modifier with this key. Example: the service
 * reports Start held and a binding pairs Start with an action key whose keyCode is the pressed
 * code, so the result is true and the press is consumed instead of switching platform. With no
 * active modifier it returns false at once.
 */
internal fun shouldSuppressShoulderForHeldHotkey(
    keyCode: Int,
    config: HotkeyConfig,
    configuredModifiers: Set<ModifierKey>,
    localPressedModifiers: Set<ModifierKey>,
    serviceModifiers: Set<ModifierKey>
): Boolean {
    val activeModifiers = (localPressedModifiers + serviceModifiers)
        .filterTo(mutableSetOf()) { it != ModifierKey.None && it in configuredModifiers }
    if (activeModifiers.isEmpty()) return false

    return config.allEnabledBindings.any { binding ->
        binding.modifier in activeModifiers &&
            binding.actionKey.keyCode == keyCode
    }
}
