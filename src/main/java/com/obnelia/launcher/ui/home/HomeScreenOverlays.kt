/*
 * Draws the overlays that sit above the home screen and routes their user actions back to the
 * caller. The status badges sit in the top-end corner while a scrape or ROM scan runs. The launch
 * path shows the flying cover, then a black cover and an optional intro video. The game options
 * flip sheet, the app drawer, the volume and brightness sliders and the alphabet scroll follow.
 * Separate hosts handle the platform options flip sheet, the random game roulette and the quick
 * options popups. None of these composables owns model state: they read the state objects and
 * HomeActions they are given, build callback bundles from them and forward every action. The only
 * state kept here is effect bookkeeping: a derived drawer-visibility flag, a lifecycle observer
 * that resets the launch and flip state on resume, and a coroutine scope for the layout file
 * removal.
 */
package com.obnelia.launcher.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsAudioCallbacks
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsCollectionCallbacks
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsConfirmationRequest
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsFlipOverlay
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsHeaderCallbacks
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsMediaCallbacks
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsMediaEditCallbacks
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsMetadataCallbacks
import com.obnelia.launcher.ui.home.gameoptions.MetadataField
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsOverlayCallbacks
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsOverlayOverrideCallbacks
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeCallbacks
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState
import com.obnelia.launcher.ui.home.random.RandomGameReel
import com.obnelia.launcher.ui.home.random.RandomGameRouletteState
import com.obnelia.launcher.ui.home.random.RandomGameSpin
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsDraft
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsDraftCallbacks
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsDraftScope
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideLayoutEditorStore
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutStore
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import kotlinx.coroutines.launch

/**
 * Places up to two status badges in the top-end corner of the enclosing Box: one for scrape
 * progress and one for a ROM scan of the named platform. Both take the same padding, width cap and
 * graphics layer, so they fade and scale together with the three animated values passed in. If
 * both flags hold, the two badges land on the same spot with equal zIndex, and the scan badge is
 * drawn after the scrape badge.
 */
@Composable
@Suppress("LongParameterList")
internal fun BoxScope.HomeScreenStatusOverlays(
    progress: ScrapeCollectionUseCase.ScrapingEvent.Progress?,
    showScrapingStatus: Boolean,
    scrapeStatus: String?,
    showRomScanStatus: Boolean,
    platformName: String,
    hasCustomTopPadding: Boolean,
    topPadding: Dp,
    gamesAlpha: State<Float>,
    gamesEntryAlpha: State<Float>,
    gamesEntryScale: State<Float>,
    onOpenScrapingSettings: () -> Unit,
) {
    // Read once here so both badges size themselves from the same screen width.
    val configuration = LocalConfiguration.current

    // A true flag with a null progress draws nothing, because the overlay needs a progress event
    // to render.
    if (showScrapingStatus && progress != null) {
        // A custom top padding replaces the default screen padding outright rather than adding to
        // it. The section spacing is then added on top in the padding call below.
        val statusTopPadding = if (hasCustomTopPadding) {
            topPadding
        } else {
            HomeLayoutDefaults.screenTopPadding
        }

        // The badge may take at most 35% of the screen width. For example, a 960dp wide screen
        // caps it at 336dp, and a narrower badge keeps its own width.
        val maxStatusWidth = configuration.screenWidthDp.dp * 0.35f

        ScrapingStatusOverlay(
            progress = progress,
            onOpenSettings = onOpenScrapingSettings,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = statusTopPadding + HomeLayoutDefaults.sectionSpacing,
                    end = HomeLayoutDefaults.screenHorizontalPadding
                )
                .widthIn(max = maxStatusWidth)
                .graphicsLayer {
                    // The two alphas multiply, so either one at zero hides the badge. For example,
                    // 0.5 and 0.8 give 0.4.
                    alpha = gamesAlpha.value * gamesEntryAlpha.value
                    scaleX = gamesEntryScale.value
                    scaleY = gamesEntryScale.value
                    // Pivot (1, 0) is the top-right corner, so scaling shrinks the badge toward
                    // the corner it is aligned to instead of pulling it off the padded edge.
                    transformOrigin = TransformOrigin(1f, 0f)
                }
                .zIndex(9000f)
        )
    }

    // Unlike the scrape badge, this one needs no payload: the flag and the platform name are
    // enough.
    if (showRomScanStatus) {
        val statusTopPadding = if (hasCustomTopPadding) {
            topPadding
        } else {
            HomeLayoutDefaults.screenTopPadding
        }

        val maxStatusWidth = configuration.screenWidthDp.dp * 0.35f

        RomScanStatusOverlay(
            platformName = platformName,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = statusTopPadding + HomeLayoutDefaults.sectionSpacing,
                    end = HomeLayoutDefaults.screenHorizontalPadding
                )
                .widthIn(max = maxStatusWidth)
                .graphicsLayer {
                    // Same three values and same pivot as the scrape badge, so the two badges
                    // animate identically.
                    alpha = gamesAlpha.value * gamesEntryAlpha.value
                    scaleX = gamesEntryScale.value
                    scaleY = gamesEntryScale.value
                    transformOrigin = TransformOrigin(1f, 0f)
                }
                .zIndex(9000f)
        )
    }
}

