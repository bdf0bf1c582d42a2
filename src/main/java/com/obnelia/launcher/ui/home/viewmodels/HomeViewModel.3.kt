package com.obnelia.launcher.ui.home.viewmodels

import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.GameRepository
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.domain.theme.OverlayCardData
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.managers.ScreenshotCaptureManager
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.background.BackgroundMediaType
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand
import com.obnelia.launcher.ui.home.browse.NavigationSource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val getHomeDataUseCase: GetHomeDataUseCase,
    private val appSettingsRepository: AppSettingsRepository,
    private val dualScreenManager: DualScreenManager,
    private val backgroundMusicManager: BackgroundMusicManager,
    private val homeSessionStore: HomeSessionStore,
    private val gameRepository: GameRepository,
    screenshotCaptureManager: ScreenshotCaptureManager,
    displayChoiceFeature: DisplayChoiceFeature,
    private val collectionManagementDeps: CollectionManagementDeps
) : ViewModel() {

    /** Effective appearance per platform. */
    val effectiveAppearance: StateFlow<Map<String, EffectivePlatformAppearance>> =
        appSettingsRepository.getEffectiveAppearanceFlow()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /** Overlay cards per platform. */
    val overlayCardsByPlatform: StateFlow<Map<String, OverlayCardData>> =
        appSettingsRepository.getOverlayCardsFlow()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    internal val overlayPainterCache = OverlayPainterCache()

    fun getPlatformScrollPosition(platformId: String): Int =
        homeSessionStore.getPlatformScrollPosition(platformId)

    fun setPlatformScrollPosition(platformId: String, index: Int) {
        homeSessionStore.setPlatformScrollPosition(platformId, index)
    }

    fun getAllPlatformScrollPositions(): Map<String, Int> = homeSessionStore.getAllPlatformScrollPositions()

    val isBrowsingTransitionActive: StateFlow<Boolean> = homeSessionStore.isBrowsingTransitionActive

    fun setBrowsingTransitionActive(active: Boolean) {
        homeSessionStore.setBrowsingTransitionActive(active)
    }

    val paneOwnsGameMediaVideo: StateFlow<Boolean> = homeSessionStore.paneOwnsGameMediaVideo

    fun setPaneOwnsGameMediaVideo(owner: Any, owns: Boolean) {
        homeSessionStore.setPaneOwnsGameMediaVideo(owner, owns)
    }

    /**
     * Collection starts at construction. Observers see Loading until the use case emits.
     */
    val homeUiState: StateFlow<HomeUiState> =
        getHomeDataUseCase.observeHomeState().stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = HomeUiState.Loading
        )

    private val defaultDisplayPreference: Flow<DisplayPreference?> =
        appSettingsRepository.getDefaultDisplayPreferenceFlow()

    private val _activePlatformId = MutableStateFlow("")
    val activePlatformId: StateFlow<String> = _activePlatformId.asStateFlow()

    val activeGameIndex: StateFlow<Int> = homeSessionStore.activeGameIndex

    /**
     * Command emitted when the active game index changes so the carousel can sync.
     */
    val externalIndexCommand: StateFlow<ExternalIndexCommand> =
        activeGameIndex.flatMapLatest { index ->
            val source = homeSessionStore.lastNavigationSource
            // The source is read when each new index arrives, not later inside the flow.
            // flatMapLatest cancels a pending delayed emit as soon as another index comes in.
            flow {
                emit(ExternalIndexCommand(index, source))
                // For sources that need debouncing, the same command is emitted again after the
                // sync delay, once navigation has paused. Other sources still get the second emit,
                // just without the wait.
                if (source.requiresDebounce) {
                    delay(DUAL_SCREEN_SYNC_DEBOUNCE_MS)
                }
                emit(ExternalIndexCommand(index, source))
            }
        }.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            ExternalIndexCommand(0, NavigationSource.StartupScroll)
        )

    /**
     * Active game index, debounced against rapid navigation.
     */
    val settledActiveGameIndex: StateFlow<Int> =
        activeGameIndex
            .debounce(DUAL_SCREEN_SYNC_DEBOUNCE_MS)
            .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Publishes achievements only for the focused game tile; empty when there is no focused game.
     */
    val focusedAchievements: StateFlow<FocusedGameAchievements> =
        activeGameIndex
            .flatMapLatest { index ->
                flow {
                    // The index is clamped against the game list as it is now. If the list is
                    // empty or the index is out of range, getOrNull yields no game, so every field
                    // falls back to empty.
                    val games = currentGamesForBackgroundMedia()
                    val game = games.getOrNull(coerceActiveGameIndex(index, games.lastIndex))
                    // Achievements are only looked up when the game has an rId. Otherwise the list
                    // is empty.
                    val achievements = game?.rId
                        ?.let { gameRepository.achievementsWithResolvedUrls(it) }
                        .orEmpty()
                    emit(
                        FocusedGameAchievements(
                            gameId = game?.id ?: "",
                            rId = game?.rId ?: "",
                            displayTitle = game?.displayTitle.orEmpty(),
                            achievements = achievements,
                            gridScreenshotIds = game?.id
                                ?.let { gameId -> screenshotCaptureManager.getGameScreenshotIds(gameId).toList() }
                                .orEmpty()
                        )
                    )
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), FocusedGameAchievements())

    /**
     * The fan-out runs on viewModelScope. clearActiveGameForExternalSurfaces cancels it before
     * clearing the external surfaces.
     */
    private val activeIndexFanOut = ActiveIndexFanOut(
        collectionManagementDeps = collectionManagementDeps,
        scope = viewModelScope,
        onPublishCollectionAchievements = { gameId ->
            collectionAchievementViewModel.setActiveGameFromRId(gameId)
        },
        onPublishAchievements = { rId ->
            viewModelScope.launch {
                // This runs in its own coroutine, so the fan-out callback returns without waiting.
                // It is cancelled along with the view model.
                achievementPanelViewModel.setGameFromRId(rId)
            }
        }
    )

    private var dualScreenUpdateJob: Job? = null

    private var platformInfoUpdateJob: Job? = null

    private var lastDualScreenSyncRequest: DualScreenSyncRequest? = null

    private val _browsingLevel = MutableStateFlow<BrowsingLevel>(BrowsingLevel.Platform)
    val browsingLevel: StateFlow<BrowsingLevel> = _browsingLevel.asStateFlow()

    private var isPreparingExitToPlatforms = false

    private var isPreparingExitFromCollection = false

    /**
     * The committed platform the user is browsing.
     */
    val browsingPlatformId: StateFlow<String> = MutableStateFlow("")

    /**
     * URI of the background media for the currently focused game.
     */
    private val _activeGameBackgroundUri = MutableStateFlow<String?>(null)
    val activeGameBackgroundUri: StateFlow<String?> = _activeGameBackgroundUri.asStateFlow()

    /**
     * Type of the background media for the currently focused game.
     */
    private val _activeGameBackgroundMediaType = MutableStateFlow<BackgroundMediaType?>(null)
    val activeGameBackgroundMediaType: StateFlow<BackgroundMediaType?> = _activeGameBackgroundMediaType.asStateFlow()

    /**
     * Property initializers run in declaration order, so activeGameIndex and
     * defaultDisplayPreference must be declared above this. The games are passed as a lambda so
     * they are read at use time, not captured once here.
     */
    private val displayChoiceController = DisplayChoiceController(
        displayChoiceFeature = displayChoiceFeature,
        activeGameIndex = activeGameIndex,
        defaultDisplayPreference = defaultDisplayPreference,
        getGames = { currentGamesForBackgroundMedia() },
        dualScreenManager = dualScreenManager,
        viewModelScope = viewModelScope
    )

    val pendingDisplayChoice: StateFlow<PendingDisplayChoice?> = displayChoiceController.pendingDisplayChoice

    val confirmedLaunch: StateFlow<ConfirmedLaunch?> = displayChoiceController.confirmedLaunch

    val isLaunchInFlight: StateFlow<Boolean> = displayChoiceController.isLaunchInFlight

    val launchFailed: SharedFlow<Unit> = displayChoiceController.launchFailed

    private val collectionController = CollectionController(
        collectionManagementDeps = collectionManagementDeps,
        scope = viewModelScope
    )

    fun setPendingDisplayChoice(gameTile: GameTile, platformName: String, currentDisplayId: Int, bounds: Rect? = null) =
        displayChoiceController.setPendingDisplayChoice(gameTile, platformName, currentDisplayId, bounds)
    fun clearPendingDisplayChoice() = displayChoiceController.clearPendingDisplayChoice()

    fun setConfirmedLaunch(gameTile: GameTile, bounds: Rect?, displayId: Int) =
        displayChoiceController.setConfirmedLaunch(gameTile, bounds, displayId)
    fun clearConfirmedLaunch() = displayChoiceController.clearConfirmedLaunch()

    fun notifyLaunchFailed() = displayChoiceController.notifyLaunchFailed()

    suspend fun saveDisplayPreference(
        romId: String?,
        platformId: String?,
        preference: DisplayPreference?,
        applyToPlatform: Boolean
    ) = displayChoiceController.saveDisplayPreference(romId, platformId, preference, applyToPlatform)

    fun confirmDisplayChoiceAndLaunch(pending: PendingDisplayChoice, preference: DisplayPreference, applyToPlatform: Boolean) =
        displayChoiceController.confirmDisplayChoiceAndLaunch(pending, preference, applyToPlatform)

    /**
     * The current setting values are read on each call. Changes therefore take effect at the next
     * selection, not retroactively.
     */
    private fun primaryBackgroundMediaSettings(): ScreenBackgroundMediaSettings =
        ScreenBackgroundMediaSettings(
            useFanart = appSettingsRepository.useFanartAsBackground.value,
            useScreenshot = appSettingsRepository.useScreenshotAsBackground.value,
            useVideo = appSettingsRepository.useVideoAsBackground.value,
            priority = appSettingsRepository.backgroundMediaPriority.value
        )

    private fun secondaryBackgroundMediaSettings(): ScreenBackgroundMediaSettings =
        ScreenBackgroundMediaSettings(
            useFanart = appSettingsRepository.secondaryUseFanartAsBackground.value,
            useScreenshot = appSettingsRepository.secondaryUseScreenshotAsBackground.value,
            useVideo = appSettingsRepository.secondaryUseVideoAsBackground.value,
            priority = appSettingsRepository.secondaryBackgroundMediaPriority.value
        )

    private suspend fun screenBackgroundSelection(
        gameId: String,
        platformId: String,
        settings: ScreenBackgroundMediaSettings
    ): GetHomeDataUseCase.BackgroundMediaSelection? {
        // When every media type is off for this screen, the repository is not queried at all.
        if (settings.allDisabled) {
            return null
        }
        return getHomeDataUseCase.getBackgroundMediaSelection(
            romId = gameId,
            platformId = platformId,
            priority = settings.priority,
            useFanartAsBackground = settings.useFanart,
            useScreenshotAsBackground = settings.useScreenshot,
            useVideoAsBackground = settings.useVideo
        )
    }

    // Walks the games until each screen has a selection or has background media disabled.
    private suspend fun firstPerScreenBackgroundSelections(
        games: List<GameTile>,
        primarySettings: ScreenBackgroundMediaSettings,
        secondarySettings: ScreenBackgroundMediaSettings
    ): PerScreenBackgroundSelections {
        var primarySelection: GetHomeDataUseCase.BackgroundMediaSelection? = null
        var secondarySelection: GetHomeDataUseCase.BackgroundMediaSelection? = null

        // Each screen keeps the first selection it finds, so the screens can end up with media
        // from different games. Games without a platformId are skipped. For example, if the
        // primary screen resolves on game 0 and the secondary only on game 2, then games 1 and 2
        // are queried for the secondary screen alone.
        for (game in games) {
            val platformId = game.platformId
            if (platformId != null) {
                if (primarySelection == null) {
                    primarySelection = screenBackgroundSelection(game.id, platformId, primarySettings)
                }
                if (secondarySelection == null) {
                    secondarySelection = screenBackgroundSelection(game.id, platformId, secondarySettings)
                }
            }

            // A screen with all media disabled counts as done without a selection. The loop can
            // then stop early instead of walking the whole list.
            val primaryDone = primarySelection != null || primarySettings.allDisabled
            val secondaryDone = secondarySelection != null || secondarySettings.allDisabled
            if (primaryDone && secondaryDone) {
                break
            }
        }

        // With an empty list, or when nothing matches, both selections are null.
        return PerScreenBackgroundSelections(primarySelection, secondarySelection)
    }

    private var hasPublishedDualScreenBackground = false

    private fun setActiveGameBackgrounds(selections: PerScreenBackgroundSelections) {
        // The local background flows only ever reflect the primary screen.
        _activeGameBackgroundUri.value = selections.primary?.uri
        _activeGameBackgroundMediaType.value = selections.primary?.mediaType

        // Falling back to the secondary URI means a selection that exists only for the secondary
        // screen still counts as media for the write decision.
        val write = decideDualScreenBackgroundWrite(
            mediaUri = selections.primary?.uri ?: selections.secondary?.uri,
            hasPublishedDualScreenBackground = hasPublishedDualScreenBackground
        )
        // The published flag is updated from the decision even when nothing is propagated.
        hasPublishedDualScreenBackground = write.hasPublishedAfter
        if (write.propagate) {
            // Both screens are written together in one call. A screen without a selection is
            // passed as null.
            dualScreenManager.setGameBackgrounds(
                primary = selections.primary?.let {
                    DualScreenManager.GameBackgroundMedia(it.uri, it.mediaType)
                },
                secondary = selections.secondary?.let {
                    DualScreenManager.GameBackgroundMedia(it.uri, it.mediaType)
                }
            )
        }
    }

    private fun clearActiveGameBackground() {
        // Clearing goes through the normal write path, so the dual-screen write decision and its
        // flag still apply.
        setActiveGameBackgrounds(PerScreenBackgroundSelections(null, null))
    }

    private fun syncFocusedGameForMusic(forceRefresh: Boolean = false) {
        val clearMusicFocus = shouldClearMusicFocus(
            publishActiveGame = canPublishActiveGameSurfaces(),
            platformId = _activePlatformId.value,
            collectionId = collectionController.selectedCollectionId.value
        )

        // When music focus must be cleared, the game list is never read and forceRefresh is
        // ignored.
        if (clearMusicFocus) {
            backgroundMusicManager.setFocusedGame(gameId = null, platformId = null)
            return
        }

        val games = currentGamesForBackgroundMedia()
        // The active index is clamped to the current list. When no game is found, the music
        // manager receives null ids.
        val clampedIndex = coerceActiveGameIndex(activeGameIndex.value, games.lastIndex)
        val focusedGame = games.getOrNull(clampedIndex)
        backgroundMusicManager.setFocusedGame(
            gameId = focusedGame?.id,
            platformId = focusedGame?.platformId
        )
        // The override is refreshed only on request, after the new focus has been set.
        if (forceRefresh) {
            backgroundMusicManager.refreshFocusedGameOverride()
        }
    }

    private fun clearActivePlatformInfo() {
        // The outstanding platform info job is cancelled before writing, so it cannot run on after
        // this call.
        platformInfoUpdateJob?.cancel()
        dualScreenManager.setActivePlatformInfo(null)
    }

    private fun publishCollectionDisplayContext(displayContext: CollectionGridDisplayContext?) {
        // A null context clears the platform info instead of publishing an empty one.
        if (displayContext == null) {
            clearActivePlatformInfo()
            return
        }

        platformInfoUpdateJob?.cancel()
        // The collection id and name are published through the platform slug and name fields.
        dualScreenManager.setActivePlatformInfo(
            platformSlug = displayContext.collectionId,
            platformName = displayContext.collectionName,
            logoUri = displayContext.logoUri,
            backgroundUri = displayContext.backgroundUri
        )
    }

    private fun currentSelectedCollectionDisplayContext(): CollectionGridDisplayContext? =
        resolveCollectionDisplayContext(
            userCollections = collectionController.userCollections.value,
            selectedCollectionId = collectionController.selectedCollectionId.value
        )

    private fun getUserCollectionIds(): Set<String> = collectionController.getUserCollectionIds()

    private fun canPublishActiveGameSurfaces(): Boolean = shouldPublishActiveGameSurfaces(
        browsingLevel = _browsingLevel.value,
        isPreparingExitToPlatforms = isPreparingExitToPlatforms,
        isPreparingExitFromCollection = isPreparingExitFromCollection
    )

    private fun clearActiveGameForExternalSurfaces() {
        // The fan-out and the dual-screen job are cancelled first, so neither can publish a game
        // after the clear below.
        activeIndexFanOut.cancel()
        dualScreenUpdateJob?.cancel()
        dualScreenManager.setActiveGame(gameId = null, platformId = null)
        // The last sync request is dropped along with the cleared game, so nothing from before the
        // clear is kept.
        lastDualScreenSyncRequest = null
        // Music focus is cleared here directly, without the checks in syncFocusedGameForMusic.
        backgroundMusicManager.setFocusedGame(gameId = null, platformId = null)
    }

}
