/*
 * Turns Home-screen key events into hotkey effects. Each event first brings the hotkey manager's
 * modifier state into line with what the accessibility service reports. It then goes through
 * HotkeyManager.processKeyEvent, and the HotkeyResult decides whether to start or stop volume or
 * brightness adjustment or to run a modifier's default action. A null return means no hotkey
 * matched, so the caller can fall through to other handling, while true means the event is
 * consumed. Configured modifiers the manager does not match are still consumed on press. On
 * release they become a ModifierReleased with wasHotkeyUsed false, so the modifier's default
 * action runs.
 */
package com.obnelia.launcher.ui.home.input

import android.view.KeyEvent
import android.view.ViewConfiguration

import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.HotkeyAccessibilityService
import com.obnelia.launcher.input.HotkeyAction
import com.obnelia.launcher.input.HotkeyManager
import com.obnelia.launcher.input.HotkeyResult
import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.input.SettingsToggleGuard
import com.obnelia.launcher.input.hotkeyKeyCode
import com.obnelia.launcher.ui.home.BrowsingLevel

/**
 * Processes keyboard events for hotkey handling in the Home screen.
 *
 * The hotkey system works with a modifier-centric model:
 * - Modifiers (e.g., Start): Held to enter "combo mode"
 * - Action keys: Pressed/held during combo mode
 *
 * @param event The KeyEvent to process
 * @param context The HomeHotkeyEventContext with all required dependencies
 * @return true if the event should be consumed, or null if it did not match any hotkey
 */
fun processHomeHotkeyEvent(
    event: KeyEvent,
    context: HomeHotkeyEventContext
): Boolean? {
    // Reconciliation must run before processKeyEvent, so an action key that arrives after the
    // manager lost track of a held modifier is judged against the restored modifier set.
    reconcileModifierStateWithAccessibility(event, context.hotkeyManager)

    // The matching code comes from hotkeyKeyCode(), while the raw event.keyCode is still used for
    // the reopen suppression guard and the action-key lookup.
    val keyCode = event.hotkeyKeyCode()

    // Process key event through the hotkey manager
    var result = context.hotkeyManager.processKeyEvent(keyCode, event.action)
    // NotMatched is captured before the result may be replaced below, so both modifier checks test
    // the manager's original answer.
    val notMatched = result is HotkeyResult.NotMatched

    // If this is a modifier key press, treat it as consumed so it doesn't fall through
    // to platform navigation.
    if (notMatched &&
        event.action == KeyEvent.ACTION_DOWN &&
        context.hotkeyManager.isConfiguredModifier(keyCode)
    ) {
        // Returning here skips the when below, so an unmatched modifier press never yields null
        // and never reaches other key handlers.
        return true
    }
    // An unmatched modifier release is handled as a plain modifier release.
    if (notMatched &&
        event.action == KeyEvent.ACTION_UP &&
        context.hotkeyManager.isConfiguredModifier(keyCode)
    ) {
        // If fromKeyCode gives null for a configured modifier code, result stays NotMatched and
        // the when below returns null.
        val modifier = ModifierKey.fromKeyCode(keyCode)
        if (modifier != null) {
            result = HotkeyResult.ModifierReleased(
                modifier = modifier,
                wasHotkeyUsed = false
            )
        }
    }

    when (result) {
        is HotkeyResult.ModifierPressed -> {
            // Modifier key pressed - enter segment mode, waiting for action keys
            // Consume the event so it doesn't trigger other actions
            return true
        }

        is HotkeyResult.ModifierReleased -> {
            // Modifier key released.
            // If any action was triggered (volume/brightness adjust), stop it.
            for (releasedAction in result.releasedActions) {
                // Every action that was still held when the modifier went up gets its stop call,
                // so adjustment cannot keep running after combo mode ends; OpenQuickMenu has
                // nothing to stop.
                when (releasedAction) {
                    HotkeyAction.VolumeUp,
                    HotkeyAction.VolumeDown -> context.actions.onVolumeAdjustStop()
                    HotkeyAction.BrightnessUp,
                    HotkeyAction.BrightnessDown -> context.actions.onBrightnessAdjustStop()
                    HotkeyAction.OpenQuickMenu -> {}
                }
            }
            // A ModifierReleased with wasHotkeyUsed false, such as Start pressed and released with
            // no action key, runs the modifier's default action.
            if (!result.wasHotkeyUsed) {
                // Skip the default action if the reopen suppression for this key is active.
                if (SettingsToggleGuard.consumeReopenSuppression(event.keyCode)) return true
                return handleModifierDefaultAction(event, result.modifier, context)
            }
            return true
        }

        is HotkeyResult.Triggered -> {
            // Hotkey action triggered - execute directly by type
            when (result.action) {
                HotkeyAction.VolumeUp -> {
                    // The sign gives the direction; adjustment keeps going until a Released or
                    // ModifierReleased result calls the matching stop method.
                    context.actions.onVolumeAdjustStart(1)
                }
                HotkeyAction.VolumeDown -> {
                    context.actions.onVolumeAdjustStart(-1)
                }
                HotkeyAction.BrightnessUp -> {
                    context.actions.onBrightnessAdjustStart(1)
                }
                HotkeyAction.BrightnessDown -> {
                    context.actions.onBrightnessAdjustStart(-1)
                }
                // OpenQuickMenu starts nothing here, but the event is still consumed below.
                HotkeyAction.OpenQuickMenu -> {
                }
            }
            return true
        }

        is HotkeyResult.Released -> {
            // Hotkey action released - stop continuous adjustment
            when (result.action) {
                HotkeyAction.VolumeUp,
                HotkeyAction.VolumeDown -> {
                    context.actions.onVolumeAdjustStop()
                }
                HotkeyAction.BrightnessUp,
                HotkeyAction.BrightnessDown -> {
                    context.actions.onBrightnessAdjustStop()
                }
                HotkeyAction.OpenQuickMenu -> {
                }
            }
            return true
        }

        // Null rather than false lets the caller tell "no hotkey" apart from "hotkey declined to
        // consume".
        HotkeyResult.NotMatched -> return null
    }
}