/**
 * Emits the home screen's modal layers in a fixed order: launch animation, black launch cover,
 * intro video, game options sheet, app drawer, then the sliders and alphabet overlay. It also
 * installs a lifecycle observer that restores launch and flip state on resume, and a back handler
 * for the launch sequence. Every action inside the game options sheet and the app drawer is
 * forwarded to [actions]. The four visibility and focus lambdas only report the sheet's condition
 * upward.
 */
@Composable
@Suppress("LongParameterList")
internal fun HomeScreenDialogsAndOverlays(
    launchTargetInset: Dp,
    launchAnimationState: LaunchAnimationState,
    overlayCache: OverlayPainterCache,
    onAnimationEnded: () -> Unit,
    gameOptionsUiState: GameOptionsUiState?,
    gameOptionsFlipState: GameOptionsFlipState,
    gameMediaScrapeState: GameMediaScrapePickerState,
    actions: HomeActions,
    state: HomeUiState,
    settingsState: SettingsUiState,
    areQuickPanelsVisible: Boolean,
    animations: HomeAnimationValues,
    volumeState: VolumeState,
    brightnessState: BrightnessState,
    alphabetScrollState: AlphabetScrollState,
    onGameOptionsDropdownVisibilityChanged: (Boolean) -> Unit,
    onGameOptionsFullscreenViewerVisibilityChanged: (Boolean) -> Unit,
    onGameOptionsConfirmationVisibilityChanged: (Boolean) -> Unit,
    onGameOptionsOverlayFocusChanged: (Boolean) -> Unit,
    focusRequester: FocusRequester,
) {
    // Copying the nullable properties into locals lets the null checks below smart-cast them for
    // the GameLaunchOverlay call.
    val launchingGame = launchAnimationState.game
    val launchingBounds = launchAnimationState.bounds
    // The launch overlay needs all three: the animating flag, the game and the start bounds. If
    // either value is missing, nothing is drawn even while the flag is set.
    if (launchAnimationState.isAnimating && launchingGame != null && launchingBounds != null) {
        // The target size comes back in pixels, which is what GameLaunchOverlay takes for its
        // width and height.
        val targetSize = calculateLaunchAnimationTargetSize(launchTargetInset)

        // When GameLaunchOverlay reports the source card as reproduced, the bound reference calls
        // back into the same launchAnimationState instance. [onAnimationEnded] comes from the
        // caller and runs when the overlay reports its end.
        GameLaunchOverlay(
            game = launchingGame,
            startRect = launchingBounds,
            targetHeightPx = targetSize.heightPx,
            targetWidthPx = targetSize.widthPx,
            appFont = settingsState.appFont,
            fontSizeScale = settingsState.fontSizeScale,
            style = launchAnimationState.style,
            overlayCache = overlayCache,
            sourceCornerRadiusDp = launchAnimationState.sourceCornerRadiusDp,
            sourceCoverDecodeSize = launchAnimationState.sourceCoverDecodeSize,
            onSourceCardReproduced = launchAnimationState::onCardReproduced,
            sourceSpinRotationDeg = launchAnimationState.sourceSpinRotationDeg,
            onAnimationEnd = onAnimationEnded
        )
    }

    // During the Video and Launching phases a full-screen black box is emitted with
    // consumeAllPointerInput. It does not depend on isAnimating or on a game being present, only
    // on the phase.
    if (launchAnimationState.phase == PreLaunchPhase.Video ||
        launchAnimationState.phase == PreLaunchPhase.Launching
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .consumeAllPointerInput()
        )
    }

    // Local copy for the smart cast. The video overlay needs both the playing flag and a URI. When
    // the video finishes, control goes back to launchAnimationState through onVideoFinished, the
    // same call the back handler below uses.
    val introVideoUri = launchAnimationState.introVideoUri
    if (launchAnimationState.isPlayingVideo &&
        introVideoUri != null
    ) {
        IntroVideoOverlay(
            videoUri = introVideoUri,
            onFinished = { launchAnimationState.onVideoFinished() }
        )
    }

    // The sheet stays composed while the flip is active even after the options state has become
    // null. This lets a closing flip finish with a null gameOptionsState.
    if (gameOptionsFlipState.isActive || gameOptionsUiState != null) {
        // These callback bundles are plain objects rebuilt on every recomposition of this block.
        // Each property just copies the matching lambda from [actions] at the moment of creation.
        val gameMetadataCallbacks = object : GameOptionsMetadataCallbacks {
            override val onNameChange = actions.onGameOptionsNameChange
            // A cleared field (null) is stored as an empty value.
            override val onMetadataChange: (MetadataField, String?) -> Unit =
                { field, value -> actions.onGameOptionsMetadataChange(field, value.orEmpty()) }
            override val onResetName = actions.onResetGameOptionsName
            override val onResetAllMetadata = actions.onResetAllGameOptionsMetadata
            override val onEnterEdit = actions.onEnterGameOptionsEdit
            override val onExitEdit = actions.onExitGameOptionsEdit
            override val onScrapeMetadata = actions.onScrapeMetadata
        }
        // Media actions: scraping one media type, picking from the gallery, deleting or choosing
        // the active cover, and marking a favourite.
        val gameMediaCallbacks = object : GameOptionsMediaCallbacks {
            override val onScrapeMediaType = actions.onScrapeMediaType
            override val onSelectMediaFromGallery = actions.onSelectMediaFromGallery
            override val onDeleteCoverArt = actions.onDeleteGameCoverArt
            override val onSetActiveCover = actions.onSetActiveCover
            override val onSetFavoriteMedia = actions.onSetFavoriteMedia
        }
        val gameOverlayOverrideCallbacks = object : GameOptionsOverlayOverrideCallbacks {
            override val onOpenPicker = actions.onOpenGameOverlayPicker
            override val onDismissPicker = actions.onDismissGameOverlayPicker
        }
        // Media edit mode covers multi-select deletion. The request, confirm and cancel trio
        // forwards a delete that goes through a confirmation step.
        val gameMediaEditCallbacks = object : GameOptionsMediaEditCallbacks {
            override val onToggleMediaEditMode = actions.onToggleMediaEditMode
            override val onToggleEditMediaSelection = actions.onToggleEditMediaSelection
            override val onSelectAllMediaInSection = actions.onSelectAllMediaInSection
            override val onClearMediaSelection = actions.onClearMediaSelection
            override val onDeleteSelectedMedia = actions.onDeleteSelectedMedia
            override val onRequestDeleteMedia = actions.onRequestDeleteMedia
            override val onConfirmDeleteMedia = actions.onConfirmDeleteMedia
            override val onCancelDeleteMedia = actions.onCancelDeleteMedia
        }
        val gameAudioCallbacks = object : GameOptionsAudioCallbacks {
            override val onImportBackgroundMusic = actions.onImportGameBackgroundMusic
            override val onLoadBackgroundMusicLibrary = actions.onLoadGameBackgroundMusicLibrary
            override val onSelectBackgroundMusic = actions.onSelectGameBackgroundMusic
            override val onClearBackgroundMusic = actions.onClearGameBackgroundMusic
        }
        val gameCollectionCallbacks = object : GameOptionsCollectionCallbacks {
            override val onLoadCollections = actions.onLoadCollectionsForGame
            override val onToggleCollectionMembership = actions.onToggleGameCollectionMembership
            override val onUpdateCollectionMemberships = actions.onUpdateGameCollectionMemberships
        }
        val gameHeaderCallbacks = object : GameOptionsHeaderCallbacks {
            override val onToggleFavorite = actions.onToggleFavorite
            override val onHideGame = actions.onHideGame
            override val onSelectEmulator = actions.onSelectGameEmulator
            override val onSetDisplayPreference = actions.onSetGameDisplayPreference
        }
        // Dropdown, fullscreen viewer, confirmation and focus changes inside the sheet are
        // reported to the caller through the four lambdas given to this function, not through
        // [actions].
        val gameOptionsOverlayCallbacks = object : GameOptionsOverlayCallbacks {
            override val onShowFullscreenImage: (String, Boolean) -> Unit = { _, _ -> }
            override val onRequestConfirmation: (GameOptionsConfirmationRequest) -> Unit = { }
            // Passing the caller's lambdas straight through means each change reaches the caller
            // unchanged, with the Boolean as the new visibility or focus.
            override val onDropdownVisibilityChanged = onGameOptionsDropdownVisibilityChanged
            override val onFullscreenViewerVisibilityChanged =
                onGameOptionsFullscreenViewerVisibilityChanged
            override val onConfirmationVisibilityChanged =
                onGameOptionsConfirmationVisibilityChanged
            override val onOverlayFocusChanged = onGameOptionsOverlayFocusChanged
        }
        // Unlike the bundles above, these are bound references on actions.game. They are taken
        // when the object is built, so they target the actions.game instance of this
        // recomposition.
        val gameMediaScrapeCallbacks = object : GameMediaScrapeCallbacks {
            override val onDismiss = actions.game::onDismissGameMediaScrape
            override val onApply = actions.game::onApplyGameMediaScrape
            override val onOpenSearchEditor =
                actions.game::onOpenGameMediaScrapeSearchEditor
            override val onDismissSearchEditor =
                actions.game::onDismissGameMediaScrapeSearchEditor
            override val onSubmitSearchQuery =
                actions.game::onSubmitGameMediaScrapeSearchQuery
            override val onCandidateMeasured =
                actions.game::onGameMediaScrapeCandidateMeasured
        }
        // Receives the nullable options state together with the flip state. Dismiss, save and the
        // RetroAchievements settings link also go straight to [actions].
        GameOptionsFlipOverlay(
            flipState = gameOptionsFlipState,
            gameOptionsState = gameOptionsUiState,
            metadataCallbacks = gameMetadataCallbacks,
            mediaCallbacks = gameMediaCallbacks,
            overlayOverrideCallbacks = gameOverlayOverrideCallbacks,
            mediaEditCallbacks = gameMediaEditCallbacks,
            audioCallbacks = gameAudioCallbacks,
            collectionCallbacks = gameCollectionCallbacks,
            headerCallbacks = gameHeaderCallbacks,
            overlayCallbacks = gameOptionsOverlayCallbacks,
            gameMediaScrapeState = gameMediaScrapeState,
            gameMediaScrapeCallbacks = gameMediaScrapeCallbacks,
            onDismiss = actions.onDismissGameOptions,
            onSave = actions.onSaveGameOptions,
            onOpenSettings = actions.onOpenRetroAchievementsSettings
        )
    }

    // The derived flag changes only when the drawer's alpha crosses zero, so per-frame alpha
    // changes do not recompose this function. Keying remember on the State object rebuilds the
    // flag if a different State instance is passed in.
    val drawerAlphaState = animations.drawerAlpha
    val isAppDrawerVisible by remember(drawerAlphaState) {
        derivedStateOf { animations.drawerAlpha.value > 0f }
    }

    // The drawer is composed while quick panels are visible or while its alpha is still above
    // zero. It therefore stays on screen through a fade-out and leaves composition only once both
    // conditions are false.
    if (areQuickPanelsVisible || isAppDrawerVisible) {
        // The offset and alpha are read inside the offset and graphicsLayer lambdas. Drawer slide
        // and fade frames therefore only re-place and redraw the drawer, without recomposing it.
        // Every app list, section-expanded flag and drawer action comes from [state] and
        // [actions].
        AppDrawerContent(
            installedApps = state.installedApps,
            pinnedApps = state.pinnedApps,
            pinnedShortcutApps = state.pinnedShortcutApps,
            emulatorApps = state.emulatorApps,
            gameApps = state.gameApps,
            shortcutApps = state.shortcutApps,
            otherApps = state.otherApps,
            hasShortcutHostPermission = state.hasShortcutHostPermission,
            isLaunching = state.isAppLaunching,
            pinnedSectionExpanded = state.appDrawerPinnedSectionExpanded,
            emulatorsSectionExpanded = state.appDrawerEmulatorsSectionExpanded,
            gamesSectionExpanded = state.appDrawerGamesSectionExpanded,
            shortcutsSectionExpanded = state.appDrawerShortcutsSectionExpanded,
            allAppsSectionExpanded = state.appDrawerAllAppsSectionExpanded,
            onAppClick = actions.onLaunchApp,
            onShortcutClick = actions.onLaunchShortcut,
            onPinApp = actions.onTogglePinApp,
            onPinShortcut = actions.onTogglePinShortcut,
            onDeleteShortcut = actions.onDeleteShortcut,
            onSetPinnedSectionExpanded = actions.onSetPinnedSectionExpanded,
            onSetEmulatorsSectionExpanded = actions.onSetEmulatorsSectionExpanded,
            onSetGamesSectionExpanded = actions.onSetGamesSectionExpanded,
            onSetShortcutsSectionExpanded = actions.onSetShortcutsSectionExpanded,
            onSetAllAppsSectionExpanded = actions.onSetAllAppsSectionExpanded,
            onGetShortcutUsagePlatformNames = actions.onGetShortcutUsagePlatformNames,
            onGetShortcutPlatformSelectionOptions = actions.onGetShortcutPlatformSelectionOptions,
            onApplyShortcutPlatformSelections = actions.onApplyShortcutPlatformSelections,
            onUninstallApp = actions.onUninstallApp,
            onDismiss = actions.onCloseAppDrawer,
            onOpenSystemSettings = actions.onOpenSystemSettings,
            onVolumeAdjustStart = actions.onVolumeAdjustStart,
            onVolumeAdjustStop = actions.onVolumeAdjustStop,
            modifier = Modifier
                .fillMaxSize()
                .offset { IntOffset(0, animations.drawerOffsetY.value.roundToPx()) }
                .graphicsLayer { alpha = animations.drawerAlpha.value }
        )
    }

    // No condition here hides the volume, brightness or alphabet overlays. They are composed on
    // every pass and given the full width, and their own state objects are all that this function
    // passes them.
    VolumeSliderOverlay(
        state = volumeState,
        modifier = Modifier.fillMaxWidth()
    )

    BrightnessSliderOverlay(
        brightnessState = brightnessState,
        modifier = Modifier.fillMaxWidth()
    )

    AlphabetScrollOverlay(
        state = alphabetScrollState,
        modifier = Modifier.fillMaxWidth()
    )

    // rememberUpdatedState lets the observer, which is created once per lifecycle owner, see the
    // latest options state without being removed and re-added on every change.
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentGameOptionsUiState by rememberUpdatedState(gameOptionsUiState)

    // Keyed on the lifecycle owner, so the observer is registered once per owner and removed when
    // this call leaves composition or the owner changes. A lifecycle that is already resumed
    // replays ON_RESUME to a newly added observer, so the block below also runs right after the
    // first registration.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                launchAnimationState.reset()
                if (currentGameOptionsUiState == null) {
                    gameOptionsFlipState.reset()
                }
                focusRequester.requestFocus()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Back is intercepted only while a launch animation runs or an intro video plays; at other
    // times it falls through to other handlers. During the video it ends playback the same way a
    // finished video does. Otherwise it cancels the launch animation.
    BackHandler(
        enabled = launchAnimationState.isAnimating || launchAnimationState.isPlayingVideo
    ) {
        if (launchAnimationState.isPlayingVideo) {
            launchAnimationState.onVideoFinished()
        } else {
            launchAnimationState.cancel()
        }
    }
}

