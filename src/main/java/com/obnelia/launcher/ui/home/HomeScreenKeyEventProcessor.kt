package com.obnelia.launcher.ui.home

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.input.HotkeyManager
import com.obnelia.launcher.managers.PlatformNavigationDirection
import com.obnelia.launcher.ui.home.browse.BrowseRepeatController
import com.obnelia.launcher.ui.home.browse.BrowseStepPolicy
import com.obnelia.launcher.ui.home.browse.browseStepDirection
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.input.BrowsingContext
import com.obnelia.launcher.ui.home.input.HandleResult
import com.obnelia.launcher.ui.home.input.HomeHotkeyEventContext
import com.obnelia.launcher.ui.home.input.HomeInputHandler
import com.obnelia.launcher.ui.home.input.InputResultCallbacks
import com.obnelia.launcher.ui.home.input.InputResultHandler
import com.obnelia.launcher.ui.home.input.InputState
import com.obnelia.launcher.ui.home.input.AlphabetJumpHelper
import com.obnelia.launcher.ui.home.input.processHomeHotkeyEvent
import com.obnelia.launcher.ui.home.reorder.PlatformReorderKeyResult
import com.obnelia.launcher.ui.home.reorder.PlatformReorderLogic
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy
import com.obnelia.launcher.ui.home.strategies.SearchChordDeferral

/** Back from a collection's games: the animated exit to the collections list. */
internal typealias CollectionBackAction = ExitCollectionAnimatedAction

/**
 * Forward from the collections list into one collection. An exit still pending from the last
 * collection is cancelled first, then the enter transition starts from the collection's slot.
 */
internal class CollectionForwardAction(
    private val actions: HomeActions,
    private val collectionTransition: CollectionTransitionState,
    private val pendingCollectionExit: MutableState<Boolean>,
) : (UserCollection, Int, Rect?) -> Unit {
    override fun invoke(collection: UserCollection, index: Int, bounds: Rect?) {
        if (pendingCollectionExit.value) {
            pendingCollectionExit.value = false
            actions.onCancelCollectionExit()
        }
        collectionTransition.startEntering(collection.id, index, bounds)
        actions.onEnterCollection(collection.id)
    }
}

/**
 * The home screen's own key handling, after the overlay layers of [HomeKeyEventHandler]: the
 * dialogs and sheets that hold focus, platform reorder, the hotkeys, the launcher buttons and
 * platform navigation ([HomeInputHandler], [InputResultHandler]), then the collections list and the
 * games of the browsed platform. Returns true when the key is consumed.
 */