/**
 * Reads the manager's locally pressed modifiers and the service's snapshot, asks
 * decideModifierReconcile what to do, and on ResetAndReplay clears the manager and replays an
 * ACTION_DOWN for each kept service modifier so the manager's pressed set matches the service.
 */
private fun reconcileModifierStateWithAccessibility(
    event: KeyEvent,
    hotkeyManager: HotkeyManager
) {
    // Only reconcile while the accessibility service is enabled.
    val accessibilityEnabled = HotkeyAccessibilityService.isServiceEnabled.value
    if (accessibilityEnabled) {
        // Only configured modifiers are compared; other pressed keys do not affect reconciliation.
        val configuredModifiers = hotkeyManager.config.value.configuredModifiers
        val locallyPressedModifiers = configuredModifiers.filterTo(mutableSetOf()) {
            hotkeyManager.isModifierPressed(it)
        }

        // Modifiers the accessibility service currently reports as pressed.
        val servicePressedModifiers = HotkeyAccessibilityService.pressedModifiersSnapshot

        when (val decision = decideModifierReconcile(
            isActionKeyDown = event.action == KeyEvent.ACTION_DOWN &&
                ActionKey.fromKeyCode(event.keyCode) != null,
            configuredModifiers = configuredModifiers,
            localPressedModifiers = locallyPressedModifiers,
            serviceModifiers = servicePressedModifiers
        )) {
            ModifierReconcileDecision.NoChange -> Unit
            is ModifierReconcileDecision.ResetAndReplay -> {
                hotkeyManager.reset()
                decision.modifiers.forEach { modifier ->
                    hotkeyManager.processKeyEvent(modifier.keyCode, KeyEvent.ACTION_DOWN)
                }
            }
        }
    }
}

/**
 * A pure decision that acts only on an action-key down while some configured modifier is locally
 * pressed. Example: configured {Start, Select}, local {Start, Select}, service {Start}:
 * containsAll fails, so it returns ResetAndReplay({Start}). With service {Start, Select, Home} it
 * returns NoChange, since extra service modifiers are allowed. With an empty service set it
 * returns ResetAndReplay of an empty set, which only clears local state.
 */
internal fun decideModifierReconcile(
    isActionKeyDown: Boolean,
    configuredModifiers: Set<ModifierKey>,
    localPressedModifiers: Set<ModifierKey>,
    serviceModifiers: Set<ModifierKey>
): ModifierReconcileDecision {
    if (!isActionKeyDown) return ModifierReconcileDecision.NoChange
    if (configuredModifiers.isEmpty()) return ModifierReconcileDecision.NoChange
    if (localPressedModifiers.isEmpty()) return ModifierReconcileDecision.NoChange
    if (serviceModifiers.containsAll(localPressedModifiers)) {
        return ModifierReconcileDecision.NoChange
    }

    // None and unconfigured modifiers are dropped, so the replay sends only codes the manager
    // treats as modifiers.
    val reconciledModifiers = serviceModifiers
        .filterTo(mutableSetOf()) { it != ModifierKey.None && it in configuredModifiers }

    return ModifierReconcileDecision.ResetAndReplay(reconciledModifiers)
}