/**
 * The platform options sheet on home. It flips open from the platform card (its bounds and the frame
 * captured of it) when the options are opened, shows their changes while open, and flips closed
 * when they are dismissed elsewhere. [onDismiss] runs once the closing flip has ended.
 */
@Composable
@Suppress("LongParameterList")
internal fun HomePlatformOptionsOverlay(
    flipState: PlatformOptionsFlipState,
    platformOptionsState: PlatformOptionsUiState?,
    callbacks: PlatformOptionsCallbacks,
    mediaPickerState: PlatformMediaPickerState?,
    settingsState: SettingsUiState,
    cardBounds: Rect?,
    cardFrame: PlatformCardFrameSnapshot?,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // The effect restarts on each new options state. A null state while the flip is active starts
    // closing, and a null state while it is inactive does nothing. Any state while active only
    // updates the sheet. Otherwise the flip opens from the card bounds (Rect.Zero when unknown)
    // and the captured frame. For example, open gives startOpening, an edit gives updateState, and
    // dismiss gives startClosing. Changes to cardBounds or cardFrame alone do not restart the
    // effect.
    LaunchedEffect(platformOptionsState) {
        when {
            platformOptionsState == null -> if (flipState.isActive) flipState.startClosing()
            flipState.isActive -> flipState.updateState(platformOptionsState)
            else -> flipState.startOpening(platformOptionsState, cardBounds ?: Rect.Zero, frameSnapshot = cardFrame)
        }
    }
    // The overlay is composed on every pass, and the flip state alone drives it. When
    // [mediaPickerState] is null, a default PlatformMediaPickerState is built each recomposition.
    PlatformOptionsFlipOverlay(
        flipState = flipState,
        showBackground = settingsState.platformCardShowBackground,
        foreground = settingsState.platformCardForeground,
        backgroundOverride = settingsState.globalPlatformBackgroundUri,
        useBackgroundOverride = settingsState.useGlobalBackgroundForAll,
        columns = settingsState.platformBrowserGridConfig.columnsPerRow,
        showOutline = settingsState.platformBrowserGridConfig.showCardOutline,
        onSelectEmulator = callbacks.onSelectEmulator,
        onSetDisplayPreference = callbacks.onSetDisplayPreference,
        onUploadImage = callbacks.onUploadImage,
        onRemoveMedia = callbacks.onRemoveMedia,
        onSetMediaSource = callbacks.onSetMediaSource,
        mediaPickerState = mediaPickerState ?: PlatformMediaPickerState(),
        onOpenMediaScrape = callbacks.onOpenMediaScrape,
        onDismissMediaScrape = callbacks.onDismissMediaScrape,
        onApplyScrapedMedia = callbacks.onApplyScrapedMedia,
        onDropdownVisibilityChanged = onDropdownVisibilityChanged,
        onDismiss = onDismiss,
    )
}

