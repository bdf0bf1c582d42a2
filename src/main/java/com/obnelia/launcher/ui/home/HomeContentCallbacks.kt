/*
 * Turns home-screen state, settings, transition states and lambdas from the host into the
 * ContentCallbacks interface. Each UI event either calls a shared helper (updatePlatformSelection,
 * the reorder helpers, handleGamePlatformSwipe, exitCollectionAnimated) or writes into a
 * MutableState that the host owns. Plain values such as inputLocked, level, selectedPlatformIndex
 * and currentPlatformId are captured when the instance is built, so every callback sees those
 * values as they were at that moment. Most input callbacks do nothing while input is locked or a
 * platform or collection transition is running.
 */
package com.obnelia.launcher.ui.home

import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.PlatformNavigationDirection
import com.obnelia.launcher.ui.home.reorder.PlatformGridReorderHandle

/**
 * Constructor parameters are not stored as properties; they live only in the closures of the
 * callbacks below. The MutableState and MutableIntState holders are the only way these callbacks
 * report back to the host.
 */
internal class HomeContentCallbacks(
    state: HomeScreenState,
    settingsState: SettingsUiState,
    inputLocked: Boolean,
    platforms: List<PlatformWithDetails>,
    level: BrowsingLevel,
    actions: HomeActions,
    soundManager: SoundManager,
    focusRequester: FocusRequester,
    launchAnimationState: LaunchAnimationState,
    platformTransition: PlatformTransitionState,
    collectionTransition: CollectionTransitionState,
    onBrowsingLevelChanged: (BrowsingLevel) -> Unit,
    selectedPlatformIndex: Int,
    platformCardBounds: MutableState<Rect?>,
    platformCardFrame: MutableState<PlatformCardFrameSnapshot?>,
    platformOptionsVisible: MutableState<Boolean>,
    view: View,
    launchGame: (GameTile, Boolean) -> Unit,
    startLaunchAnimation: (GameTile, Rect) -> Unit,
    lastPlayedBounds: MutableState<Rect?>,
    lastPlayedSpinRotation: MutableState<(() -> Float)?>,
    currentPlatformId: String,
    collectionVisible: MutableState<Boolean>,
    collections: List<com.obnelia.launcher.data.entities.UserCollection>,
    activeCollectionIndex: MutableIntState,
    activeCollectionBounds: MutableState<Rect?>,
    randomGameLaunching: MutableState<Boolean>,
) : ContentCallbacks {

    /**
     * Has no inputLocked check, so focus still updates the active index while other input is
     * blocked.
     */
    override val onGameFocused: (Int) -> Unit = { index ->
        state.updateActiveIndex(index)
    }

    /**
     * Uses the default direction of updatePlatformSelection, unlike onPlatformSelected, which
     * passes the navigation direction.
     */
    override val onPlatformDisplayIndexChanged: (Int) -> Unit = { index ->
        if (!inputLocked) {
            updatePlatformSelection(
                platforms = platforms,
                state = state,
                level = level,
                actions = actions,
                settingsState = settingsState,
                soundManager = soundManager,
                initialFocusRequester = focusRequester,
                index = index,
            )
        }
    }

    override val onPlatformSelected: (Int, PlatformNavigationDirection) -> Unit = { index, direction ->
        if (!inputLocked) {
            updatePlatformSelection(
                platforms = platforms,
                state = state,
                level = level,
                actions = actions,
                settingsState = settingsState,
                soundManager = soundManager,
                initialFocusRequester = focusRequester,
                index = index,
                direction = direction,
            )
        }
    }

    /**
     * The guard here covers launch animation, reorder mode and every platform or collection
     * transition, but not inputLocked. Entering a platform is refused while any of these is
     * active.
     */
    override val onEnterPlatform: (Int) -> Unit = { index ->
        if (
            !launchAnimationState.isBusy &&
            !state.isPlatformReorderActive &&
            !platformTransition.isExiting &&
            !collectionTransition.isEntering &&
            !collectionTransition.isExiting
        ) {
            // The selection update runs before the range check below, so it still receives an
            // index outside the list.
            updatePlatformSelection(
                platforms = platforms,
                state = state,
                level = level,
                actions = actions,
                settingsState = settingsState,
                soundManager = soundManager,
                initialFocusRequester = focusRequester,
                index = index,
            )
            // The level switch and the platform change happen only when the index is in range and
            // the platform has a non-null id.
            platforms.getOrNull(index)?.platform?.id?.let { platformId ->
                if (!platformTransition.isEntering) {
                    soundManager.playPlatformEnterSound()
                }
                // The level moves to Games before actions learns the new platform id.
                onBrowsingLevelChanged(BrowsingLevel.Games)
                actions.onPlatformChanged(platformId)
            }
        }
    }

    /**
     * Options open only for the card that is already selected. For example, index 3 while
     * selectedPlatformIndex is 2 does nothing.
     */
    override val onOpenPlatformOptions: (Int, Rect?) -> Unit = { index, bounds ->
        if (
            !inputLocked &&
            index == selectedPlatformIndex &&
            !state.isPlatformReorderActive &&
            !platformTransition.isExiting &&
            !collectionTransition.isEntering &&
            !collectionTransition.isExiting
        ) {
            platforms.getOrNull(index)?.let { platform ->
                platformCardBounds.value = bounds
                // Drops any frame snapshot from an earlier card.
                // onActivePlatformCardFrameSnapshotChanged can supply a fresh one later.
                platformCardFrame.value = null
                platformOptionsVisible.value = true
                actions.platform.onOpenPlatformOptions(platform)
            }
        }
    }

    /**
     * isActive and isEnabled are read once, when this instance is built. onMove clamps the target
     * to the list. With 5 platforms, active index 3 and delta +4, the target is 7, which becomes
     * 4. With an empty list the upper bound is raised to 0, so the target is 0. workingIndexOf
     * yields null when there is no working order or the id is absent from it.
     */
    override val platformReorderHandle = PlatformGridReorderHandle(
        isActive = state.isPlatformReorderActive,
        isEnabled = settingsState.enablePlatformBrowser,
        onPickUp = { index ->
            pickUpPlatformForReorder(
                reorderBlocked = inputLocked,
                platformTransition = platformTransition,
                homeState = state,
                platforms = platforms,
                soundManager = soundManager,
                view = view,
                topLevel = level,
                actions = actions,
                settings = settingsState,
                searchFocusRequester = focusRequester,
                index = index,
            )
        },
        onMove = { delta, _ ->
            // The moved platform is the selected one; delta is already in items (one step, or
            // one row of columns in the grid).
            val currentIndex = state.activePlatformIndex
            movePlatformForReorder(
                platforms = platforms,
                homeState = state,
                soundManager = soundManager,
                fromIndex = currentIndex,
                toIndex = (currentIndex + delta).coerceIn(0, (platforms.size - 1).coerceAtLeast(0)),
            )
        },
        // Position in the working order, or null when the id is not part of it.
        workingIndexOf = { platformId ->
            state.platformReorderWorkingOrder
                ?.indexOf(platformId)
                ?.takeIf { it >= 0 }
        },
        onDrop = {
            commitPlatformReorder(state, settingsState, actions)
        },
        onExit = {
            exitPlatformReorder(
                homeState = state,
                view = view,
                soundManager = soundManager,
                settings = settingsState,
                actions = actions,
            )
        },
        onEditPlatform = { index, bounds ->
            if (!inputLocked) {
                // Does nothing for an index outside the list. Otherwise it selects the platform,
                // leaves reorder mode and opens its options, in that order.
                platforms.getOrNull(index)?.let { platform ->
                    updatePlatformSelection(
                        platforms = platforms,
                        state = state,
                        level = level,
                        actions = actions,
                        settingsState = settingsState,
                        soundManager = soundManager,
                        initialFocusRequester = focusRequester,
                        index = index,
                    )
                    // stopLongPress = true ends the ongoing long press as reorder mode is left,
                    // before the options are shown.
                    exitPlatformReorder(
                        homeState = state,
                        view = view,
                        soundManager = soundManager,
                        settings = settingsState,
                        actions = actions,
                        stopLongPress = true,
                    )
                    // Unlike onOpenPlatformOptions, null bounds keep the previously stored card
                    // bounds.
                    bounds?.let { platformCardBounds.value = it }
                    platformCardFrame.value = null
                    platformOptionsVisible.value = true
                    actions.platform.onOpenPlatformOptions(platform)
                }
            }
        },
    )

    /**
     * Passes the closeApp flag to the host launcher unchanged.
     */
    override val onLaunchGame: (GameTile, Boolean) -> Unit = { game, closeApp ->
        launchGame(game, closeApp)
    }

    override val onStartLaunchAnimation: (GameTile, Rect) -> Unit = { game, rect ->
        startLaunchAnimation(game, rect)
    }

    /**
     * The flag lives on the home state, so other readers of state see which slide is active.
     */
    override val onActiveSlideShowsLastPlayed: (Boolean) -> Unit = { active ->
        state.activeSlideShowsLastPlayed = active
    }

    override val onLastPlayedCardPositioned: (Rect) -> Unit = { bounds ->
        lastPlayedBounds.value = bounds
    }

    /**
     * Wraps the provider so the stored lambda always returns a Float. A rotation() result of null
     * reads as 0f, and a null provider clears the stored value.
     */
    override val onLastPlayedSpinRotationChanged: ((() -> Float?)?) -> Unit = { provider ->
        lastPlayedSpinRotation.value = provider?.let { rotation -> { rotation() ?: 0f } }
    }

    /**
     * Tells the platform transition that its enter animation has finished. This ends the entering
     * phase that suppresses the platform enter sound.
     */
    override val onPlatformBrowserAnimationComplete: () -> Unit = {
        platformTransition.onEnterComplete()
    }

    /**
     * Passes currentPlatformId as activeCollectionId. The swipe handler applies inputLocked itself
     * through swipeBlocked.
     */
    override val onGamePlatformSwipePrevious: () -> Unit = {
        handleGamePlatformSwipe(
            activeCollectionId = currentPlatformId,
            selectedPlatformIndex = selectedPlatformIndex,
            platforms = platforms,
            swipeBlocked = inputLocked,
            topLevel = level,
            launchAnimationState = launchAnimationState,
            platformTransition = platformTransition,
            collectionTransition = collectionTransition,
            actions = actions,
            collectionVisible = collectionVisible,
            homeState = state,
            settings = settingsState,
            soundManager = soundManager,
            searchFocusRequester = focusRequester,
            direction = GamePlatformSwipeDirection.Previous,
        )
    }

    /**
     * The same call as onGamePlatformSwipePrevious, except for the Next direction.
     */
    override val onGamePlatformSwipeNext: () -> Unit = {
        handleGamePlatformSwipe(
            activeCollectionId = currentPlatformId,
            selectedPlatformIndex = selectedPlatformIndex,
            platforms = platforms,
            swipeBlocked = inputLocked,
            topLevel = level,
            launchAnimationState = launchAnimationState,
            platformTransition = platformTransition,
            collectionTransition = collectionTransition,
            actions = actions,
            collectionVisible = collectionVisible,
            homeState = state,
            settings = settingsState,
            soundManager = soundManager,
            searchFocusRequester = focusRequester,
            direction = GamePlatformSwipeDirection.Next,
        )
    }

    /**
     * Forwards paging requests to actions with no lock check.
     */
    override val onLoadMoreGames: () -> Unit = {
        actions.onLoadMoreGames()
    }

    override val onCollectionSelected: (com.obnelia.launcher.data.entities.UserCollection, Rect?) -> Unit = { collection, bounds ->
        if (!inputLocked) {
            // indexOfFirst returns -1 when the collection is not in the list; that value is raised
            // to 0 before the transition starts.
            val index = collections.indexOfFirst { it.id == collection.id }
            soundManager.playGameNavigationSound()
            // The collection view is hidden before the enter transition starts, and actions is
            // told only after the transition has the id, index and bounds.
            collectionVisible.value = false
            collectionTransition.startEntering(collection.id, index.coerceAtLeast(0), bounds)
            actions.onEnterCollection(collection.id)
        }
    }

    /**
     * Has no inputLocked check, so leaving a collection stays possible while input is locked.
     */
    override val onExitCollection: () -> Unit = {
        exitCollectionAnimated(actions, collectionTransition, collectionVisible)
    }

    override val onCollectionOptions: (com.obnelia.launcher.data.entities.UserCollection) -> Unit = { collection ->
        if (!inputLocked) {
            // The editor opens only when input is not locked; the same rule applies to creating a
            // collection.
            actions.onOpenCollectionEditor(collection)
        }
    }

    override val onCreateCollection: () -> Unit = {
        if (!inputLocked) {
            actions.onOpenCollectionCreator()
        }
    }

    /**
     * Writes the local index first, then notifies actions, so the host state already matches when
     * actions runs.
     */
    override val onActiveCollectionIndexChanged: (Int) -> Unit = { index ->
        activeCollectionIndex.intValue = index
        actions.onActiveCollectionIndexChanged(index)
    }

    /**
     * Shares the active game index on state with onGameFocused.
     */
    override val onCollectionGameIndexChanged: (Int) -> Unit = { index ->
        state.updateActiveIndex(index)
    }

    /**
     * Stores the bounds as given, including null.
     */
    override val onActiveCollectionBoundsChanged: (Rect?) -> Unit = { bounds ->
        activeCollectionBounds.value = bounds
    }

    /**
     * Stores the bounds as given, including null, into the same holder that the options callbacks
     * write.
     */
    override val onActivePlatformCardBoundsChanged: (Rect?) -> Unit = { bounds ->
        platformCardBounds.value = bounds
    }

    /**
     * A null snapshot clears the frame, just as opening options does.
     */
    override val onActivePlatformCardFrameSnapshotChanged: (PlatformCardFrameSnapshot?) -> Unit = { snapshot ->
        platformCardFrame.value = snapshot
    }

    /**
     * The random flag is set before the launch starts. The game is always launched with closeApp
     * set to false.
     */
    override val onLaunchRandomGame: (GameTile, Boolean) -> Unit = { game, isRandom ->
        randomGameLaunching.value = isRandom
        launchGame(game, false)
    }
}
