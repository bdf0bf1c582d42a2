/*
 * Wraps the home screen body in a full-size BoxWithConstraints and fills it with
 * HomeScreenBodyContent, passing every constructor value through unchanged. The class holds over a
 * hundred inputs as private vals and exposes one composable invoke operator, so a caller builds an
 * instance and then calls it like a function inside composition. Control flows one way: caller
 * values go into the constructor, invoke builds a composable lambda, and the box runs that lambda
 * as its content. Shared state crosses this boundary as State and MutableState handles and as
 * callbacks, so writes made below reach whoever created those handles.
 */
package com.obnelia.launcher.ui.home

import android.view.View
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.InputModeManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.browse.BrowseHoldSource
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState
import com.obnelia.launcher.ui.home.random.RandomGameRouletteState
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlayUiState
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.editor.SlideLayoutEditorHost
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

/**
 * Every constructor value is a plain val, so an instance freezes the non-State values it was built
 * with, such as browsingLevel, activeIndex or visibleGames. For example, if the caller's
 * activeIndex moves from 3 to 4, an instance built at 3 keeps forwarding 3 until a new instance
 * replaces it. A write to showSearchOverlay, by contrast, is seen at once, because both sides hold
 * the same MutableState object. gamesFadeStillVisible is passed as the State itself, so its value
 * is never read here. lastPlayedSpinRotation holds a function returning Float, which samples the
 * rotation when called. The two suspend callbacks can only run inside a coroutine, and
 * onFetchRandomGameTile may yield null.
 */
