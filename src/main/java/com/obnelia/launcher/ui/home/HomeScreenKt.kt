/*
 * Holds the home screen's Compose state helpers: thin accessors for single MutableState holders, a
 * component-callback registration tied to a DisposableEffect, and handlers for leaving a
 * collection, resetting chord input, opening the roulette and changing the selected platform. The
 * selection update runs in a fixed order: PlatformSelectionHelper computes the target, a
 * navigation event may be reported, HomeScreenState applies the result, and then a platform change
 * may be announced. HomeScreenState, the transition state objects and the MutableState flags
 * belong to the caller, and these functions only read and mutate them.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.PlatformNavigation
import com.obnelia.launcher.managers.PlatformNavigationDirection
import com.obnelia.launcher.ui.home.random.RandomGameRouletteState

// Small state readers and writers used by the home screen, the trim-callback
// registration, the collection exit handlers, and platform selection handling.

private fun readBoolState20(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean {
    return state.value
}

/**
 * Assigning to a MutableState value schedules recomposition of every composable that read it, so
 * each writer here is an observable state change, not a plain field store.
 */
private fun writeBoolState21(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readRectState23(
    state: androidx.compose.runtime.MutableState<Rect?>
): Rect? = state.value

private fun readFloatFnState26(
    state: androidx.compose.runtime.MutableState<(() -> Float)?>
): (() -> Float)? = state.value

private fun readIntState29(
    state: androidx.compose.runtime.MutableState<Int?>
): Int? = state.value

/**
 * Meant to be called as the body of a DisposableEffect. It registers the callbacks and returns the
 * onDispose result that unregisters them, so the Context stops holding the cache once the effect
 * leaves composition or restarts.
 */
private fun registerTrimCallbacks(
    context: Context,
    cache: OverlayPainterCache,
    scope: androidx.compose.runtime.DisposableEffectScope
): androidx.compose.runtime.DisposableEffectResult {
    // A single instance is captured so the object passed to unregisterComponentCallbacks is the
    // same one that was registered.
    val callbacks = HomeScreenTrimCallbacks(cache)
    context.registerComponentCallbacks(callbacks)
    return scope.onDispose {
        context.unregisterComponentCallbacks(callbacks)
    }
}

/**
 * Reads through MutableIntState.intValue, which gives a primitive Int without boxing.
 */
private fun readIntStateValue65(
    state: androidx.compose.runtime.MutableIntState
): Int = state.intValue

private fun readRectState68(
    state: androidx.compose.runtime.MutableState<Rect?>
): Rect? = state.value

private fun readBoolState84(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState85(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState87(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState88(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState90(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState91(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState93(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState94(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState100(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState101(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState103(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState104(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState111(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState112(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

/**
 * Starts an animated exit. The restore flag is set to true first, so it already holds when the
 * preparation action and the exit transition begin.
 */
fun exitCollectionAnimated(
    actions: HomeActions,
    collectionTransitionState: CollectionTransitionState,
    restoreHubOnCollectionExit: MutableState<Boolean>
) {
    restoreHubOnCollectionExit.value = true
    actions.onPrepareExitCollection()
    collectionTransitionState.startExiting()
}

/**
 * Leaves the collection at once with the restore flag cleared. Any enter or exit transition still
 * running is driven straight to its completion callback, so the transition state is not left
 * mid-animation.
 */
fun exitCollectionImmediate(
    actions: HomeActions,
    collectionTransitionState: CollectionTransitionState,
    restoreHubOnCollectionExit: MutableState<Boolean>
) {
    restoreHubOnCollectionExit.value = false
    actions.onExitCollection()
    // The two checks are independent. If both flags are set, the enter completion runs before the
    // exit completion.
    if (collectionTransitionState.isEntering) {
        collectionTransitionState.onEnterComplete()
    }
    if (collectionTransitionState.isExiting) {
        collectionTransitionState.onExitComplete()
    }
}

/**
 * Opens the roulette for the platform at the browser index, taking its game count from the map.
 */
private fun openRouletteGame(
    platforms: List<PlatformWithDetails>,
    browserDisplayIndex: Int,
    randomGameRouletteState: RandomGameRouletteState,
    collectionGameCounts: Map<String, Int>
) {
    // An out-of-range index or a missing platform id returns without opening anything. For
    // example, index 5 with three platforms does nothing.
    val platformId = platforms.getOrNull(browserDisplayIndex)?.platform?.id ?: return
    // A platform absent from collectionGameCounts is opened with a count of 0.
    randomGameRouletteState.open(
        platformId = platformId,
        gameCount = collectionGameCounts[platformId] ?: 0
    )
}

private fun readBoolState129(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState130(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState137(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState138(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState140(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState141(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState143(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState144(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

// Clears pending shoulder/chord input once, then arms the cooldown.
private fun applyChordReset(
    state: HomeScreenState,
    chordCooldownActive: MutableState<Boolean>,
    pendingSearchChord: MutableState<Boolean>,
    pendingL3Open: MutableState<Boolean>,
    suppressL1UpUntilL3Reopen: MutableState<Boolean>,
    resetSuppression: Boolean
) {
    // While the cooldown flag is already true the call is a no-op, so a repeated reset cannot
    // overwrite suppressL1UpUntilL3Reopen with a different resetSuppression.
    if (!chordCooldownActive.value) {
        state.isL1Pressed = false
        state.isR1Pressed = false
        pendingSearchChord.value = false
        state.searchChordDeferral.reset()
        pendingL3Open.value = false
        // The suppression flag takes the caller's value rather than always being cleared.
        suppressL1UpUntilL3Reopen.value = resetSuppression
        // The cooldown is armed last, after every pending chord flag has been cleared.
        chordCooldownActive.value = true
    }
}

private fun readBoolState151(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState152(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readBoolState154(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState155(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun readRectState157(
    state: androidx.compose.runtime.MutableState<Rect?>
): Rect? = state.value

private fun readCardFrameState160(
    state: androidx.compose.runtime.MutableState<PlatformCardFrameSnapshot?>
): PlatformCardFrameSnapshot? = state.value

private fun readStringState179(
    state: androidx.compose.runtime.MutableState<String?>
): String? = state.value

private fun readBoolState182(
    state: androidx.compose.runtime.MutableState<Boolean>
): Boolean = state.value

private fun writeBoolState183(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

/**
 * Applies a requested platform index. It optionally reports a navigation event, updates
 * HomeScreenState with sound and focus behaviour chosen by the flags, and announces the change
 * when the level or settings require it.
 */
internal fun updatePlatformSelection(
    platforms: List<PlatformWithDetails>,
    state: HomeScreenState,
    level: BrowsingLevel,
    actions: HomeActions,
    settingsState: SettingsUiState,
    soundManager: SoundManager,
    initialFocusRequester: FocusRequester,
    index: Int,
    instant: Boolean = false,
    fromLaunch: Boolean = false,
    updateBrowser: Boolean = false,
    notifyChange: Boolean = false,
    requestFocus: Boolean = true,
    direction: PlatformNavigationDirection = PlatformNavigationDirection.None
) {
    // The helper receives the target together with the current browser index, active index and
    // active id. The returned normalizedIndex, platformId and isSameSelection drive every branch
    // below.
    val result = PlatformSelectionHelper.calculateSelection(
        targetIndex = index,
        platforms = platforms,
        currentBrowserIndex = state.browserDisplayIndex,
        currentPlatformIndex = state.activePlatformIndex,
        currentPlatformId = state.activePlatformId
    )

    // The source id is read here, before the state update below, from the platform currently shown
    // by the browser.
    val fromId = platforms.getOrNull(state.browserDisplayIndex)?.platform?.id
    val toId = result.platformId
    // A navigation event is sent only at the Platforms level, only when the selection really
    // changes, and only when both ids are known. A stale browser index therefore yields no event.
    if (
        level == BrowsingLevel.Platforms &&
        !result.isSameSelection &&
        fromId != null &&
        toId != null
    ) {
        actions.platform.onPlatformNavigation(
            PlatformNavigation(
                fromPlatformId = fromId,
                toPlatformId = toId,
                direction = platformSelectionDirection(
                    from = state.browserDisplayIndex,
                    to = result.normalizedIndex,
                    count = platforms.size,
                    viewMode = settingsState.platformBrowserViewMode,
                    gridConfig = settingsState.platformBrowserGridConfig,
                    requested = direction
                )
            )
        )
    }

    // A sound plays only when updateBrowser is true. When requestFocus is false, an empty lambda
    // is passed so no focus request happens.
    state.updatePlatformSelection(
        result = result,
        soundManager = soundManager,
        playSound = updateBrowser,
        requestFocus = if (requestFocus) {
            { initialFocusRequester.requestFocus() }
        } else {
            {}
        }
    )

    // onPlatformChanged fires for a real change when the platform browser is disabled or the user
    // is at the Games level. For example, with the browser enabled at the Platforms level, only
    // the navigation event above is reported.
    if ((!settingsState.enablePlatformBrowser || level == BrowsingLevel.Games) && !result.isSameSelection) {
        result.platformId?.let { platformId ->
            actions.onPlatformChanged(platformId)
        }
    }
}

/**
 * Swiping between platforms is allowed only at the Games level with more than one platform and
 * focus not blocked. It is also refused while a launch animation is busy or a platform or
 * collection transition is entering or exiting. With a single platform the result is always false.
 */
internal fun canHandleGamePlatformSwipe(
    focusBlocked: Boolean,
    browsingLevel: BrowsingLevel,
    platforms: List<PlatformWithDetails>,
    launchAnimationState: LaunchAnimationState,
    platformTransitionState: PlatformTransitionState,
    collectionTransitionState: CollectionTransitionState
): Boolean {
    if (focusBlocked || browsingLevel != BrowsingLevel.Games || platforms.size <= 1) return false
    return !launchAnimationState.isBusy &&
        !platformTransitionState.isEntering &&
        !platformTransitionState.isExiting &&
        !collectionTransitionState.isEntering &&
        !collectionTransitionState.isExiting
}