/**
 * Handle the default action when a modifier key is released without any action key being pressed.
 *
 * Opens the matching panel directly (calls callbacks). The return value tells
 * whether the release event is consumed.
 */
private fun handleModifierDefaultAction(
    event: KeyEvent,
    modifier: ModifierKey,
    context: HomeHotkeyEventContext
): Boolean {
    // The binding state is computed once and used by both the Start and Select resolutions.
    val buttonState = context.settingsState.toLauncherButtonBindingState()

    when (modifier) {
        ModifierKey.Start -> {
            // Only the Input variant of the deferred action is dispatched, through
            // inputResultHandler with the current activeIndex; any other variant does nothing
            // here, yet the release is still judged by shouldConsumeUnusedModifierRelease.
            val deferredAction = resolveDeferredModifierDefaultAction(
                modifier = modifier,
                isAppDrawerVisible = context.state.showAppDrawer,
                hasGameOptionsOverlay = context.hasGameOptionsOverlay,
                browsingContext = context.browsingContext,
                launcherBindings = buttonState
            )
            if (deferredAction is DeferredModifierDefaultAction.Input) {
                context.inputResultHandler.handle(
                    result = deferredAction.result,
                    callbacks = context.inputCallbacks,
                    activeIndex = context.activeIndex
                )
            }
            return shouldConsumeUnusedModifierRelease(modifier)
        }

        ModifierKey.Select -> {
            // The size check stops an index past the end of userCollections from being used for
            // the lookup.
            if (context.isInCollectionsList &&
                context.activeCollectionIndex < context.userCollections.size
            ) {
                context.soundManager.playSelectionSound()
                context.actions.onOpenCollectionEditor(
                    context.userCollections[context.activeCollectionIndex]
                )
                return shouldConsumeUnusedModifierRelease(modifier)
            }

            // The hold time runs from key down to this release. Example: with a 400 ms timeout, a
            // 500 ms hold counts as a long press.
            val isLongPress = event.eventTime - event.downTime >=
                ViewConfiguration.getLongPressTimeout()
            // The game view selector is checked first, so it wins when both selectors are allowed.
            if (isLongPress && context.canTriggerGameViewSelectorWithSelect) {
                context.soundManager.playSelectionSound()
                context.openGameViewSelector()
                return shouldConsumeUnusedModifierRelease(modifier)
            }
            if (isLongPress && context.canTriggerPlatformViewSelectorWithSelect) {
                context.soundManager.playSelectionSound()
                context.openPlatformViewSelector()
                return shouldConsumeUnusedModifierRelease(modifier)
            }

            val deferredAction = resolveDeferredModifierDefaultAction(
                modifier = modifier,
                isAppDrawerVisible = context.state.showAppDrawer,
                hasGameOptionsOverlay = context.hasGameOptionsOverlay,
                browsingContext = context.browsingContext,
                launcherBindings = buttonState
            )
            if (deferredAction is DeferredModifierDefaultAction.Input) {
                context.inputResultHandler.handle(
                    result = deferredAction.result,
                    callbacks = context.inputCallbacks,
                    activeIndex = context.activeIndex
                )
            }
            return shouldConsumeUnusedModifierRelease(modifier)
        }

        ModifierKey.Back -> {
            // Only the first matching branch runs, which sets the order: closing flip, game
            // options, app drawer, collection view, then leaving the games level. When none match,
            // nothing happens, but the return value is still computed.
            when {
                context.gameOptionsFlipState.isActive -> {
                    // The isClosing check keeps a second release from restarting a close that is
                    // already running.
                    if (!context.gameOptionsFlipState.isClosing()) {
                        context.gameOptionsFlipState.startClosing()
                    }
                }
                context.gameOptionsState != null -> {
                    context.actions.onDismissGameOptions()
                }
                context.state.showAppDrawer -> {
                    context.soundManager.playBackSound()
                    context.actions.onCloseAppDrawer()
                }
                context.isInsideCollectionView -> {
                    // During the exit animation, further releases neither restart the exit nor
                    // replay the sound.
                    if (!context.collectionTransition.isExiting) {
                        context.exitCollectionAnimated()
                        context.soundManager.playBackSound()
                    }
                }
                context.settingsState.enablePlatformBrowser &&
                    context.browsingLevel == BrowsingLevel.Games -> {
                    // The platform transition is started before the exit callback and sound.
                    context.platformTransition.startExiting()
                    context.actions.platform.onExitToPlatforms()
                    context.soundManager.playPlatformExitSound()
                }
            }
            return shouldConsumeUnusedModifierRelease(modifier)
        }

        // Home and None have no default action; only the consume decision applies.
        ModifierKey.Home,
        ModifierKey.None -> return shouldConsumeUnusedModifierRelease(modifier)
    }
}
