/*
 * Builds the launcher's home screen and holds the helpers it uses for platform swipes and platform
 * reordering. HomeScreen lays the stored platforms over any reorder working order and keeps
 * selection, transition and launch-animation state across recompositions. From these it builds the
 * view strategy, the content callbacks and one key handler, then draws the content, top bar,
 * action bar and overlays in a single Box. A launch runs as a chain: a confirmed launch starts the
 * pre-launch sequence, its Launching phase calls executeLaunch, and a failure resets the sequence.
 * A reorder runs through pickUpPlatformForReorder, then movePlatformForReorder for each step, then
 * exitPlatformReorder, which commits the new order once.
 */
package com.obnelia.launcher.ui.home

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.foundation.focusable
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import android.content.res.Configuration
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand
import com.obnelia.launcher.ui.home.browse.LocalBrowseHold
import com.obnelia.launcher.ui.home.browse.rememberBrowseRepeatController
import com.obnelia.launcher.ui.home.collections.getCollectionsGridColumns
import com.obnelia.launcher.ui.home.input.HomeInputHandler
import com.obnelia.launcher.ui.home.input.rememberHomeHotkeyManager
import com.obnelia.launcher.ui.home.random.RandomGameRouletteState
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsOverlayHost
import com.obnelia.launcher.ui.home.search.SearchOverlay
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker
import kotlinx.coroutines.launch
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlayUiState
import com.obnelia.launcher.ui.home.retroachievements.RaLinkDialogUiState
import com.obnelia.launcher.ui.home.strategies.FlexibleCarouselViewStrategy
import com.obnelia.launcher.ui.home.strategies.FlexibleGridViewStrategy
import com.obnelia.launcher.ui.home.strategies.GameCounter
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy
import com.obnelia.launcher.ui.home.strategies.ListViewStrategy
import com.obnelia.launcher.ui.home.viewmodels.ConfirmedLaunch
import kotlinx.coroutines.flow.SharedFlow
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.reorder.PlatformReorderLogic

/**
 * Steps the games view to the previous or next platform after a swipe. Nothing happens while
 * swiping is blocked or a transition or launch is running. An open collection is closed at once
 * before the step. The new platform is selected without animation and the browser index moves with
 * it.
 */
internal fun handleGamePlatformSwipe(
    activeCollectionId: String?,
    selectedPlatformIndex: Int,
    platforms: List<PlatformWithDetails>,
    swipeBlocked: Boolean,
    topLevel: BrowsingLevel,
    launchAnimationState: LaunchAnimationState,
    platformTransition: PlatformTransitionState,
    collectionTransition: CollectionTransitionState,
    actions: HomeActions,
    collectionVisible: MutableState<Boolean>,
    homeState: HomeScreenState,
    settings: SettingsUiState,
    soundManager: SoundManager,
    searchFocusRequester: FocusRequester,
    direction: GamePlatformSwipeDirection
) {
    // The guard looks at the block flag, the browsing level, the platform list and every running
    // animation. If it refuses, no collection is exited and no selection changes.
    if (!canHandleGamePlatformSwipe(swipeBlocked, topLevel, platforms, launchAnimationState, platformTransition, collectionTransition)) return
    // Swiping to another platform leaves an open collection without its exit animation
    if (activeCollectionId != null) exitCollectionImmediate(actions, collectionTransition, collectionVisible)
    // The new index comes from the current index and the platform count. The helper decides what
    // happens at either end of the list.
    val newIndex = when (direction) {
        GamePlatformSwipeDirection.Previous -> PlatformSelectionHelper.previousIndex(selectedPlatformIndex, platforms.size)
        GamePlatformSwipeDirection.Next -> PlatformSelectionHelper.nextIndex(selectedPlatformIndex, platforms.size)
    }
    // instant = true skips the selection animation, so fast repeated swipes are not queued behind
    // it. updateBrowser = true keeps the browser's own index in step, so going back to the browser
    // shows the same platform.
    updatePlatformSelection(
        platforms, homeState, topLevel, actions, settings, soundManager, searchFocusRequester, newIndex,
        instant = true,
        updateBrowser = true
    )
}

/**
 * Writes a finished reorder to storage at most once per edit. The dirty flag is consumed first, so
 * a second call with no new moves returns at once.
 */
internal fun commitPlatformReorder(homeState: HomeScreenState, settings: SettingsUiState, actions: HomeActions) {
    // consumePlatformReorderDirty both reports and clears the flag. Calling commit twice, for
    // example from a drop and then from leaving the grid, therefore stores the order only once.
    if (!homeState.consumePlatformReorderDirty()) return
    // With no working order nothing is stored, even though the dirty flag has already been
    // consumed above.
    val workingOrder = homeState.platformReorderWorkingOrder ?: return
    // The full stored order is the ids sorted by their order field. For example, ids x, y and z
    // with orders 2, 0 and 1 give [y, z, x]. The working order only covers the platforms shown on
    // home, so it is merged into this full list.
    val fullOrder = settings.platforms.sortedBy { it.platform.order }.map { it.platform.id }
    // The merged id list goes to the platform actions, which persist it. Once the new list reaches
    // settings, the screen clears its working order.
    actions.platform.onReorderPlatforms(PlatformReorderLogic.mergeVisibleOrderIntoFull(fullOrder, workingOrder))
}

/**
 * Ends an active reorder and commits it first. It does nothing when no reorder is running, so it
 * can be called from any exit path. silent skips the haptic and the back sound. stopLongPress is
 * for drops made while the long press is still held.
 */
internal fun exitPlatformReorder(
    homeState: HomeScreenState,
    view: View,
    soundManager: SoundManager,
    settings: SettingsUiState,
    actions: HomeActions,
    silent: Boolean = false,
    stopLongPress: Boolean = false
) {
    // This guard makes repeated calls harmless. A disposal and a back press can both reach here,
    // and only the first one commits and plays feedback.
    if (!homeState.isPlatformReorderActive) return
    // A drop ends the reorder from a long press that is still held; it must not fire again.
    if (stopLongPress) view.cancelLongPress()
    // The commit runs while the reorder is still active, before it is turned off below.
    commitPlatformReorder(homeState, settings, actions)
    homeState.deactivatePlatformReorder()
    // The confirm haptic and the back sound mark a reorder ended by the user. Callers pass silent
    // for exits that happen without a user action.
    if (!silent) {
        view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
        soundManager.playBackSound()
    }
}

/**
 * Starts a reorder on the first pick-up, or picks up another card in a reorder already running,
 * and selects the card at index. It returns false when reordering is blocked or a platform
 * transition is entering or exiting, so the caller can leave the gesture to normal handling.
 */