/**
 * The random game roulette. An open request fetches a random game of its platform and names for the
 * reel; the reel spins, lands on the game and hands it to [onLaunch]. A platform without a game to
 * pick closes the request.
 */
@Composable
internal fun RandomGameRouletteHost(
    state: RandomGameRouletteState,
    onFetchRandomGameTile: suspend (String) -> GameTile?,
    onFetchRandomGameNames: suspend (String, Int) -> List<String>,
    onLaunch: (GameTile) -> Unit,
) {
    // Read here in composition because CompositionLocals cannot be read inside the effect's
    // coroutine.
    val soundManager = LocalSoundManager.current
    // Keying the effect on the request restarts it whenever the request changes. The old
    // coroutine, along with any fetch still suspended, is cancelled.
    val request = state.requestOrNull()
    LaunchedEffect(request) {
        // With no request the effect does nothing. The host still draws a spin if one is already
        // set.
        if (request == null) return@LaunchedEffect
        val game = onFetchRandomGameTile(request.platformId)
        // The names are fetched only after a game was found, with RandomGameReel.POOL_SIZE as the
        // count. The picked game's title is passed to build alongside them.
        val reel = game?.let { RandomGameReel.build(onFetchRandomGameNames(request.platformId, RandomGameReel.POOL_SIZE), it.title) }
        // A missing game or an empty or null reel cancels the request, so the roulette never spins
        // without a landing item.
        if (game == null || reel.isNullOrEmpty()) {
            state.cancel()
        } else {
            // The random game sound stands for the launch sound of this pick.
            soundManager.playRandomGameSound()
            // The target index is the reel's last index, so the reel always lands on the final
            // item. For example, a reel of 30 names stops at index 29.
            state.beginSpin(RandomGameSpin(reel, reel.lastIndex, game, suppressLaunchSound = true))
        }
    }
    // This is an early return from the composable: nothing is drawn until beginSpin has set a
    // spin.
    val spin = state.spinOrNull() ?: return
    // A 60% black scrim covers the screen with consumeAllPointerInput and centres the reel.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).consumeAllPointerInput(),
        contentAlignment = Alignment.Center,
    ) {
        // onFinished clears the roulette state first and then launches. The spin was captured
        // before the cancel, so its target game is still at hand when onLaunch runs.
        SlotMachineReel(
            items = spin.reelItems,
            currentIndex = spin.targetIndex,
            onFinished = {
                state.cancel()
                onLaunch(spin.targetGame)
            },
            modifier = Modifier.widthIn(max = 480.dp),
        )
    }
}