@Suppress("LongParameterList", "LongMethod", "CyclomaticComplexMethod", "ReturnCount", "UNUSED_PARAMETER")
internal fun processHomeScreenKeyEvent(
    event: KeyEvent,
    screenState: HomeScreenState,
    hotkeyManager: HotkeyManager,
    inputHandler: HomeInputHandler,
    soundManager: SoundManager,
    actions: HomeActions,
    uiState: HomeUiState,
    settingsState: SettingsUiState,
    gameOptionsState: GameOptionsUiState?,
    browsingLevel: BrowsingLevel,
    activePlatformId: String?,
    activePlatformIndex: Int,
    browserDisplayIndex: Int,
    navigablePlatforms: List<PlatformWithDetails>,
    isInputBlocked: Boolean,
    isInsideCollectionView: Boolean,
    selectedCollectionId: String?,
    selectedCollectionGames: List<GameTile>,
    userCollections: List<UserCollection>,
    activeCollectionIndex: Int,
    activeCollectionBounds: Rect?,
    collectionsGridColumns: Int,
    visibleGames: List<GameTile>,
    strategy: GameViewStrategy,
    platformTransition: PlatformTransitionState,
    collectionTransition: CollectionTransitionState,
    launchAnimationState: LaunchAnimationState,
    gameOptionsFlipState: GameOptionsFlipState,
    isGameOptionsOverlayFocused: Boolean,
    isGameOptionsDropdownOpen: Boolean,
    isGameOptionsFullscreenViewerOpen: Boolean,
    isGameOptionsConfirmationOpen: Boolean,
    isGameOptionsMediaScrapePickerOpen: Boolean,
    hasGameOptionsOverlayRequest: Boolean,
    showGameViewSelector: Boolean,
    // The two selector parameters carry the handles' openers, used by a long Select.
    isGameViewSelectorOpen: () -> Unit,
    showPlatformBrowserActions: Boolean,
    isPlatformBrowserSelectorOpen: () -> Unit,
    // No key of this screen is bound to the achievements and view-mode toggles.
    canToggleAchievements: Boolean,
    onToggleAchievements: () -> Unit,
    onOpenPlatformOptions: () -> Unit,
    isPlatformOptionsOpen: Boolean,
    isPlatformMediaPickerOpen: Boolean,
    hasPendingDisplayChoice: Boolean,
    onDismissDisplayChoice: () -> Unit,
    isSettingsOpen: Boolean,
    onBrowsingLevelChange: (BrowsingLevel) -> Unit,
    onPlatformSelected: (Int, Boolean, Boolean, Boolean, PlatformNavigationDirection) -> Unit,
    onBackFromCollectionDetail: () -> Unit,
    onForwardFromCollectionList: (UserCollection, Int, Rect?) -> Unit,
    onLaunchStandard: (GameTile, Boolean) -> Unit,
    onLaunchWithAnimation: (GameTile, Rect) -> Unit,
    onActiveCollectionIndexChanged: (Int) -> Unit,
    pendingCollectionExit: MutableState<Boolean>,
    onShowAlphabetScroll: (Char, List<Char>, Int, Int, Set<Int>) -> Unit,
    onHideAlphabetScroll: () -> Unit,
    onLoadAllGames: (Int) -> Unit,
    onOpenRandomRoulette: () -> Unit,
    onQuickLaunchlastPlayed: () -> Unit,
    isRandomRouletteActive: Boolean,
    onToggleViewMode: () -> Unit,
    canOpenSearch: Boolean,
    onOpenSearch: () -> Unit,
    scheduleSearchChordCommit: (() -> Unit) -> Unit,
    isPlatformReorderActive: Boolean,
    onPlatformReorderMove: (Int, Int) -> Unit,
    onPlatformReorderCommit: () -> Unit,
    repeatController: BrowseRepeatController,
    navigableGamesSize: () -> Int,
): Boolean {
    val key = event.nativeKeyEvent
    val isKeyDown = event.type == KeyEventType.KeyDown
    val isFreshPress = isKeyDown && key.repeatCount == 0
    val isBackKey = key.keyCode == AndroidKeyEvent.KEYCODE_BUTTON_B || key.keyCode == AndroidKeyEvent.KEYCODE_BACK
    // The settings screen and the dialogs and sheets that hold focus take their own keys.
    if (isSettingsOpen) return false
    if (hasPendingDisplayChoice) {
        if (isBackKey && isFreshPress) {
            onDismissDisplayChoice()
            return true
        }
        return false
    }
    if (isPlatformOptionsOpen || isPlatformMediaPickerOpen) return false
    val hasGameOptionsOverlay = gameOptionsState != null || gameOptionsFlipState.isActive
    if (hasGameOptionsOverlay && (isGameOptionsDropdownOpen || isGameOptionsFullscreenViewerOpen ||
            isGameOptionsConfirmationOpen || isGameOptionsMediaScrapePickerOpen || hasGameOptionsOverlayRequest)
    ) {
        return false
    }
    // A launch or a transition in progress takes no key; Back still reaches the launch's own
    // back handler.
    if (isInputBlocked) return key.keyCode != AndroidKeyEvent.KEYCODE_BACK

    // Platform reorder (only the browser's grid picks a card up): the D-pad moves the picked-up
    // platform as the grid steps its cards, a row at a time up and down, and a key at an edge does
    // nothing; confirm or back drops it. No other key reaches the screen.
    if (isPlatformReorderActive) {
        if (isKeyDown) {
            val grid = settingsState.platformBrowserGridConfig
            when (val reorder = PlatformReorderLogic.resolveReorderKeyDown(
                key.keyCode, browserDisplayIndex, navigablePlatforms.size, effectivePlatformGridColumns(grid), grid.gridOrientation,
            )) {
                is PlatformReorderKeyResult.Move -> onPlatformReorderMove(browserDisplayIndex, reorder.targetIndex)
                PlatformReorderKeyResult.Exit -> if (key.repeatCount == 0) onPlatformReorderCommit()
                else -> Unit
            }
        }
        return true
    }

    val inPlatformBrowser = settingsState.enablePlatformBrowser && browsingLevel == BrowsingLevel.Platforms
    val browsingContext = when {
        inPlatformBrowser && settingsState.platformBrowserViewMode == PlatformBrowserViewMode.Grid ->
            BrowsingContext.PLATFORM_BROWSER_GRID
        inPlatformBrowser -> BrowsingContext.PLATFORM_BROWSER
        settingsState.enablePlatformBrowser -> BrowsingContext.GAMES_VIEW
        else -> BrowsingContext.GAMES_VIEW_NO_BROWSER
    }
    val isInCollectionsList = !inPlatformBrowser && !isInsideCollectionView &&
        activePlatformId != null && SystemCollections.isCollectionsPlatform(activePlatformId)
    // Platforms step from the browser's card in the browser and from the shown platform elsewhere.
    val platformIndex = if (inPlatformBrowser) browserDisplayIndex else activePlatformIndex
    val selectPlatform = { index: Int, playSound: Boolean, direction: PlatformNavigationDirection ->
        if (isInsideCollectionView) onBackFromCollectionDetail()
        onPlatformSelected(index, true, true, !playSound, direction)
    }
    val inputCallbacks = object : InputResultCallbacks {
        override val releaseL1: () -> Unit = { screenState.isL1Pressed = false }
        override val releaseR1: () -> Unit = { screenState.isR1Pressed = false }
        override val navigateToPreviousPlatform: (Boolean, Boolean) -> Unit = { playSound, updateL1Visual ->
            if (updateL1Visual) screenState.isL1Pressed = true
            selectPlatform(
                PlatformSelectionHelper.previousIndex(platformIndex, navigablePlatforms.size), playSound,
                PlatformNavigationDirection.Left,
            )
        }
        override val navigateToNextPlatform: (Boolean, Boolean) -> Unit = { playSound, updateR1Visual ->
            if (updateR1Visual) screenState.isR1Pressed = true
            selectPlatform(
                PlatformSelectionHelper.nextIndex(platformIndex, navigablePlatforms.size), playSound,
                PlatformNavigationDirection.Right,
            )
        }
        override val enterPlatform: () -> Unit = enter@{
            val platformId = navigablePlatforms.getOrNull(browserDisplayIndex)?.platform?.id ?: return@enter
            onPlatformSelected(browserDisplayIndex, true, true, true, PlatformNavigationDirection.None)
            soundManager.playPlatformEnterSound()
            // The level switches to Games before the platform change is reported.
            onBrowsingLevelChange(BrowsingLevel.Games)
            actions.onPlatformChanged(platformId)
        }
        override val exitToPlatformBrowser: () -> Unit = {
            if (isInsideCollectionView) {
                if (!collectionTransition.isExiting && !pendingCollectionExit.value) {
                    onBackFromCollectionDetail()
                    soundManager.playBackSound()
                }
            } else if (!platformTransition.isExiting) {
                platformTransition.startExiting()
                actions.platform.onExitToPlatforms()
                soundManager.playPlatformExitSound()
            }
        }
        override val openPlatformOptions: () -> Unit = onOpenPlatformOptions
        override val openSearch: () -> Unit = { if (canOpenSearch) onOpenSearch() }
        override val launchLastPlayed: () -> Unit = onQuickLaunchlastPlayed
        override val triggerRandomGame: () -> Unit = onOpenRandomRoulette
        override val getGameAtIndex: (Int) -> GameTile? = { visibleGames.getOrNull(it) }
        override val getActiveCardBounds: () -> Rect? = { strategy.activeCardBounds }
        override val getActivePlatformForSettings: () -> PlatformWithDetails? = {
            navigablePlatforms.getOrNull(platformIndex)
        }
    }
    val inputResultHandler = InputResultHandler(soundManager, actions)

    // Hotkeys first: a held modifier, its combos and its release (Select opens the options of the
    // focused item, a long Select the view selector).
    val hotkeyContext = HomeHotkeyEventContext(
        hotkeyManager = hotkeyManager,
        soundManager = soundManager,
        actions = actions,
        state = uiState,
        gameOptionsState = gameOptionsState,
        gameOptionsFlipState = gameOptionsFlipState,
        settingsState = settingsState,
        browsingLevel = browsingLevel,
        isInsideCollectionView = isInsideCollectionView,
        platformTransition = platformTransition,
        collectionTransition = collectionTransition,
        exitCollectionAnimated = onBackFromCollectionDetail,
        hasGameOptionsOverlay = hasGameOptionsOverlay,
        browsingContext = browsingContext,
        inputResultHandler = inputResultHandler,
        inputCallbacks = inputCallbacks,
        activeIndex = screenState.activeIndex,
        canTriggerGameViewSelectorWithSelect = showGameViewSelector && !hasGameOptionsOverlay,
        canTriggerPlatformViewSelectorWithSelect = showPlatformBrowserActions && !hasGameOptionsOverlay,
        openGameViewSelector = isGameViewSelectorOpen,
        openPlatformViewSelector = isPlatformBrowserSelectorOpen,
        isInCollectionsList = isInCollectionsList,
        activeCollectionIndex = activeCollectionIndex,
        userCollections = userCollections,
    )
    processHomeHotkeyEvent(key, hotkeyContext)?.let { return it }

    // With the shoulder chord on, a platform shoulder waits a moment for the other one: both
    // together open search, one alone steps the platform once the wait is over.
    if (settingsState.searchShoulderChordEnabled && canOpenSearch && !hasGameOptionsOverlay && !uiState.showAppDrawer) {
        val buttons = settingsState.platformNavigationButtons
        val stepPlatform = { direction: Int ->
            val index = if (direction < 0) {
                PlatformSelectionHelper.previousIndex(platformIndex, navigablePlatforms.size)
            } else {
                PlatformSelectionHelper.nextIndex(platformIndex, navigablePlatforms.size)
            }
            selectPlatform(
                index, true,
                if (direction < 0) PlatformNavigationDirection.Left else PlatformNavigationDirection.Right,
            )
        }
        when (val chord = screenState.searchChordDeferral.onKeyEvent(
            key.keyCode, key.action, key.repeatCount, buttons.leftKeyCode, buttons.rightKeyCode,
        )) {
            is SearchChordDeferral.Result.Defer -> {
                scheduleSearchChordCommit {
                    screenState.searchChordDeferral.commitTimeout(chord.token)?.let(stepPlatform)
                }
                return true
            }
            SearchChordDeferral.Result.Chord -> {
                soundManager.playSelectionSound()
                onOpenSearch()
                return true
            }
            is SearchChordDeferral.Result.CommitStep -> {
                stepPlatform(chord.direction)
                if (key.keyCode == buttons.leftKeyCode || key.keyCode == buttons.rightKeyCode) return true
            }
            SearchChordDeferral.Result.PassThrough -> Unit
        }
    }

    // Launcher buttons, the game options' back, and platform navigation.
    val inputState = InputState(
        browsingContext = browsingContext,
        isAppDrawerVisible = uiState.showAppDrawer,
        hasGameOptionsOverlay = hasGameOptionsOverlay,
        hasPlatforms = navigablePlatforms.isNotEmpty(),
        platformCount = navigablePlatforms.size,
        platformNavigationButtons = settingsState.platformNavigationButtons,
        openSettingsBinding = settingsState.openSettingsBinding,
        openAppDrawerBinding = settingsState.openAppDrawerBinding,
        openVirtualScreenBinding = settingsState.openVirtualScreenBinding,
        openSearchBinding = settingsState.openSearchBinding.takeIf { canOpenSearch },
        isSecondaryDisplayConnected = settingsState.isSecondScreenConnected,
        isDualScreenEnabled = settingsState.isDualScreenEnabled,
        isRandomSpinActive = isRandomRouletteActive,
        showRandomButton = settingsState.showPlatformRandomButton,
        showLastPlayed = settingsState.showPlatformLastPlayed,
        isSettingsOpen = isSettingsOpen,
    )
    val result = inputHandler.handleKeyEvent(event, inputState)
    if (inputResultHandler.handle(result, inputCallbacks, screenState.activeIndex) == HandleResult.Consumed) {
        return true
    }

    // The platform grid steps its cards with the D-pad, a row at a time across the rows.
    if (browsingContext == BrowsingContext.PLATFORM_BROWSER_GRID && !hasGameOptionsOverlay && !uiState.showAppDrawer) {
        val grid = settingsState.platformBrowserGridConfig
        handlePlatformBrowserGridNavigation(
            key.keyCode, browserDisplayIndex, navigablePlatforms.size, effectivePlatformGridColumns(grid), grid.gridOrientation,
        )?.let { target ->
            if (isKeyDown) selectPlatform(target, false, PlatformNavigationDirection.None)
            return true
        }
    }
    // Keys the sheets, the drawer and the browser did not take go to them, not to the games.
    if (hasGameOptionsOverlay || uiState.showAppDrawer || inPlatformBrowser) return false

    val direction = browseStepDirection(key.keyCode)
    if (isInCollectionsList) {
        // The list is a grid of the collections and a trailing add tile.
        val lastIndex = userCollections.size
        if (direction != null) {
            if (isKeyDown) {
                val profile = com.obnelia.launcher.ui.home.browse.BrowseStepProfile(
                    com.obnelia.launcher.ui.home.browse.BrowseStepAxis.Grid,
                    stride = collectionsGridColumns,
                )
                val target = BrowseStepPolicy.step(activeCollectionIndex, direction, profile, lastIndex + 1)
                if (target != activeCollectionIndex) {
                    soundManager.playGameNavigationSound()
                    onActiveCollectionIndexChanged(target)
                }
            }
            return true
        }
        if (isFreshPress && (key.keyCode == AndroidKeyEvent.KEYCODE_BUTTON_A ||
                key.keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER || key.keyCode == AndroidKeyEvent.KEYCODE_ENTER)
        ) {
            val collection = userCollections.getOrNull(activeCollectionIndex)
            soundManager.playSelectionSound()
            if (collection != null) {
                onForwardFromCollectionList(collection, activeCollectionIndex, activeCollectionBounds)
            } else {
                actions.onOpenCollectionCreator()
            }
            return true
        }
        return false
    }

    // The opposite pair of the platform buttons jumps to the previous or next initial letter.
    val oppositeButtons = settingsState.platformNavigationButtons.opposite
    val letterDirection = when (key.keyCode) {
        oppositeButtons.leftKeyCode -> -1
        oppositeButtons.rightKeyCode -> 1
        else -> 0
    }
    if (letterDirection != 0) {
        if (!isKeyDown) {
            onHideAlphabetScroll()
            return true
        }
        val source = resolveAlphabetScrollSource(
            currentPlatformId = uiState.currentPlatformId,
            activePlatformId = activePlatformId,
            isPlatformLoading = uiState.isPlatformLoading,
            visibleGames = visibleGames,
            totalGameCount = uiState.totalGameCount,
            selectedCollectionId = selectedCollectionId,
            selectedCollectionGames = selectedCollectionGames,
            userCollectionIds = userCollections.mapTo(mutableSetOf()) { it.id },
            gameSortOrder = settingsState.gameSortOrder,
        ) ?: return true
        if (source.shouldLoadAllGames) {
            // The jump runs once the rest of the platform's games are loaded.
            onLoadAllGames(letterDirection)
        } else if (source.isReady) {
            jumpToAdjacentLetter(screenState, source, letterDirection, soundManager, onShowAlphabetScroll)
        }
        return true
    }

    // The D-pad steps the games, repeating while it is held.
    if (direction != null) {
        if (visibleGames.isEmpty()) return false
        return repeatController.onDirectionalKey(direction, isKeyDown, key.repeatCount) { step ->
            val current = screenState.activeIndex
            val target = BrowseStepPolicy.step(current, step, strategy.browseStepProfile(), navigableGamesSize())
            if (target != current) {
                soundManager.playGameNavigationSound()
                screenState.updateActiveIndex(target, direction = step)
            }
        }
    }
    if (!isKeyDown) return false
    return strategy.handleInput(
        keyEvent = event,
        activeIndex = screenState.activeIndex,
        games = visibleGames,
        onGameSelected = { screenState.updateActiveIndex(it) },
        canLaunchGame = !launchAnimationState.isBusy,
        onLaunchGame = onLaunchStandard,
        onStartLaunchAnimation = onLaunchWithAnimation,
        soundManager = soundManager,
    )
}

/**
 * Moves the games to the first one of the previous or next initial letter of [source] and shows
 * the letter strip.
 */
internal fun jumpToAdjacentLetter(
    screenState: HomeScreenState,
    source: AlphabetScrollSource,
    direction: Int,
    soundManager: SoundManager,
    onShowAlphabetScroll: (Char, List<Char>, Int, Int, Set<Int>) -> Unit,
) {
    val index = AlphabetJumpHelper.buildIndex(source.titles, source.favoritesPrefixCount) ?: return
    val jump = index.jumpToAdjacentLetter(screenState.activeIndex, direction) ?: return
    if (jump.targetIndex != screenState.activeIndex) {
        soundManager.playGameNavigationSound()
        screenState.updateActiveIndex(jump.targetIndex)
    }
    onShowAlphabetScroll(jump.targetLetter, jump.availableLetters, direction, jump.currentLetterIndex, jump.favoriteLetterIndices)
}