internal fun pickUpPlatformForReorder(
    reorderBlocked: Boolean,
    platformTransition: PlatformTransitionState,
    homeState: HomeScreenState,
    platforms: List<PlatformWithDetails>,
    soundManager: SoundManager,
    view: View,
    topLevel: BrowsingLevel,
    actions: HomeActions,
    settings: SettingsUiState,
    searchFocusRequester: FocusRequester,
    index: Int
): Boolean {
    // A platform transition changes the selection by itself, so picking up a card during one is
    // refused.
    if (reorderBlocked || platformTransition.isEntering || platformTransition.isExiting) return false
    // Only the first pick-up takes a snapshot of the current platform ids as the working order and
    // plays the selection sound. Later pick-ups keep the order already edited.
    if (!homeState.isPlatformReorderActive) {
        homeState.startPlatformReorder(platforms.map { it.platform.id })
        soundManager.playSelectionSound()
    }
    // The long-press haptic fires on every pick-up, including re-grabbing a card in a reorder that
    // is already running.
    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    // The picked card becomes the selected platform, so later moves and the highlight follow it.
    updatePlatformSelection(platforms, homeState, topLevel, actions, settings, soundManager, searchFocusRequester, index)
    // true tells the caller the pick-up was taken.
    return true
}

/**
 * Moves the platform at fromIndex to toIndex in the working order. The selection follows the moved
 * card.
 */
internal fun movePlatformForReorder(
    platforms: List<PlatformWithDetails>,
    homeState: HomeScreenState,
    soundManager: SoundManager,
    fromIndex: Int,
    toIndex: Int
) {
    // The id is read from the list before the move, so it is the card being carried. An
    // out-of-range fromIndex returns with no move and no sound.
    val id = platforms.getOrNull(fromIndex)?.platform?.id ?: return
    // applyPlatformReorderMove reports whether the working order actually changed. A move refused
    // by the state gives no selection update and no sound.
    if (homeState.applyPlatformReorderMove(fromIndex, toIndex)) {
        // After the move the carried card sits at toIndex. The selection is set there directly,
        // with its id, so it does not depend on the list recomposing first.
        homeState.updatePlatformDirect(toIndex, id)
        soundManager.playPlatformSwitchSound()
    }
}