private class HomeScreenBody(
    private val isCollectionsPlatform: Boolean,
    private val activePlatformId: String?,
    private val collectionTransitionAnimations: CollectionTransitionAnimationValues,
    private val animations: HomeAnimationValues,
    private val gameViewMode: GameViewMode,
    private val listConfig: ListLayoutConfig,
    private val browsingLevel: BrowsingLevel,
    private val gamesFadeStillVisible: State<Boolean>,
    private val carouselConfig: CarouselLayoutConfig,
    private val launchAnimationState: LaunchAnimationState,
    private val overlayCache: OverlayPainterCache,
    private val onAnimationEnded: () -> Unit,
    private val gameOptionsState: GameOptionsUiState,
    private val gameOptionsFlipState: GameOptionsFlipState,
    private val gameMediaScrapeState: GameMediaScrapePickerState,
    private val actions: HomeActions,
    private val state: HomeUiState,
    private val settingsState: SettingsUiState,
    private val isDrawerVisible: Boolean,
    private val volumeState: VolumeState,
    private val brightnessState: BrightnessState,
    private val alphabetScrollState: AlphabetScrollState,
    private val focusRequester: FocusRequester,
    private val platformOptionsState: PlatformOptionsUiState,
    private val platformOptionsFlipState: PlatformOptionsFlipState,
    private val platformOptionsCallbacks: PlatformOptionsCallbacks,
    private val platformMediaPickerState: PlatformMediaPickerState,
    private val gameViewModeHandle: ViewModeActionHandle,
    private val overrideTargetId: String?,
    private val isViewingCollection: Boolean,
    private val selectedCollection: UserCollection?,
    private val activePlatformName: String,
    private val hasViewOverride: Boolean,
    private val platformViewModeHandle: ViewModeActionHandle,
    private val visibleGames: List<GameTile>,
    private val selectedCollectionId: String?,
    private val gridConfig: GridLayoutConfig,
    private val launchGameFromInput: (GameTile, Boolean) -> Unit,
    private val strategy: GameViewStrategy,
    private val baseGameActions: GameActions,
    private val searchTextEditingTracker: OverlayTextEditingTracker,
    private val slideLayoutEditor: SlideLayoutEditorHost,
    private val randomRoulette: RandomGameRouletteState,
    private val onFetchRandomGameTile: suspend (String) -> GameTile?,
    private val onFetchRandomGameNames: suspend (String, Int) -> List<String>,
    private val actionBarVisible: Boolean,
    private val topBarVisible: Boolean,
    private val slideLayoutEditingSurface: SlideSurface?,
    private val activeGameForAchievements: GameTile?,
    private val showPlatformBrowserActions: Boolean,
    private val openRandomRoulette: () -> Unit,
    private val navigablePlatforms: List<PlatformWithDetails>,
    private val browserDisplayIndex: Int,
    private val actionBarCollection: ActionBarCollectionState,
    private val showGamesActions: Boolean,
    private val activeIndex: Int,
    private val openSearchOverlay: (Boolean) -> Unit,
    private val inputModeManager: InputModeManager,
    private val selectedCollectionGames: List<GameTile>,
    private val userCollections: List<UserCollection>,
    private val collectionTransition: CollectionTransitionState,
    private val platformTransition: PlatformTransitionState,
    private val activePlatformIndex: Int,
    private val screenState: HomeScreenState,
    private val soundManager: SoundManager,
    private val isL1Pressed: Boolean,
    private val isR1Pressed: Boolean,
    private val platformsListVisible: Boolean,
    private val statusBarVisible: Boolean,
    private val refreshingPlatformId: String?,
    private val isPlatformLoading: Boolean,
    private val idleAnimationState: IdleAnimationState,
    private val isSettingsOpen: Boolean,
    private val gameAchievementsOverlayState: GameAchievementsOverlayUiState,
    private val isTransitioning: Boolean,
    private val browseHoldSource: BrowseHoldSource,
    private val browseTouchReport: (Boolean) -> Unit,
    private val showSearchOverlay: MutableState<Boolean>,
    private val isInputBlocked: Boolean,
    private val onBrowsingLevelChange: (BrowsingLevel) -> Unit,
    private val activePlatformCardBounds: MutableState<Rect>,
    private val activePlatformCardFrameSnapshot: MutableState<PlatformCardFrameSnapshot?>,
    private val showPlatformOptions: MutableState<Boolean>,
    private val rootView: View,
    private val startLaunchAnimation: (GameTile?, Rect) -> Unit,
    private val lastPlayedCardBounds: MutableState<Rect>,
    private val lastPlayedSpinRotation: MutableState<() -> Float>,
    private val pendingCollectionExit: MutableState<Boolean>,
    private val activeCollectionIndex: MutableIntState,
    private val activeCollectionBounds: MutableState<Rect>,
    private val skipNextLaunchSound: MutableState<Boolean>,
    private val shouldUsePlatformOptionsFlipAnimation: Boolean,
    private val collectionGameCounts: Map<String, Int>,
    private val collectionPreviewGames: Map<String, List<GameTile>>,
    private val platformPreviewGames: Map<String, List<GameTile>>,
    private val platformLastPlayedGames: Map<String, GameTile?>,
    private val isSlideRightPressed: MutableState<Boolean>,
    private val isRaConfigured: Boolean,
    private val platformGameCounts: Map<String, Int>,
    private val isGameOptionsDropdownOpen: MutableState<Boolean>,
    private val isGameOptionsFullscreenViewerOpen: MutableState<Boolean>,
    private val isGameOptionsConfirmationOpen: MutableState<Boolean>,
    private val isGameOptionsOverlayFocused: MutableState<Boolean>,
    private val isPlatformOptionsDropdownOpen: MutableState<Boolean>,
    private val reopenSearchAfterGameOptions: MutableState<Boolean>,
    private val searchPreserveStateOnOpen: MutableState<Boolean>,
    private val searchOpenedByTouch: MutableState<Boolean>,
) {
    // Because this is a composable operator, an instance is invoked as instance() from other
    // composable code. It reads no state itself and has no branches. Each call defines the content
    // lambda and then emits exactly one BoxWithConstraints. The lambda must be defined first
    // because the box's trailing block refers to it by name. All inputs arrive through the
    // constructor rather than as parameters of this function, so changing what is shown means
    // constructing a new instance with new values.
    @Composable
    operator fun invoke() {
        // The forwarding call is packaged as a composable lambda so it can be handed to the box
        // and composed inside it rather than at this level. The lambda reads this instance's
        // fields when it runs. It therefore always forwards the values the instance was
        // constructed with, and it never sees later values from the caller. Callbacks such as
        // launchGameFromInput, startLaunchAnimation and onBrowsingLevelChange travel through the
        // lambda untouched. When code below invokes them, control returns to the code that created
        // them.
        val content = @Composable {
            // Every argument is named and matches a field of the same name. Values of the same
            // type therefore cannot be swapped by position, such as the many Boolean flags or the
            // three MutableState<Rect> bounds. No value is transformed on the way through. Adding
            // an input to HomeScreenBodyContent needs a matching constructor field and a matching
            // argument here. If HomeScreenBodyContent declares a default for a parameter, leaving
            // that argument out here still compiles, and the field's value is then silently
            // dropped.
            HomeScreenBodyContent(
            isCollectionsPlatform = isCollectionsPlatform,
            activePlatformId = activePlatformId,
            collectionTransitionAnimations = collectionTransitionAnimations,
            animations = animations,
            gameViewMode = gameViewMode,
            listConfig = listConfig,
            browsingLevel = browsingLevel,
            gamesFadeStillVisible = gamesFadeStillVisible,
            carouselConfig = carouselConfig,
            launchAnimationState = launchAnimationState,
            overlayCache = overlayCache,
            onAnimationEnded = onAnimationEnded,
            gameOptionsState = gameOptionsState,
            gameOptionsFlipState = gameOptionsFlipState,
            gameMediaScrapeState = gameMediaScrapeState,
            actions = actions,
            state = state,
            settingsState = settingsState,
            isDrawerVisible = isDrawerVisible,
            volumeState = volumeState,
            brightnessState = brightnessState,
            alphabetScrollState = alphabetScrollState,
            focusRequester = focusRequester,
            platformOptionsState = platformOptionsState,
            platformOptionsFlipState = platformOptionsFlipState,
            platformOptionsCallbacks = platformOptionsCallbacks,
            platformMediaPickerState = platformMediaPickerState,
            gameViewModeHandle = gameViewModeHandle,
            overrideTargetId = overrideTargetId,
            isViewingCollection = isViewingCollection,
            selectedCollection = selectedCollection,
            activePlatformName = activePlatformName,
            hasViewOverride = hasViewOverride,
            platformViewModeHandle = platformViewModeHandle,
            visibleGames = visibleGames,
            selectedCollectionId = selectedCollectionId,
            gridConfig = gridConfig,
            launchGameFromInput = launchGameFromInput,
            strategy = strategy,
            baseGameActions = baseGameActions,
            searchTextEditingTracker = searchTextEditingTracker,
            slideLayoutEditor = slideLayoutEditor,
            randomRoulette = randomRoulette,
            onFetchRandomGameTile = onFetchRandomGameTile,
            onFetchRandomGameNames = onFetchRandomGameNames,
            actionBarVisible = actionBarVisible,
            topBarVisible = topBarVisible,
            slideLayoutEditingSurface = slideLayoutEditingSurface,
            activeGameForAchievements = activeGameForAchievements,
            showPlatformBrowserActions = showPlatformBrowserActions,
            openRandomRoulette = openRandomRoulette,
            navigablePlatforms = navigablePlatforms,
            browserDisplayIndex = browserDisplayIndex,
            actionBarCollection = actionBarCollection,
            showGamesActions = showGamesActions,
            activeIndex = activeIndex,
            openSearchOverlay = openSearchOverlay,
            inputModeManager = inputModeManager,
            selectedCollectionGames = selectedCollectionGames,
            userCollections = userCollections,
            collectionTransition = collectionTransition,
            platformTransition = platformTransition,
            activePlatformIndex = activePlatformIndex,
            screenState = screenState,
            soundManager = soundManager,
            isL1Pressed = isL1Pressed,
            isR1Pressed = isR1Pressed,
            platformsListVisible = platformsListVisible,
            statusBarVisible = statusBarVisible,
            refreshingPlatformId = refreshingPlatformId,
            isPlatformLoading = isPlatformLoading,
            idleAnimationState = idleAnimationState,
            isSettingsOpen = isSettingsOpen,
            gameAchievementsOverlayState = gameAchievementsOverlayState,
            isTransitioning = isTransitioning,
            browseHoldSource = browseHoldSource,
            browseTouchReport = browseTouchReport,
            showSearchOverlay = showSearchOverlay,
            isInputBlocked = isInputBlocked,
            onBrowsingLevelChange = onBrowsingLevelChange,
            activePlatformCardBounds = activePlatformCardBounds,
            activePlatformCardFrameSnapshot = activePlatformCardFrameSnapshot,
            showPlatformOptions = showPlatformOptions,
            rootView = rootView,
            startLaunchAnimation = startLaunchAnimation,
            lastPlayedCardBounds = lastPlayedCardBounds,
            lastPlayedSpinRotation = lastPlayedSpinRotation,
            pendingCollectionExit = pendingCollectionExit,
            activeCollectionIndex = activeCollectionIndex,
            activeCollectionBounds = activeCollectionBounds,
            skipNextLaunchSound = skipNextLaunchSound,
            shouldUsePlatformOptionsFlipAnimation = shouldUsePlatformOptionsFlipAnimation,
            collectionGameCounts = collectionGameCounts,
            collectionPreviewGames = collectionPreviewGames,
            platformPreviewGames = platformPreviewGames,
            platformLastPlayedGames = platformLastPlayedGames,
            isSlideRightPressed = isSlideRightPressed,
            isRaConfigured = isRaConfigured,
            platformGameCounts = platformGameCounts,
            isGameOptionsDropdownOpen = isGameOptionsDropdownOpen,
            isGameOptionsFullscreenViewerOpen = isGameOptionsFullscreenViewerOpen,
            isGameOptionsConfirmationOpen = isGameOptionsConfirmationOpen,
            isGameOptionsOverlayFocused = isGameOptionsOverlayFocused,
            isPlatformOptionsDropdownOpen = isPlatformOptionsDropdownOpen,
            reopenSearchAfterGameOptions = reopenSearchAfterGameOptions,
            searchPreserveStateOnOpen = searchPreserveStateOnOpen,
            searchOpenedByTouch = searchOpenedByTouch
            )
        }
        // BoxWithConstraints measures its content through subcomposition. The lambda is therefore
        // composed during layout, once the incoming constraints are known. fillMaxSize makes the
        // box take the full maximum width and height it is offered. In a direction where the
        // constraints are unbounded there is no size to fill, so the box sizes to its content
        // there.
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize()
        ) {
            // Calling the lambda here makes HomeScreenBodyContent the box's only child. The box's
            // default alignment is TopStart, so content that does not fill the box sits at its
            // top-left corner in left-to-right layouts.
            content()
        }
    }
}