/**
 * The quick options of the home views. While [handle]'s settings are open, the popup of the draft's
 * game view mode shows the draft laid over the current layout: each change goes into the draft, and
 * the footer saves it for the platform or for all of them. While [platformHandle]'s settings are
 * open, the platform browser's popup changes its settings at once.
 */
@Composable
internal fun HomeQuickOptionsPopup(
    handle: ViewModeActionHandle,
    platformHandle: ViewModeActionHandle,
    settingsState: SettingsUiState,
    actions: HomeActions,
) {
    // The platform browser popup depends only on [platformHandle]. It can therefore show alongside
    // the game view popup below if both handles are open. Its toggles call the settings actions
    // directly, with no draft in between.
    if (platformHandle.isSettingsOpen) {
        val editorStore = LocalSlideLayoutEditorStore.current
        val context = LocalContext.current
        // The layout file removal runs in this scope. The scope is cancelled when this branch
        // leaves composition, for example when the popup closes.
        val scope = rememberCoroutineScope()
        val settings = actions.settings
        PlatformBrowserSettingsPopup(
            currentViewMode = settingsState.platformBrowserViewMode,
            gridConfig = settingsState.platformBrowserGridConfig,
            showPlatformCardBackground = settingsState.platformCardShowBackground,
            foreground = settingsState.platformCardForeground,
            slidesForeground = settingsState.platformSlidesForeground,
            showPlatformGameCount = settingsState.showPlatformGameCount,
            showPlatformRandomButton = settingsState.showPlatformRandomButton,
            showPlatformGamePreview = settingsState.showPlatformGamePreview,
            showPlatformLastPlayed = settingsState.showPlatformLastPlayed,
            showPlatformBackground = settingsState.showPlatformBackground,
            onPlatformCardShowBackgroundChanged = settings::onPlatformCardShowBackgroundChanged,
            onPlatformCardForegroundChanged = settings::onPlatformCardForegroundChanged,
            onPlatformSlidesForegroundChanged = settings::onPlatformSlidesForegroundChanged,
            onShowPlatformGameCountChanged = settings::onShowPlatformGameCountChanged,
            onShowPlatformRandomButtonChanged = settings::onShowPlatformRandomButtonChanged,
            onShowPlatformGamePreviewChanged = settings::onShowPlatformGamePreviewChanged,
            onShowPlatformLastPlayedChanged = settings::onShowPlatformLastPlayedChanged,
            onShowPlatformBackgroundChanged = settings::onShowPlatformBackgroundChanged,
            onGridColumnsChanged = settings::onPlatformBrowserGridColumnsChanged,
            onGridCardShapeChanged = settings::onPlatformBrowserGridCardShapeChanged,
            onGridOrientationChanged = settings::onPlatformBrowserGridOrientationChanged,
            onGridAnimateActiveCardChanged = settings::onPlatformBrowserGridAnimateActiveCardChanged,
            onGridAnimateAllBackgroundsChanged = settings::onPlatformBrowserGridAnimateAllBackgroundsChanged,
            onGridShowCardOutlineChanged = settings::onPlatformBrowserGridShowCardOutlineChanged,
            buttons = settingsState.settingsTabNavigationButtons,
            // The slides' layout row opens the slide editor of the primary screen, and the remove row
            // deletes its unreadable layout file, as the wall's popup does for the wall.
            onEditLayout = { platformHandle.dismissSettings(); editorStore.requestEditor(SlideSurface.Primary) },
            onRemoveLayoutFile = { scope.launch { SlideLayoutStore.saveOverride(context, SlideSurface.Primary, null) } },
            onDismiss = platformHandle.dismissSettings,
        )
    }
    // Without a draft, or with the game handle closed, the function returns after the platform
    // popup, if that one was shown.
    val draft = settingsState.viewSettingsDraft
    if (!handle.isSettingsOpen || draft == null) return
    // Each popup control below goes through this one updater: it hands over a copy function that
    // replaces a single draft field. The next pass then reads the changed draft back.
    val update: ((ViewSettingsDraft) -> ViewSettingsDraft) -> Unit = actions.settings::onUpdateViewSettingsDraft
    // The footer model is rebuilt each recomposition from the draft's flags, the saving flag in
    // settings and the handle's save error. Saves go through the handle rather than through
    // [actions].
    val quickOptionsDraft = QuickOptionsDraft(
        scope = QuickOptionsDraftScope(
            platformName = draft.platformName,
            hasExistingOverride = draft.hasExistingOverride,
            hasChanges = draft.hasChanges,
            isSaving = settingsState.isSavingViewSettings,
            saveError = handle.viewSettingsSaveError,
        ),
        callbacks = QuickOptionsDraftCallbacks(
            onSaveForAllPlatforms = handle.saveSettingsForAllPlatforms,
            onSaveForPlatform = handle.saveSettingsForPlatform,
            // A reset clears the draft at once; once it is done the popup closes as after a save.
            onResetOverride = { handle.resetPlatformOverride { if (it == ViewSettingsSaveResult.Success) handle.dismissSettings() } },
        ),
    )
    val buttons = settingsState.settingsTabNavigationButtons
    // The draft's source mode, not the current settings, chooses which of the three popups is
    // shown.
    when (draft.sourceMode) {
        GameViewMode.Carousel -> {
            // The popup shows config, the result of draft.applyTo on the saved carousel config,
            // while every write goes through update into the draft and never into
            // carouselLayoutConfig. For example, moving the height ratio to 0.5 calls update with
            // carouselHeightRatio = 0.5. The next pass shows the value that applyTo yields for the
            // changed draft.
            val config = draft.applyTo(settingsState.carouselLayoutConfig)
            CarouselSettingsPopup(
                currentRatio = config.heightRatio,
                onRatioChanged = { value -> update { it.copy(carouselHeightRatio = value) } },
                focusScale = config.focusScale,
                onFocusScaleChanged = { value -> update { it.copy(carouselFocusScale = value) } },
                titleAnchor = config.titleAnchor,
                onTitleAnchorChanged = { value -> update { it.copy(carouselTitleAnchor = value) } },
                titlePosition = config.titlePosition,
                onTitlePositionChanged = { value -> update { it.copy(carouselTitlePosition = value) } },
                nameDisplay = config.nameDisplay,
                onNameDisplayChanged = { value -> update { it.copy(carouselNameDisplay = value) } },
                titleStyle = config.titleStyle,
                onTitleStyleChanged = { value -> update { it.copy(carouselTitleStyle = value) } },
                verticalAlignment = config.verticalAlignment,
                onVerticalAlignmentChanged = { value -> update { it.copy(carouselVerticalAlignment = value) } },
                horizontalAlignment = config.horizontalAlignment,
                onHorizontalAlignmentChanged = { value -> update { it.copy(carouselHorizontalAlignment = value) } },
                reverseOrder = config.reverseOrderWhenRightAligned,
                onReverseOrderChanged = { value -> update { it.copy(carouselReverseOrderWhenRightAligned = value) } },
                animateActiveCard = config.animateActiveCard,
                onAnimateActiveCardChanged = { value -> update { it.copy(carouselAnimateActiveCard = value) } },
                metadataFields = config.metadataFields,
                onMetadataFieldsChanged = { value -> update { it.copy(carouselMetadataFields = value) } },
                showCardOutline = config.showCardOutline,
                onShowCardOutlineChanged = { value -> update { it.copy(carouselShowCardOutline = value) } },
                titleReadabilityShadingEnabled = config.titleReadabilityShadingEnabled,
                onTitleReadabilityShadingEnabledChanged = { value ->
                    update { it.copy(carouselTitleReadabilityShadingEnabled = value) }
                },
                titleReadabilityShadingStrength = config.titleReadabilityShadingStrength,
                onTitleReadabilityShadingStrengthChanged = { value ->
                    update { it.copy(carouselTitleReadabilityShadingStrength = value) }
                },
                draft = quickOptionsDraft,
                buttons = buttons,
                balancedLogo = config.balancedLogo,
                metadataFirst = config.metadataFirst,
                onBalancedLogoChanged = { value -> update { it.copy(carouselBalancedLogo = value) } },
                onMetadataFirstChanged = { value -> update { it.copy(carouselMetadataFirst = value) } },
                showAchievements = config.showAchievements,
                onShowAchievementsChanged = { value -> update { it.copy(carouselShowAchievements = value) } },
                onDismiss = handle.dismissSettings,
            )
        }
        // The grid popup reads from applyTo over gridLayoutConfig and writes only through the
        // grid-prefixed draft fields, with the same footer and dismiss.
        GameViewMode.Grid -> {
            val config = draft.applyTo(settingsState.gridLayoutConfig)
            GridSettingsPopup(
                currentSizeDp = config.cardSizeDp,
                onSizeChanged = { value -> update { it.copy(gridCardSizeDp = value) } },
                animateActiveCard = config.animateActiveCard,
                onAnimateActiveCardChanged = { value -> update { it.copy(gridAnimateActiveCard = value) } },
                showCardOutline = config.showCardOutline,
                onShowCardOutlineChanged = { value -> update { it.copy(gridShowCardOutline = value) } },
                detailPaneMode = config.detailPaneMode,
                onDetailPaneModeChanged = { value -> update { it.copy(gridDetailPaneMode = value) } },
                paneShowCover = config.paneShowCover,
                onPaneShowCoverChanged = { value -> update { it.copy(gridPaneShowCover = value) } },
                paneShowScreenshotVideo = config.paneShowScreenshotVideo,
                onPaneShowScreenshotVideoChanged = { value -> update { it.copy(gridPaneShowScreenshotVideo = value) } },
                paneShowLogo = config.paneShowLogo,
                onPaneShowLogoChanged = { value -> update { it.copy(gridPaneShowLogo = value) } },
                metadataFields = config.metadataFields,
                onMetadataFieldsChanged = { value -> update { it.copy(gridMetadataFields = value) } },
                titleDisplay = config.titleDisplay,
                onTitleDisplayChanged = { value -> update { it.copy(gridTitleDisplay = value) } },
                draft = quickOptionsDraft,
                buttons = buttons,
                onDismiss = handle.dismissSettings,
            )
        }
        // The list popup reads from applyTo over listLayoutConfig and writes through the
        // list-prefixed draft fields. Both the shading toggle and the shading strength go into the
        // draft separately.
        GameViewMode.List -> {
            val config = draft.applyTo(settingsState.listLayoutConfig)
            ListSettingsPopup(
                animateActiveCard = config.animateActiveCard,
                onAnimateActiveCardChanged = { value -> update { it.copy(listAnimateActiveCard = value) } },
                showCoverArt = config.showCoverArt,
                onShowCoverArtChanged = { value -> update { it.copy(listShowCoverArt = value) } },
                showScreenshotVideo = config.showScreenshotVideo,
                onShowScreenshotVideoChanged = { value -> update { it.copy(listShowScreenshotVideo = value) } },
                showLogo = config.showLogo,
                onShowLogoChanged = { value -> update { it.copy(listShowLogo = value) } },
                metadataFields = config.metadataFields,
                onMetadataFieldsChanged = { value -> update { it.copy(listMetadataFields = value) } },
                showCardOutline = config.showCardOutline,
                onShowCardOutlineChanged = { value -> update { it.copy(listShowCardOutline = value) } },
                titleReadabilityShadingEnabled = config.titleReadabilityShadingEnabled,
                onTitleReadabilityShadingEnabledChanged = { value ->
                    update { it.copy(listTitleReadabilityShadingEnabled = value) }
                },
                titleReadabilityShadingStrength = config.titleReadabilityShadingStrength,
                onTitleReadabilityShadingStrengthChanged = { value ->
                    update { it.copy(listTitleReadabilityShadingStrength = value) }
                },
                coverSide = config.coverSide,
                onCoverSideChanged = { value -> update { it.copy(listCoverSide = value) } },
                paneWidth = config.paneWidth,
                onPaneWidthChanged = { value -> update { it.copy(listPaneWidth = value) } },
                nameDisplay = config.nameDisplay,
                onNameDisplayChanged = { value -> update { it.copy(listNameDisplay = value) } },
                draft = quickOptionsDraft,
                buttons = buttons,
                onDismiss = handle.dismissSettings,
            )
        }
    }
}
