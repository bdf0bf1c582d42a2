/*
 * Routes each home-screen key event through a fixed priority chain in which the first matching
 * case decides the result. When gamepad input is disabled every key is consumed. Otherwise the
 * idle animation is notified, and any open overlay gets first claim: search, achievements, random
 * roulette, the slide layout editor, view-mode settings, then view-mode selectors or the platform
 * options dropdown. Only when none is active does the handler update the slide-right flag and
 * delegate to processHomeScreenKeyEvent. It passes the current constructor values and MutableState
 * reads, plus lambdas that write back into those states or call HomeActions. Plain constructor
 * values are fixed when the handler is built, so an older instance keeps acting on older values.
 */
package com.obnelia.launcher.ui.home

import android.view.KeyEvent as AndroidKeyEvent
import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.input.HotkeyManager
import com.obnelia.launcher.ui.home.browse.BrowseRepeatController
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.input.HomeInputHandler
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.quickoptions.filterKeyForQuickOptionsOverlay
import com.obnelia.launcher.ui.home.random.RandomGameRouletteState
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlayUiState
import com.obnelia.launcher.ui.home.search.filterKeyForSearchOverlay
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy
import com.obnelia.launcher.ui.overlay.OverlayDefaults
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

/** Hardware keyboard, D-pad, and chord handling for the home screen. */
internal class HomeKeyEventHandler(
    private val gamepadInputEnabled: Boolean,
    private val idleAnimationState: IdleAnimationState,
    private val screenState: HomeScreenState,
    private val searchTextEditingTracker: OverlayTextEditingTracker,
    private val canOpenSearch: Boolean,
    private val rootView: View,
    private val gameViewModeHandle: ViewModeActionHandle,
    private val platformViewModeHandle: ViewModeActionHandle,
    private val launchAnimationState: LaunchAnimationState,
    private val gameAchievementsOverlayState: GameAchievementsOverlayUiState?,
    private val randomRoulette: RandomGameRouletteState,
    private val slideLayoutEditingSurface: SlideSurface?,
    private val openSearchOverlay: (Boolean) -> Unit,
    private val showSearchOverlayState: MutableState<Boolean>,
    private val isPlatformOptionsDropdownOpenState: MutableState<Boolean>,
    private val isSlideRightPressedState: MutableState<Boolean>,
    private val activeCollectionIndexState: MutableIntState,
    private val activeCollectionBoundsState: MutableState<Rect?>,
    private val isGameOptionsOverlayFocusedState: MutableState<Boolean>,
    private val isGameOptionsDropdownOpenState: MutableState<Boolean>,
    private val isGameOptionsFullscreenViewerOpenState: MutableState<Boolean>,
    private val isGameOptionsConfirmationOpenState: MutableState<Boolean>,
    private val gameMediaScrapeState: GameMediaScrapePickerState,
    private val gameOptionsState: GameOptionsUiState?,
    private val showGameViewSelector: Boolean,
    private val showPlatformBrowserActions: Boolean,
    private val showPlatformOptionsState: MutableState<Boolean>,
    private val platformMediaPickerState: PlatformMediaPickerState,
    private val navigablePlatforms: List<PlatformWithDetails>,
    private val soundManager: SoundManager,
    private val focusRequester: FocusRequester,
    private val actions: HomeActions,
    private val homeUiState: HomeUiState,
    private val hasPendingDisplayChoice: Boolean,
    private val onDismissDisplayChoice: () -> Unit,
    private val isSettingsOpen: Boolean,
    private val browsingLevel: BrowsingLevel,
    private val activePlatformIndex: Int,
    private val browserDisplayIndex: Int,
    private val activePlatformId: String?,
    private val alphabetScrollState: AlphabetScrollState,
    private val pendingAlphabetJumpDirectionState: MutableState<Int?>,
    private val pendingCollectionExitState: MutableState<Boolean>,
    private val pendingCollectionExitDelegate: MutableState<Boolean>,
    private val isInputBlocked: Boolean,
    private val onBrowsingLevelChange: (BrowsingLevel) -> Unit,
    private val platformLastPlayedGames: Map<String, GameTile>,
    private val lastPlayedCardBoundsState: MutableState<Rect?>,
    private val showGamesActions: Boolean,
    private val isRaConfigured: Boolean,
    private val activeGameForAchievements: GameTile?,
    private val hotkeyManager: HotkeyManager,
    private val inputHandler: HomeInputHandler,
    private val settingsState: SettingsUiState,
    private val isInsideCollectionView: Boolean,
    private val selectedCollectionId: String?,
    private val selectedCollectionGames: List<GameTile>,
    private val userCollections: List<UserCollection>,
    private val collectionsGridColumns: Int,
    private val visibleGames: List<GameTile>,
    private val strategy: GameViewStrategy,
    private val platformTransition: PlatformTransitionState,
    private val collectionTransition: CollectionTransitionState,
    private val gameOptionsFlipState: GameOptionsFlipState,
    private val launchGameFromInput: (GameTile, Boolean) -> Unit,
    private val startLaunchAnimation: (GameTile, Rect) -> Unit,
    private val openRandomRoulette: () -> Unit,
    private val scheduleSearchChordCommit: (() -> Unit) -> Unit,
    private val repeatController: BrowseRepeatController,
    private val navigableGamesSizeState: androidx.compose.runtime.State<Int>,
) : (KeyEvent) -> Boolean {
    // Each branch below returns, so an earlier check hides every later one. For example, while the
    // search overlay is showing, a non-null achievements state is never consulted. The Boolean
    // result tells the caller whether the event was consumed.
    override fun invoke(event: KeyEvent): Boolean {
        // The Android event is read for repeatCount and keyCode, which the checks below use
        // alongside the Compose event type.
        val keyEvent = event.nativeKeyEvent
            // Returning true here consumes every key without reaching any overlay or home
            // handling, and it also skips the idle notification below.
            if (!gamepadInputEnabled) return true
            // Runs for every event that passes the gate, including key-up and auto-repeat, and
            // before any overlay can swallow it. Any key therefore counts as input for the idle
            // animation.
            idleAnimationState.onInput()
            if (showSearchOverlayState.value) {
                // The search filter decides alone while the overlay shows, and the tracker's
                // editing flag lets it treat text entry differently from navigation.
                return filterKeyForSearchOverlay(
                    keyEvent = event,
                    isTextEditing = searchTextEditingTracker.isEditing,
                )
            }
            // A non-null achievements state means that overlay is present. Every path inside this
            // block returns, so nothing below runs while it exists.
            gameAchievementsOverlayState?.let { achievementsOverlay ->
                if (event.type == KeyEventType.KeyDown &&
                    keyEvent.repeatCount == 0 &&
                    keyEvent.keyCode == AndroidKeyEvent.KEYCODE_BUTTON_R1
                ) {
                    // Only the first KeyDown of R1 (repeatCount 0) toggles the view. Holding R1
                    // therefore does not flip back and forth, and its key-up and repeats fall
                    // through to the generic overlay filter.
                    actions.onSetGameAchievementsViewMode(
                        when (achievementsOverlay.viewMode) {
                            // The when is used as a value over the enum, so these two branches
                            // must cover every view mode. Each press swaps ICONS to LIST or LIST
                            // to ICONS.
                            GameAchievementsViewMode.ICONS -> GameAchievementsViewMode.LIST
                            GameAchievementsViewMode.LIST -> GameAchievementsViewMode.ICONS
                        },
                    )
                    // Consuming the toggling press keeps the overlay filter from also acting on
                    // it.
                    return true
                }
                // Every other key while the achievements overlay is present goes through the
                // shared overlay filter, and its answer is final.
                return OverlayDefaults.filterKeyForOverlay(event)
            }
            if (randomRoulette.isActive) {
                // While the roulette runs, keys are filtered as for any overlay, so home browsing
                // and launch handling never see them.
                return OverlayDefaults.filterKeyForOverlay(event)
            }
            if (slideLayoutEditingSurface != null) {
                // Returning false leaves the event unconsumed during slide layout editing, so it
                // can go on to other handlers. No home navigation runs in this state.
                return false
            }
            if (gameViewModeHandle.isSettingsOpen || platformViewModeHandle.isSettingsOpen) {
                // Settings panels of either view mode use the quick-options filter with the
                // configured tab buttons. Save shortcuts are enabled only when the game view-mode
                // settings are the ones open.
                return filterKeyForQuickOptionsOverlay(
                    keyEvent = event,
                    tabNav = settingsState.settingsTabNavigationButtons,
                    hasSaveShortcuts = gameViewModeHandle.isSettingsOpen,
                )
            }
            // This is checked after the settings case, so a settings panel takes precedence even
            // when a handle also reports isOpen.
            if (gameViewModeHandle.isOpen || platformViewModeHandle.isOpen || isPlatformOptionsDropdownOpenState.value) {
                // Open selectors and the platform options dropdown get the generic overlay filter,
                // and home handling is skipped.
                return OverlayDefaults.filterKeyForOverlay(event)
            }
            // The slide-right key is the right key of the opposite of the configured platform
            // navigation buttons, not of those buttons themselves.
            val rightKeycode = settingsState.platformNavigationButtons.opposite.rightKeyCode
            if (keyEvent.keyCode == rightKeycode) {
                // The flag becomes true only on KeyDown while the active slide shows last-played.
                // Any other event type for that key, such as key-up, clears it. This runs before
                // delegation, whatever processHomeScreenKeyEvent returns.
                isSlideRightPressedState.value =
                    event.type == KeyEventType.KeyDown && screenState.activeSlideShowsLastPlayed
            }
            // All MutableState values are read at this moment, so the delegate sees the state as
            // of this event. The lambdas write back into the same holders. Achievements can toggle
            // only when games actions show, RA is configured, the active game has a platform id,
            // no game options state exists and the app drawer is closed. Platform options set
            // their flag first, then look up the platform by browserDisplayIndex and fall back to
            // activePlatformId. A platform selection passes updateBrowser as the inverse of
            // suppressSound. Loading all games records the jump direction before requesting the
            // load, and no load happens when activePlatformId is null. Hiding the alphabet scroll
            // is a no-op here.
            return processHomeScreenKeyEvent(
                event = event,
                screenState = screenState,
                hotkeyManager = hotkeyManager,
                inputHandler = inputHandler,
                soundManager = soundManager,
                actions = actions,
                uiState = homeUiState,
                settingsState = settingsState,
                gameOptionsState = gameOptionsState,
                browsingLevel = browsingLevel,
                activePlatformId = activePlatformId,
                activePlatformIndex = activePlatformIndex,
                browserDisplayIndex = browserDisplayIndex,
                navigablePlatforms = navigablePlatforms,
                isInputBlocked = isInputBlocked,
                isInsideCollectionView = isInsideCollectionView,
                selectedCollectionId = selectedCollectionId,
                selectedCollectionGames = selectedCollectionGames,
                userCollections = userCollections,
                activeCollectionIndex = activeCollectionIndexState.intValue,
                activeCollectionBounds = activeCollectionBoundsState.value,
                collectionsGridColumns = collectionsGridColumns,
                visibleGames = visibleGames,
                strategy = strategy,
                platformTransition = platformTransition,
                collectionTransition = collectionTransition,
                launchAnimationState = launchAnimationState,
                gameOptionsFlipState = gameOptionsFlipState,
                isGameOptionsOverlayFocused = isGameOptionsOverlayFocusedState.value,
                isGameOptionsDropdownOpen = isGameOptionsDropdownOpenState.value,
                isGameOptionsFullscreenViewerOpen = isGameOptionsFullscreenViewerOpenState.value,
                isGameOptionsConfirmationOpen = isGameOptionsConfirmationOpenState.value,
                isGameOptionsMediaScrapePickerOpen = gameMediaScrapeState.isOpen,
                hasGameOptionsOverlayRequest = gameOptionsState?.overlayPickerRequest != null,
                showGameViewSelector = showGameViewSelector,
                isGameViewSelectorOpen = gameViewModeHandle.openSelector,
                showPlatformBrowserActions = showPlatformBrowserActions,
                isPlatformBrowserSelectorOpen = platformViewModeHandle.openSelector,
                canToggleAchievements = showGamesActions && isRaConfigured &&
                    activeGameForAchievements?.platformId != null &&
                    gameOptionsState == null &&
                    !homeUiState.showAppDrawer,
                onToggleAchievements = {
                    activeGameForAchievements?.let { actions.onOpenGameAchievements(it) }
                },
                onOpenPlatformOptions = {
                    showPlatformOptionsState.value = true
                    val platform = navigablePlatforms.getOrNull(browserDisplayIndex)
                        ?: activePlatformId?.let { id ->
                            navigablePlatforms.firstOrNull { it.platform.id == id }
                        }
                    platform?.let { actions.platform.onOpenPlatformOptions(it) }
                },
                isPlatformOptionsOpen = showPlatformOptionsState.value,
                isPlatformMediaPickerOpen = platformMediaPickerState.isOpen,
                hasPendingDisplayChoice = hasPendingDisplayChoice,
                onDismissDisplayChoice = onDismissDisplayChoice,
                isSettingsOpen = isSettingsOpen,
                onBrowsingLevelChange = onBrowsingLevelChange,
                onPlatformSelected = { index, shouldFocusContent, shouldHandleBrowsingLevelChange, suppressSound, direction ->
                    updatePlatformSelection(
                        platforms = navigablePlatforms,
                        state = screenState,
                        level = browsingLevel,
                        actions = actions,
                        settingsState = settingsState,
                        soundManager = soundManager,
                        initialFocusRequester = focusRequester,
                        index = index,
                        requestFocus = shouldFocusContent,
                        notifyChange = shouldHandleBrowsingLevelChange,
                        updateBrowser = !suppressSound,
                        direction = direction,
                    )
                },
                onBackFromCollectionDetail = CollectionBackAction(
                    actions = actions,
                    collectionTransition = collectionTransition,
                    pendingCollectionExit = pendingCollectionExitDelegate,
                ),
                onForwardFromCollectionList = CollectionForwardAction(
                    actions = actions,
                    collectionTransition = collectionTransition,
                    pendingCollectionExit = pendingCollectionExitDelegate,
                ),
                onLaunchStandard = launchGameFromInput,
                onLaunchWithAnimation = startLaunchAnimation,
                onActiveCollectionIndexChanged = { index ->
                    activeCollectionIndexState.intValue = index
                    actions.onActiveCollectionIndexChanged(index)
                },
                pendingCollectionExit = pendingCollectionExitState,
                onShowAlphabetScroll = { letter, letters, direction, currentLetterIndex, favoriteLetterIndices ->
                    alphabetScrollState.show(letter, letters, direction, currentLetterIndex, favoriteLetterIndices)
                },
                onHideAlphabetScroll = { },
                onLoadAllGames = { direction ->
                    pendingAlphabetJumpDirectionState.value = direction
                    activePlatformId?.let { actions.onLoadAllGames(it) }
                },
                onOpenRandomRoulette = openRandomRoulette,
                onQuickLaunchlastPlayed = {
                    val platform = navigablePlatforms.getOrNull(browserDisplayIndex)
                    val lastPlayedGame = platform?.platform?.id?.let { platformId ->
                        platformLastPlayedGames[platformId]
                    }
                    if (lastPlayedGame != null) {
                        // The quick launch only reaches this point when the platform at
                        // browserDisplayIndex has an entry in platformLastPlayedGames. Otherwise
                        // the key does nothing in this lambda.
                        val bounds = lastPlayedCardBoundsState.value
                        // Known card bounds let the launch animation start from where the
                        // last-played card sits on screen.
                        if (bounds != null) {
                            startLaunchAnimation(lastPlayedGame, bounds)
                        } else {
                            // Without bounds there is no rect to animate from, so the game is
                            // launched through the plain launch-click action instead.
                            actions.game.onLaunchClick(lastPlayedGame)
                        }
                    }
                },
                isRandomRouletteActive = randomRoulette.isActive,
                onToggleViewMode = {
                    rootView.requestFocusFromTouch()
                    if (showGameViewSelector) {
                        // Focus is first pulled to the root view from touch mode. The game
                        // view-mode selector opens when the game view selector is shown.
                        gameViewModeHandle.openSelector()
                    } else {
                        // Otherwise the platform view-mode selector opens, so exactly one of the
                        // two selectors opens per toggle.
                        platformViewModeHandle.openSelector()
                    }
                },
                canOpenSearch = canOpenSearch,
                onOpenSearch = { openSearchOverlay(false) },
                scheduleSearchChordCommit = scheduleSearchChordCommit,
                isPlatformReorderActive = screenState.isPlatformReorderActive,
                onPlatformReorderMove = { fromIndex, toIndex ->
                    movePlatformForReorder(
                        platforms = navigablePlatforms,
                        homeState = screenState,
                        soundManager = soundManager,
                        fromIndex = fromIndex,
                        toIndex = toIndex,
                    )
                },
                onPlatformReorderCommit = {
                    exitPlatformReorder(screenState, rootView, soundManager, settingsState, actions)
                },
                repeatController = repeatController,
                navigableGamesSize = { navigableGamesSizeState.value },
            )
    }

}