/**
 * The home screen on the primary display: the top bar, the platform browser or the games of the
 * browsed platform, and the launch, options and quick-panel overlays on top. All state comes from
 * the caller (the view models' snapshots); this composable keeps only the screen-local selection,
 * transition and launch-animation state.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
internal fun HomeScreen(
    state: HomeUiState,
    settingsState: SettingsUiState,
    gameOptionsState: GameOptionsUiState?,
    gameMediaScrapeState: GameMediaScrapePickerState,
    gameAchievementsOverlayState: GameAchievementsOverlayUiState?,
    isRaInfoDialogOpen: Boolean,
    raLinkDialogState: RaLinkDialogUiState?,
    isRaConfigured: Boolean,
    focusedGameAchievements: () -> FocusedGameAchievements,
    activeGameInfo: () -> DualScreenManager.GameInfo?,
    filteredGameBackgroundUri: () -> String?,
    platformOptionsState: PlatformOptionsUiState?,
    platformOptionsCallbacks: PlatformOptionsCallbacks,
    platformMediaPickerState: PlatformMediaPickerState?,
    actions: HomeActions,
    appEventBus: AppEventBus,
    overlayCache: OverlayPainterCache,
    refreshingPlatformId: String?,
    isDetectingPlatforms: Boolean,
    volumeState: VolumeState,
    brightnessState: BrightnessState,
    externalIndexCommand: ExternalIndexCommand?,
    browsingLevel: BrowsingLevel,
    browsingPlatformId: String?,
    onBrowsingLevelChange: (BrowsingLevel) -> Unit,
    onBrowsingPlatformIdChange: (String?) -> Unit,
    onFetchRandomGameTile: suspend (String) -> GameTile?,
    onFetchRandomGameNames: suspend (String, Int) -> List<String>,
    collectionsState: CollectionsState,
    platformGameCounts: Map<String, Int>,
    platformPreviewGames: Map<String, List<GameTile>>,
    platformLastPlayedGames: Map<String, GameTile>,
    effectiveAppearance: Map<String, EffectivePlatformAppearance>,
    platformScrollPositions: Map<String, Int>,
    onSavePlatformScrollPosition: (String, Int) -> Unit,
    confirmedLaunch: ConfirmedLaunch?,
    hasPendingDisplayChoice: Boolean,
    onCancelPendingDisplayChoice: () -> Unit,
    onDisplayChoiceComplete: () -> Unit,
    isLaunchInFlight: Boolean,
    launchFailed: SharedFlow<Unit>,
    primaryDisplayId: Int,
    onLaunchFailed: () -> Unit,
    onBrowsingTransitionActive: (Boolean) -> Unit,
    idleAnimationState: IdleAnimationState,
    isInteractionEnabled: Boolean,
    isSettingsOpen: Boolean,
) {
    // Context is needed to register the memory callbacks, and the view to give haptic feedback.
    // The sound manager comes from the composition.
    val context = LocalContext.current
    val view = LocalView.current
    val soundManager = LocalSoundManager.current
    // This requester is remembered so it stays attached to the root Box. The search, options
    // overlays and selection helpers all take it so focus can be returned to the screen.
    val focusRequester = remember { FocusRequester() }
    // The host hands "" for no browsed platform and for no open collection.
    val browsedPlatformId = browsingPlatformId?.ifEmpty { null }
    val openCollectionId = collectionsState.selectedCollectionId?.ifEmpty { null }

    // Selection state: the browsed platform and the game index restored per platform from the
    // saved scroll positions.
    val screenState = rememberHomeScreenState(
        activePlatformId = browsedPlatformId ?: state.currentPlatformId,
        activeGameIndex = settingsState.platforms.indexOfFirst { it.platform.id == (browsedPlatformId ?: state.currentPlatformId) }
            .coerceAtLeast(0),
        onBrowsingPlatformIdChange = onBrowsingPlatformIdChange,
        onActiveGameIndexChanged = actions.onActiveGameIndexChanged,
        browsingGameIndexByPlatformInitial = platformScrollPositions,
        onBrowsingGameIndexChanged = onSavePlatformScrollPosition,
        externalIndexEpoch = externalIndexCommand?.epoch ?: ExternalIndexCommand.INITIAL.epoch,
    )
    // During a platform reorder home shows and steps the working order; it is kept after the commit until
    // the stored order arrives.
    val workingOrder = screenState.platformReorderWorkingOrder
    // The list is rebuilt only when the stored platforms or the working order change. While a
    // reorder is running, every view and the key handler see the edited order.
    val platforms = remember(settingsState.platforms, workingOrder) {
        PlatformReorderLogic.applyWorkingOrder(settingsState.platforms, workingOrder) { it.platform.id }
    }
    // This also runs on the first composition and on every change to the stored list. So a working
    // order left from a commit is cleared as soon as the new stored order arrives.
    LaunchedEffect(settingsState.platforms) { screenState.clearPlatformReorderWorkingOrder() }
    // A newer external command (from the secondary display or a search) moves the selection.
    LaunchedEffect(externalIndexCommand) {
        // The effect is keyed on the command object, so the same command is applied only once. A
        // newer command with a new epoch runs again.
        externalIndexCommand?.let { screenState.applyExternalActiveIndex(it) }
    }

    // These state holders survive recomposition. The launch sequence, the platform and collection
    // transitions, the two options card flips and the letter-jump popup each keep their phase
    // here, and later code reads them to block input and hide games.
    val launchAnimationState = rememberLaunchAnimationState()
    val platformTransition = rememberPlatformTransitionState()
    val collectionTransition = rememberCollectionTransitionState()
    val gameOptionsFlipState = rememberGameOptionsFlipState()
    val platformOptionsFlipState = rememberPlatformOptionsFlipState()
    val alphabetScrollState = remember { AlphabetScrollState() }
    // The controller reads the three auto-hide settings and exposes whether the action bar is
    // visible. That flag drives both the bar's slide and its inset.
    val autoHideController = rememberAutoHideController(
        AutoHideSettings(settingsState.autoHideActionBar, settingsState.autoHidePlatformsList, settingsState.autoHideStatusBar),
    )
    // The games fade out while a launch sequence is busy, or while the platform transition asks
    // for it at the current browsing level. The fade reaching zero is what ends a platform exit
    // further down.
    val animations = rememberHomeAnimationValues(
        HomeAnimationInputs(
            actionBarVisible = autoHideController.actionBarVisible,
            topBarVisible = true,
            isDrawerVisible = state.showAppDrawer,
            shouldHideGames = launchAnimationState.isBusy ||
                platformTransition.shouldHideGames(settingsState.enablePlatformBrowser, browsingLevel),
        )
    )

    // The overlay painters are dropped under memory pressure while this screen is shown.
    DisposableEffect(context, overlayCache) {
        // Registering on the context, and unregistering when the effect is disposed, ties the trim
        // callbacks to this screen's lifetime. A new context or cache registers a fresh callback.
        val callbacks = HomeScreenTrimCallbacks(overlayCache)
        context.registerComponentCallbacks(callbacks)
        onDispose { context.unregisterComponentCallbacks(callbacks) }
    }

    // A confirmed launch starts the pre-launch sequence (card animation, intro video); the launch
    // itself runs when the sequence reaches its Launching phase.
    LaunchedEffect(confirmedLaunch) {
        // A null confirmation does nothing. The effect reruns only when a different confirmation
        // object arrives.
        val launch = confirmedLaunch ?: return@LaunchedEffect
        // The card animation runs only when the setting is on and the tapped card's bounds are
        // known. A launch with null bounds still runs through the sequence without the card
        // animation.
        launchAnimationState.begin(
            hasAnimation = settingsState.launchAnimationEnabled && launch.bounds != null,
            gameTile = launch.gameTile,
            sourceBounds = launch.bounds,
            displayId = launch.displayId,
            style = launch.launchAnimationStyle,
            introVideoUri = launch.introVideoUri,
        )
        // This is called once the sequence has been started, so the host stops offering a display
        // choice for this launch.
        onDisplayChoiceComplete()
    }
    // The effect reruns on every phase change, and only the Launching phase acts.
    LaunchedEffect(launchAnimationState.phase) {
        if (launchAnimationState.phase == PreLaunchPhase.Launching) {
            val game = launchAnimationState.game
            // With no target display in the sequence, the primary display is used. For example, a
            // null target with primaryDisplayId 0 launches on display 0.
            val displayId = launchAnimationState.targetDisplayId ?: primaryDisplayId
            // Game and display are copied into locals before reset(), so the launch uses the
            // values the sequence held.
            launchAnimationState.reset()
            if (game != null) {
                try {
                    // A RuntimeException from the launch is reported through onLaunchFailed rather
                    // than escaping the effect.
                    actions.executeLaunch(game, displayId)
                } catch (error: RuntimeException) {
                    onLaunchFailed()
                }
            }
        }
    }
    // A failed launch returns the screen to browsing.
    LaunchedEffect(launchFailed) {
        // This collects for as long as the flow instance stays the same. Each emission resets the
        // launch sequence, so the games show again.
        launchFailed.collect { launchAnimationState.reset() }
    }
    // The browse transition flag keeps background work paused while the platform or collection
    // transitions animate.
    val isTransitioning = platformTransition.isEntering || platformTransition.isExiting ||
        collectionTransition.isEntering || collectionTransition.isExiting
    // rememberUpdatedState lets the effect call the newest callback without restarting. The effect
    // then runs only when the flag flips: once true when a transition starts, and once false when
    // all of them have ended.
    val currentOnBrowsingTransitionActive by rememberUpdatedState(onBrowsingTransitionActive)
    LaunchedEffect(isTransitioning) { currentOnBrowsingTransitionActive(isTransitioning) }

    // The strategy is rebuilt only when the view mode, one of the three layout configs, or the
    // painter cache changes. Each mode gets its own config, and only the carousel also gets the
    // achievements callback and the focused-game achievements.
    val strategy: GameViewStrategy = remember(
        settingsState.gameViewMode,
        settingsState.carouselLayoutConfig,
        settingsState.gridLayoutConfig,
        settingsState.listLayoutConfig,
        overlayCache,
    ) {
        when (settingsState.gameViewMode) {
            GameViewMode.List -> ListViewStrategy(settingsState.listLayoutConfig, overlayCache)
            GameViewMode.Carousel -> FlexibleCarouselViewStrategy(
                config = settingsState.carouselLayoutConfig,
                onOpenAchievements = actions.onOpenGameAchievements,
                achievements = focusedGameAchievements,
                overlayCache = overlayCache,
            )
            GameViewMode.Grid -> FlexibleGridViewStrategy(settingsState.gridLayoutConfig, overlayCache)
        }
    }
    // The views keep clear of the bars: the top bar's measured height and the action bar's, while it shows, are their
    // insets.
    val density = LocalDensity.current
    // Both heights start at 0.dp and are filled in by onSizeChanged on the bars below. Until the
    // first measure, the views use no inset for them.
    val topBarHeight = remember { mutableStateOf(0.dp) }
    val actionBarHeight = remember { mutableStateOf(0.dp) }
    // The bottom inset is computed with the grid flag false, while the browser's padding below
    // passes its grid mode. The top inset is the top bar's last measured height.
    val viewSettings = HomeViewSettings(
        viewMode = settingsState.gameViewMode,
        carouselConfig = settingsState.carouselLayoutConfig,
        gridConfig = settingsState.gridLayoutConfig,
        listConfig = settingsState.listLayoutConfig,
        overlayBottomInsetDp = treeContentPadding(false, autoHideController.actionBarVisible, actionBarHeight.value, 0.dp).value,
        overlayTopInsetDp = topBarHeight.value.value,
    )
    // With a collection open, its games replace the platform's games in every view, in the key
    // handler and in the game wall.
    val contentState = HomeContentUiState(
        games = if (openCollectionId != null) collectionsState.selectedCollectionGames else state.games,
        platforms = platforms,
        activePlatformIndex = screenState.activePlatformIndex,
        activePlatformId = screenState.activePlatformId,
        activeGameIndex = screenState.activeIndex,
        scrollTarget = screenState.scrollTarget,
        isPlatformLoading = state.isPlatformLoading || isDetectingPlatforms,
        totalGameCount = state.totalGameCount,
        animatingGameId = launchAnimationState.hiddenSourceGameId,
    )
    // This flag is true only when the browser is enabled and the level is Platforms. With the
    // browser off, the games level is always shown.
    val inPlatformBrowser = settingsState.enablePlatformBrowser && browsingLevel == BrowsingLevel.Platforms
    // The platform browser is padded by the action bar's room, which its grid, drawn under the bar, takes as its inset.
    val browserBottomPadding = treeContentPadding(
        settingsState.platformBrowserViewMode == PlatformBrowserViewMode.Grid, autoHideController.actionBarVisible,
        actionBarHeight.value, 0.dp,
    )
    // Leaving the platform browser's grid, or home, ends a platform reorder and stores its order.
    DisposableEffect(inPlatformBrowser, settingsState.platformBrowserViewMode) {
        PlatformReorderDisposable(screenState, view, soundManager, settingsState, actions)
    }
    // Input and focus go to the content only when nothing covers it: no settings, display choice,
    // launch sequence, or game or platform options.
    val isFocused = isInteractionEnabled && !isSettingsOpen && !hasPendingDisplayChoice &&
        !launchAnimationState.isBusy && gameOptionsState == null && platformOptionsState == null
    // Launch requests are ignored while a launch is in flight or the sequence is busy, so a double
    // press does not start two launches.
    val startLaunch: (GameTile, Rect) -> Unit = { game, bounds ->
        if (!isLaunchInFlight && !launchAnimationState.isBusy) actions.resolveBeforeLaunch(game, bounds)
    }
    // The Boolean argument is ignored. Bounds come from the strategy's active card, and Rect.Zero
    // is used when there is none.
    val launchGame: (GameTile, Boolean) -> Unit = { game, _ ->
        startLaunch(game, strategy.activeCardBounds ?: Rect.Zero)
    }
    // Used by the top bar. It updates the browser index too and notifies the change, unlike the
    // instant swipe path.
    val selectPlatform: (Int) -> Unit = { index ->
        updatePlatformSelection(
            platforms, screenState, browsingLevel, actions, settingsState, soundManager, focusRequester, index,
            updateBrowser = true,
            notifyChange = true,
        )
    }
    // With no platform loaded yet (a first start), the games view opens the selected platform, else the first.
    LaunchedEffect(platforms.isNotEmpty(), inPlatformBrowser) {
        // The effect is keyed on whether the list is empty, not on the list, so it reruns only
        // when the platforms first appear or when the browser level flips. It acts only when home
        // has no current platform.
        if (inPlatformBrowser || platforms.isEmpty() || state.currentPlatformId != null) return@LaunchedEffect
        val platformId = screenState.activePlatformId ?: platforms.first().platform.id
        // A missing active platform is first set to index 0 with the first id, so the selection
        // and the loaded platform agree.
        if (screenState.activePlatformId == null) screenState.updatePlatformDirect(0, platformId)
        actions.onPlatformChanged(platformId)
    }
    // With the platform browser off the games shown are the games level, so their focus reaches the second screen
    // and the music; turning the browser on while home is shown shows it.
    val platformBrowserWasEnabled = remember { mutableStateOf(settingsState.enablePlatformBrowser) }
    // wasEnabled starts equal to the setting, so the first run never forces the Platforms level.
    // Only a later change from false to true opens the browser, and turning it off moves any other
    // level to Games.
    LaunchedEffect(settingsState.enablePlatformBrowser) {
        if (!settingsState.enablePlatformBrowser && browsingLevel != BrowsingLevel.Games) onBrowsingLevelChange(BrowsingLevel.Games)
        if (settingsState.enablePlatformBrowser && !platformBrowserWasEnabled.value) onBrowsingLevelChange(BrowsingLevel.Platforms)
        platformBrowserWasEnabled.value = settingsState.enablePlatformBrowser
    }

    // Screen-local state the content callbacks write into: the tapped card's bounds for the
    // options and launch animations, the last-played card, and the collections hub.
    val platformCardBounds = remember { mutableStateOf<Rect?>(null) }
    // The frame snapshot of the active card is what the platform options flip animates from. It is
    // captured only while platformOptionsVisible is true.
    val platformCardFrame = remember { mutableStateOf<PlatformCardFrameSnapshot?>(null) }
    val platformOptionsVisible = remember { mutableStateOf(false) }
    val lastPlayedBounds = remember { mutableStateOf<Rect?>(null) }
    // This holds a provider, not a value. The last-played card hands over a function, so its
    // current spin angle is read when needed.
    val lastPlayedSpinRotation = remember { mutableStateOf<(() -> Float)?>(null) }
    // This is set when a collection is opened from the hub and read by the collection exit, and
    // the key handler uses it for pending exits as well.
    val restoreHubOnCollectionExit = remember { mutableStateOf(false) }
    val activeCollectionIndex = remember { mutableIntStateOf(0) }
    val activeCollectionBounds = remember { mutableStateOf<Rect?>(null) }
    val randomGameLaunching = remember { mutableStateOf(false) }
    // The games inside a collection show while it is open and not exiting. The collection layer
    // itself is visible only while entering or exiting.
    val collectionAnimations = rememberCollectionTransitionAnimationValues(
        gamesVisible = openCollectionId != null && !collectionTransition.isExiting,
        collectionVisible = collectionTransition.isEntering || collectionTransition.isExiting,
        instant = false,
    )
    // This is rebuilt on every recomposition, so each callback captures the current selection,
    // bounds holders and transitions. The inverted focus flag is passed as the blocking input.
    val contentCallbacks = HomeContentCallbacks(
        screenState, settingsState, !isFocused, platforms, browsingLevel, actions, soundManager,
        focusRequester, launchAnimationState, platformTransition, collectionTransition,
        onBrowsingLevelChange, screenState.activePlatformIndex, platformCardBounds, platformCardFrame,
        platformOptionsVisible, view, launchGame, startLaunch, lastPlayedBounds, lastPlayedSpinRotation,
        screenState.activePlatformId.orEmpty(), restoreHubOnCollectionExit, collectionsState.collections,
        activeCollectionIndex, activeCollectionBounds, randomGameLaunching,
    )
    // The exits end when their fade-outs do: the platform browser takes over once the games are
    // hidden, and the collections list once the collection's games are.
    LaunchedEffect(platformTransition) {
        // snapshotFlow emits only when the Boolean changes. The collector therefore sees the fade
        // reach zero once per fade-out, not once per frame.
        snapshotFlow { animations.gamesEntryAlpha.value == 0f }
            .collect(PlatformExitCollector(platformTransition, onBrowsingLevelChange))
    }
    LaunchedEffect(collectionTransition) {
        // This is the same pattern for collections. The collector receives the hub-restore flag,
        // so it can decide where the exit lands.
        snapshotFlow { collectionAnimations.gamesAlpha.value == 0f }
            .collect(CollectionExitCollector(collectionTransition, actions, restoreHubOnCollectionExit))
    }

    // Key input: the first commit's handler, over the overlay, sheet and selector state below.
    val scope = rememberCoroutineScope()
    // The hotkey manager is rebuilt when the hotkey config changes. The input handler is
    // remembered against it, so both change together.
    val hotkeyManager = rememberHomeHotkeyManager(settingsState.hotkeyConfig)
    val inputHandler = remember(hotkeyManager) { HomeInputHandler(hotkeyManager) }
    val repeatController = rememberBrowseRepeatController()
    // The second screen's wall follows the game list's moves (the held direction while a key repeats).
    BindGameWallNavigation(screenState, contentState.games, strategy, { nav -> nav?.let(actions.game::onGameNavigation) }) {
        repeatController.hold?.direction
    }
    // The tracker records whether search text is being edited. The key handler checks it before
    // treating keys as navigation.
    val searchTextEditingTracker = remember { OverlayTextEditingTracker() }
    // The roulette is opened by the key handler and drawn by its host further down, so both share
    // this one instance.
    val randomRoulette = remember { RandomGameRouletteState() }
    val showSearchOverlay = remember { mutableStateOf(false) }
    val searchOpenedByTouch = remember { mutableStateOf(false) }
    val isPlatformOptionsDropdownOpen = remember { mutableStateOf(false) }
    // This mirrors whether the right slide button is held. The content renderer reads it to draw
    // the pressed state.
    val isSlideRightPressed = remember { mutableStateOf(false) }
    // These four flags are written by the game options overlay's visibility callbacks and read by
    // the key handler. They decide which layer a key goes to.
    val isGameOptionsOverlayFocused = remember { mutableStateOf(false) }
    val isGameOptionsDropdownOpen = remember { mutableStateOf(false) }
    val isGameOptionsFullscreenViewerOpen = remember { mutableStateOf(false) }
    val isGameOptionsConfirmationOpen = remember { mutableStateOf(false) }
    // Null means no letter jump is waiting. Otherwise it holds the direction of a jump that needs
    // more games loaded first.
    val pendingAlphabetJumpDirection = remember { mutableStateOf<Int?>(null) }
    // Held as State so the key handler, built once per recomposition, reads the newest size at the
    // moment a key arrives.
    val navigableGamesSize = rememberUpdatedState(contentState.games.size)
    // getOrNull gives null when the index is out of range, and then the platform fields passed to
    // the selector are null.
    val activePlatform = platforms.getOrNull(screenState.activePlatformIndex)
    // The games selector is enabled only outside the browser, and the browser selector below only
    // inside it. At most one of them answers at a time.
    val gameViewModeHandle = rememberGameViewModeActionHandle(
        config = GameViewModeSelectorConfig(
            currentMode = settingsState.gameViewMode,
            carouselConfig = settingsState.carouselLayoutConfig,
            gridConfig = settingsState.gridLayoutConfig,
            listConfig = settingsState.listLayoutConfig,
        ),
        actions = actions,
        enabled = !inPlatformBrowser,
        platformId = activePlatform?.platform?.id,
        platformName = activePlatform?.platform?.displayName,
        hasViewOverride = activePlatform?.platform?.id in settingsState.platformViewOverrides,
    )
    val platformViewModeHandle = rememberPlatformBrowserViewModeActionHandle(
        config = PlatformBrowserViewModeSelectorConfig(
            currentMode = settingsState.platformBrowserViewMode,
            gridConfig = settingsState.platformBrowserGridConfig,
        ),
        actions = actions,
        enabled = inPlatformBrowser,
    )
    val configuration = LocalConfiguration.current
    val searchPreserveStateOnOpen = remember { mutableStateOf(false) }
    val reopenSearchAfterGameOptions = remember { mutableStateOf(false) }
    // The flag records whether search was opened by touch, and the overlay uses it as its initial
    // touch mode.
    val openSearchOverlay: (Boolean) -> Unit = { byTouch ->
        searchOpenedByTouch.value = byTouch
        showSearchOverlay.value = true
    }
    // Game options opened from a search result return to the search, as it was, when they close.
    LaunchedEffect(gameOptionsState == null) {
        // Keyed on the null check, this runs when the options close. It reopens search only if the
        // options were opened from a search result, with the search's previous state kept.
        if (gameOptionsState == null && reopenSearchAfterGameOptions.value) {
            reopenSearchAfterGameOptions.value = false
            searchPreserveStateOnOpen.value = true
            openSearchOverlay(false)
        }
    }
    // It returns false when no game sits at the active index, so callers can report that nothing
    // was opened.
    val openFocusedGameOptions: () -> Boolean = {
        val game = contentState.games.getOrNull(screenState.activeIndex)
        if (game != null) actions.game.onGameLongPress(game, strategy.activeCardBounds)
        game != null
    }

    // Navigate requests (intents, the secondary screen) are performed here.
    val externalNavRequest = ExternalNavRequests.pending
    // The effect reruns when the request, the platforms or the visible games change. A request
    // that needs data still loading can therefore be acted on once the data arrives.
    LaunchedEffect(externalNavRequest, platforms, contentState.games) {
        performExternalNavRequest(
            request = externalNavRequest,
            navigablePlatforms = platforms,
            enterPlatform = { index, _ -> onBrowsingLevelChange(BrowsingLevel.Games); selectPlatform(index) },
            showPlatformBrowser = { onBrowsingLevelChange(BrowsingLevel.Platforms) },
            // Opens the quick options of the view shown, as a long press on its view-mode button does.
            openQuickOptions = { (if (inPlatformBrowser) platformViewModeHandle else gameViewModeHandle).action.onLongClick?.invoke(); true },
            openGameOptions = { !inPlatformBrowser && openFocusedGameOptions() },
            openSearch = { openSearchOverlay(false); true },
            dismissOverlays = {
                showSearchOverlay.value = false
                gameViewModeHandle.dismissSettings()
                platformViewModeHandle.dismissSettings()
                // The view model closes the options it holds: the state drawn here may not show them yet.
                actions.onDismissGameOptions()
                if (gameAchievementsOverlayState != null) actions.onDismissGameAchievements()
                if (state.showAppDrawer) actions.onCloseAppDrawer()
            },
        )
    }
    // Games loaded for a pending letter jump complete it.
    LaunchedEffect(contentState.games.size, state.totalGameCount) {
        // With no pending jump, nothing is done.
        val direction = pendingAlphabetJumpDirection.value ?: return@LaunchedEffect
        val source = resolveAlphabetScrollSource(
            state.currentPlatformId, screenState.activePlatformId, state.isPlatformLoading, contentState.games,
            state.totalGameCount, openCollectionId, collectionsState.selectedCollectionGames,
        ) ?: return@LaunchedEffect
        // A source that is not ready returns without clearing the pending direction. The next
        // change in game count or total retries the jump.
        if (!source.isReady) return@LaunchedEffect
        // The pending direction is cleared before the jump, so the jump is not repeated when it
        // changes the list again.
        pendingAlphabetJumpDirection.value = null
        jumpToAdjacentLetter(screenState, source, direction, soundManager) { letter, letters, step, letterIndex, favorites ->
            alphabetScrollState.show(letter, letters, step, letterIndex, favorites)
        }
    }
    // The handler is rebuilt on every recomposition with the current state and the mutable
    // holders. It is the only key entry point and is installed on the root Box.
    val keyHandler = HomeKeyEventHandler(
        gamepadInputEnabled = isInteractionEnabled,
        idleAnimationState = idleAnimationState,
        screenState = screenState,
        searchTextEditingTracker = searchTextEditingTracker,
        canOpenSearch = !state.showAppDrawer,
        rootView = view,
        gameViewModeHandle = gameViewModeHandle,
        platformViewModeHandle = platformViewModeHandle,
        launchAnimationState = launchAnimationState,
        gameAchievementsOverlayState = gameAchievementsOverlayState,
        randomRoulette = randomRoulette,
        slideLayoutEditingSurface = null,
        openSearchOverlay = openSearchOverlay,
        showSearchOverlayState = showSearchOverlay,
        isPlatformOptionsDropdownOpenState = isPlatformOptionsDropdownOpen,
        isSlideRightPressedState = isSlideRightPressed,
        activeCollectionIndexState = activeCollectionIndex,
        activeCollectionBoundsState = activeCollectionBounds,
        isGameOptionsOverlayFocusedState = isGameOptionsOverlayFocused,
        isGameOptionsDropdownOpenState = isGameOptionsDropdownOpen,
        isGameOptionsFullscreenViewerOpenState = isGameOptionsFullscreenViewerOpen,
        isGameOptionsConfirmationOpenState = isGameOptionsConfirmationOpen,
        gameMediaScrapeState = gameMediaScrapeState,
        gameOptionsState = gameOptionsState,
        showGameViewSelector = !inPlatformBrowser,
        showPlatformBrowserActions = inPlatformBrowser,
        showPlatformOptionsState = platformOptionsVisible,
        platformMediaPickerState = platformMediaPickerState ?: PlatformMediaPickerState(),
        navigablePlatforms = platforms,
        soundManager = soundManager,
        focusRequester = focusRequester,
        actions = actions,
        homeUiState = state,
        hasPendingDisplayChoice = hasPendingDisplayChoice,
        onDismissDisplayChoice = onCancelPendingDisplayChoice,
        isSettingsOpen = isSettingsOpen,
        browsingLevel = browsingLevel,
        activePlatformIndex = screenState.activePlatformIndex,
        browserDisplayIndex = screenState.browserDisplayIndex,
        activePlatformId = screenState.activePlatformId,
        alphabetScrollState = alphabetScrollState,
        pendingAlphabetJumpDirectionState = pendingAlphabetJumpDirection,
        pendingCollectionExitState = restoreHubOnCollectionExit,
        pendingCollectionExitDelegate = restoreHubOnCollectionExit,
        isInputBlocked = launchAnimationState.isBusy || platformTransition.isExiting || collectionTransition.isExiting,
        onBrowsingLevelChange = onBrowsingLevelChange,
        platformLastPlayedGames = platformLastPlayedGames,
        lastPlayedCardBoundsState = lastPlayedBounds,
        showGamesActions = !inPlatformBrowser,
        isRaConfigured = isRaConfigured,
        activeGameForAchievements = contentState.games.getOrNull(screenState.activeIndex),
        hotkeyManager = hotkeyManager,
        inputHandler = inputHandler,
        settingsState = settingsState,
        isInsideCollectionView = openCollectionId != null,
        selectedCollectionId = openCollectionId,
        selectedCollectionGames = collectionsState.selectedCollectionGames,
        userCollections = collectionsState.collections,
        collectionsGridColumns = getCollectionsGridColumns(
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT, configuration.screenWidthDp,
        ),
        visibleGames = contentState.games,
        strategy = strategy,
        platformTransition = platformTransition,
        collectionTransition = collectionTransition,
        gameOptionsFlipState = gameOptionsFlipState,
        launchGameFromInput = launchGame,
        startLaunchAnimation = startLaunch,
        openRandomRoulette = {
            platforms.getOrNull(screenState.browserDisplayIndex)?.platform?.id?.let { id ->
                randomRoulette.open(id, platformGameCounts[id] ?: 0)
            }
        },
        scheduleSearchChordCommit = { commit -> scope.launch { commitSearchChordAfterDelay(commit) } },
        repeatController = repeatController,
        navigableGamesSizeState = navigableGamesSize,
    )

    // The requester comes before focusable so it targets this node. onPreviewKeyEvent sees keys
    // before any child, so the handler gets first refusal on every key.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent(keyHandler)
            .pointerInput(screenState, autoHideController, idleAnimationState) {
                // The watcher runs in the pointer scope. It restarts whenever the screen state,
                // the auto-hide controller or the idle state changes.
                with(PointerActivityWatcher(screenState, autoHideController, idleAnimationState)) { awaitPointerEventScope { watch() } }
            },
    ) {
        // Content inside reads the repeat controller through LocalBrowseHold, so it can react to a
        // held direction.
        CompositionLocalProvider(LocalBrowseHold provides repeatController) {
        // The games alpha is read inside graphicsLayer, so the fade redraws the layer without
        // recomposing the renderer.
        HomeContentRenderer(
            contentState,
            screenState.activePlatformId,
            viewSettings,
            platforms,
            settingsState.enablePlatformBrowser,
            browsingLevel,
            platformTransition,
            animations.platformBrowserAlpha,
            collectionTransition,
            collectionAnimations,
            PlatformBrowserSettings(
                globalPlatformBackgroundUri = settingsState.globalPlatformBackgroundUri,
                useGlobalBackgroundForAll = settingsState.useGlobalBackgroundForAll,
                slidesForeground = settingsState.platformSlidesForeground,
                showPlatformGamePreview = settingsState.showPlatformGamePreview,
                showPlatformLastPlayed = settingsState.showPlatformLastPlayed,
                showPlatformBackground = settingsState.showPlatformBackground,
                showBackground = settingsState.platformCardShowBackground,
                foreground = settingsState.platformCardForeground,
                viewMode = settingsState.platformBrowserViewMode,
                gridConfig = settingsState.platformBrowserGridConfig,
                overlayBottomInsetDp = complementInsetDp(actionBarHeight.value, browserBottomPadding).value,
                captureActiveCardFrameSnapshot = platformOptionsVisible.value,
                hideActiveCard = platformOptionsFlipState.isActive,
                contentBottomPadding = browserBottomPadding,
            ),
            actions,
            strategy,
            isFocused,
            launchAnimationState.isBusy,
            screenState.activeIndex,
            contentCallbacks,
            collectionsState.collections,
            collectionsState.gameCounts,
            collectionsState.previewGames,
            platformPreviewGames,
            platformLastPlayedGames,
            isSlideRightPressed.value,
            settingsState.platformNavigationButtons.opposite.rightLabel,
            openCollectionId,
            collectionsState.selectedCollectionGames,
            activeCollectionIndex.intValue,
            screenState.activeIndex,
            Modifier.fillMaxSize().graphicsLayer { alpha = animations.gamesAlpha.value },
        )
        }
        // The top bar appears only outside the browser. Its measured height feeds the top inset of
        // the game views.
        if (!inPlatformBrowser) {
            HomeTopBar(
                platforms = platforms,
                selectedIndex = screenState.activePlatformIndex,
                onPlatformSelected = selectPlatform,
                // The nav bar lights its shoulder hints while L1/R1 are held.
                isLeftNavEnabled = screenState.isL1Pressed,
                isRightNavEnabled = screenState.isR1Pressed,
                leftHintLabel = settingsState.platformNavigationButtons.leftLabel,
                rightHintLabel = settingsState.platformNavigationButtons.rightLabel,
                format = settingsState.timeFormat,
                modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth()
                    .onSizeChanged { size -> topBarHeight.value = with(density) { size.height.toDp() } },
            )
        }
        // The action bar: the launcher buttons' chips with the shown view's mode chip (its selector anchored at it),
        // back from a platform's games to the browser, edit in the collections list; in its centre the open collection,
        // the game counter or the browsed platform's game count. It slides away while auto-hidden.
        val onCollectionsPlatform = SystemCollections.isCollectionsPlatform(screenState.activePlatformId.orEmpty())
        // This works out what the action bar shows for the collection state: the view-mode chip,
        // the collections grid, or an open collection.
        val collectionBar = computeActionBarCollectionState(
            openCollectionId, collectionTransition.isExiting, onCollectionsPlatform, onCollectionsPlatform, !inPlatformBrowser,
        )
        // The chip and its selector belong to whichever view is shown, matching the enabled
        // selector handle.
        val viewModeHandle = if (inPlatformBrowser) platformViewModeHandle else gameViewModeHandle
        // The view-mode chip appears only when the collection state allows it. Search drops out
        // while the app drawer is open, and swap needs both a connected second screen and dual
        // screen enabled.
        val (leftActions, rightActions) = rememberDefaultGamepadActions(
            onToggleSettings = actions.navigation::onOpenSettings,
            onOpenFavorites = actions.onOpenFavorites,
            onToggleAppDrawer = actions.appDrawer::onOpenAppDrawer,
            settingsBinding = settingsState.openSettingsBinding,
            appDrawerBinding = settingsState.openAppDrawerBinding,
            viewModeAction = viewModeHandle.action.takeIf { collectionBar.showViewModeChip },
            swapScreensEnabled = settingsState.isSecondScreenConnected && settingsState.isDualScreenEnabled,
            onSwapScreens = actions.dualScreen::onSwapScreens,
            onSearch = { openSearchOverlay(true) }.takeIf { !state.showAppDrawer },
            searchBinding = settingsState.openSearchBinding,
        )
        // Back appears only when the browser is enabled and the games level is shown, because the
        // browser is what it returns to. Its sound depends on whether a collection is open.
        val backAction = if (settingsState.enablePlatformBrowser && !inPlatformBrowser) {
            rememberBackAction(sound = if (openCollectionId != null) SoundEvent.Back else SoundEvent.PlatformExit) {
                // An open collection is left first. A second press while it is exiting is ignored.
                if (openCollectionId != null) {
                    if (!collectionTransition.isExiting) contentCallbacks.onExitCollection()
                } else if (!platformTransition.isExiting) {
                    // The exit starts the fade. The level switches to Platforms only when the exit
                    // collector sees the games fully hidden.
                    platformTransition.startExiting()
                    actions.platform.onExitToPlatforms()
                }
            }
        } else null
        // Edit appears only on the collections grid and opens the editor for the collection at the
        // active index. An out-of-range index does nothing.
        val editAction = if (collectionBar.isCollectionsGrid) {
            rememberEditCollectionAction {
                collectionsState.collections.getOrNull(activeCollectionIndex.intValue)?.let(actions.onOpenCollectionEditor)
            }
        } else null
        // This is the platform under the browser's cursor, or an empty string when the index is
        // out of range.
        val browsedPlatformId = platforms.getOrNull(screenState.browserDisplayIndex)?.platform?.id.orEmpty()
        // The first match wins: an open collection, then the game counter outside the browser,
        // then the browsed platform's game count. If none match, the centre is empty.
        val centerSlot = when {
            collectionBar.isViewingCollection -> ActionBarCenterSlot(ActionBarKeys.CenterCollection) {
                CollectionCenterContent(
                    collectionsState.collections.firstOrNull { it.id == openCollectionId }?.name.orEmpty(),
                    collectionsState.selectedCollectionGames.size,
                )
            }
            showsGameCounter(!inPlatformBrowser && !collectionBar.isCollectionsGrid, settingsState.showGameCounter, state.totalGameCount) ->
                ActionBarCenterSlot(ActionBarKeys.CenterGameCounter) {
                    GameCounter(screenState.activeIndex, state.totalGameCount, alignment = TextAlign.Center)
                }
            showsPlatformGameCountLabel(inPlatformBrowser, settingsState.showPlatformGameCount, SystemCollections.isCollectionsPlatform(browsedPlatformId)) ->
                ActionBarCenterSlot(ActionBarKeys.CenterPlatformGameCount) {
                    // A platform with no known count shows 0. The plural form is chosen by that
                    // same count.
                    val count = platformGameCounts[browsedPlatformId] ?: 0
                    PlatformGameCountCenterContent(pluralStringResource(R.plurals.platform_games_count, count, count))
                }
            else -> null
        }
        // onSizeChanged comes before offset, so the measured height ignores the slide. The offset
        // lambda is read in placement, so the slide does not recompose the bar.
        GamepadActionBar(
            prependAction(leftActions, backAction),
            prependAction(rightActions, editAction),
            centerSlot,
            true,
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = HomeLayoutDefaults.ScreenHorizontalPadding)
                .onSizeChanged { size -> actionBarHeight.value = with(density) { size.height.toDp() } }
                .offset { IntOffset(0, animations.actionBarOffsetY.value.roundToPx()) }
                .graphicsLayer { alpha = animations.actionBarAlpha.value },
            onViewModeButtonPositioned = viewModeHandle.onButtonPositioned,
            allowStackedLayout = centerNeedsWideLayout(collectionBar.isCollectionsGrid, collectionBar.isViewingCollection),
        )

        // The overlay is composed only while open, so closing it drops its composition.
        if (showSearchOverlay.value) {
            SearchOverlay(
                onLaunchGame = { game ->
                    showSearchOverlay.value = false
                    actions.game.onLaunchClick(game)
                },
                onOpenGameOptions = { game ->
                    showSearchOverlay.value = false
                    reopenSearchAfterGameOptions.value = true
                    actions.game.onGameLongPress(game, null)
                },
                onDismiss = {
                    showSearchOverlay.value = false
                    searchPreserveStateOnOpen.value = false
                },
                preserveStateOnOpen = searchPreserveStateOnOpen.value,
                initiallyTouched = searchOpenedByTouch.value,
                tracker = searchTextEditingTracker,
            )
        }
        // The host gets the overlay and dialog states and routes every RetroAchievements action to
        // the view model.
        RetroAchievementsOverlayHost(
            progressOverlayUiState = gameAchievementsOverlayState,
            showAchievementsInfoDialog = isRaInfoDialogOpen,
            linkDialogUiState = raLinkDialogState,
            onDismissOverlay = actions.onDismissGameAchievements,
            onRetryOverlay = actions.onRetryOverlayGameAchievements,
            onSetViewMode = actions.onSetGameAchievementsViewMode,
            onAchievementFocused = actions.onSetGameAchievementsSelectedAchievement,
            onSetRaSet = actions.onSetGameAchievementsRaSet,
            onOpenSettings = actions.onOpenRetroAchievementsSettings,
            onOpenLinkDialog = actions.onOpenRaLinkDialog,
            onOpenAchievementsInfo = actions.onOpenRaInfoDialog,
            onDismissInfoDialog = actions.onDismissRaInfoDialog,
            onDismissLinkDialog = actions.onDismissRaLinkDialog,
            onFilterChanged = actions.onRaLinkDialogFilterChanged,
            onSelectCandidate = actions.onRaLinkDialogCandidateSelected,
            onConfirmSelection = actions.onRaLinkDialogConfirm,
            onUnlink = actions.onRaLinkDialogUnlink,
            onRetryLinkDialog = actions.onRaLinkDialogRetry,
        )
        // The picked game launches through the content callbacks, with the Boolean set to true.
        RandomGameRouletteHost(randomRoulette, onFetchRandomGameTile, onFetchRandomGameNames) { game ->
            contentCallbacks.onLaunchRandomGame(game, true)
        }
        // Dismissing clears the local visibility flag before telling the view model. This ends the
        // card-frame capture.
        HomePlatformOptionsOverlay(
            platformOptionsFlipState, platformOptionsState, platformOptionsCallbacks, platformMediaPickerState,
            settingsState, platformCardBounds.value, platformCardFrame.value,
            onDropdownVisibilityChanged = { isPlatformOptionsDropdownOpen.value = it },
            onDismiss = {
                platformOptionsVisible.value = false
                actions.platform.onDismissPlatformOptions()
            },
        )

        // Launch target inset 0.dp: the launch animation's end position is not offset by the bars.
        HomeScreenDialogsAndOverlays(
            launchTargetInset = 0.dp,
            launchAnimationState = launchAnimationState,
            overlayCache = overlayCache,
            onAnimationEnded = { launchAnimationState.onAnimationEnded() },
            gameOptionsUiState = gameOptionsState,
            gameOptionsFlipState = gameOptionsFlipState,
            gameMediaScrapeState = gameMediaScrapeState,
            actions = actions,
            state = state,
            settingsState = settingsState,
            areQuickPanelsVisible = !isSettingsOpen,
            animations = animations,
            volumeState = volumeState,
            brightnessState = brightnessState,
            alphabetScrollState = alphabetScrollState,
            onGameOptionsDropdownVisibilityChanged = { isGameOptionsDropdownOpen.value = it },
            onGameOptionsFullscreenViewerVisibilityChanged = { isGameOptionsFullscreenViewerOpen.value = it },
            onGameOptionsConfirmationVisibilityChanged = { isGameOptionsConfirmationOpen.value = it },
            onGameOptionsOverlayFocusChanged = { isGameOptionsOverlayFocused.value = it },
            focusRequester = focusRequester,
        )
        // Later children of a Box are drawn above earlier ones, so the selectors and the
        // quick-options popup sit over every other layer.
        gameViewModeHandle.selectorOverlay()
        platformViewModeHandle.selectorOverlay()
        HomeQuickOptionsPopup(gameViewModeHandle, platformViewModeHandle, settingsState, actions)
    }

    // Focus returns to the screen whenever it becomes interactive again.
    LaunchedEffect(isFocused) {
        // requestFocus throws when the requester is not attached. runCatching drops that failure,
        // so focus is simply not moved.
        if (isFocused) runCatching { focusRequester.requestFocus() }
    }
}
