package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import coil.ImageLoader
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repositories.AndroidAppIconCoverRepository
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.OverlayRepository
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.repository.AndroidAppOverrideRepository
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.data.themes.GetOverlayPickerOptionsUseCase
import com.obnelia.launcher.data.themes.GetPlatformOverlayCardsUseCase
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.domain.theme.OverlayCardData
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.domain.usecase.GetInstalledAppsUseCase
import com.obnelia.launcher.domain.usecase.GetPinnedShortcutsUseCase
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.BackfillRaLatestUnlocksUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.BuildWallGameAchievementsPreviewUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.LoadPlatformRaProgressUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.PrefetchPlatformRaDataUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.SeedRecentRaUnlocksUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.AutoUpdateManager
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.ui.home.AppBrightnessController
import com.obnelia.launcher.ui.home.AppVolumeController
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.background.BackgroundMediaType
import com.obnelia.launcher.ui.home.browse.ExternalIndexChannel
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update

/**
 * Home screen state holder that builds the feature controllers and re-exposes their flows. Holding
 * the application context rather than an Activity keeps this ViewModel from retaining a destroyed
 * screen.
 */
class HomeViewModel @Inject constructor(
    private val getHomeDataUseCase: GetHomeDataUseCase,
    private val romRepository: RomRepository,
    private val platformRepository: PlatformRepository,
    private val userCollectionRepository: UserCollectionRepository,
    private val getInstalledAppsUseCase: GetInstalledAppsUseCase,
    private val getPinnedShortcutsUseCase: GetPinnedShortcutsUseCase,
    private val appSettingsRepository: AppSettingsRepository,
    private val scanRomsUseCase: ScanRomsUseCase,
    private val syncAndroidGamesUseCase: SyncAndroidGamesUseCase,
    private val androidAppIconCoverRepository: AndroidAppIconCoverRepository,
    private val androidAppOverrideRepository: AndroidAppOverrideRepository,
    private val dualScreenManager: DualScreenManager,
    private val backgroundMusicManager: BackgroundMusicManager,
    private val emulatorRepository: EmulatorRepository,
    private val appEventBus: AppEventBus,
    private val overlayRepository: OverlayRepository,
    private val platformImageManager: PlatformImageManager,
    private val autoUpdateManager: AutoUpdateManager,
    private val homeSessionStore: HomeSessionStore,
    private val volumeController: AppVolumeController,
    private val brightnessController: AppBrightnessController,
    private val buildWallGameAchievementsPreview: BuildWallGameAchievementsPreviewUseCase,
    private val loadPlatformRaProgress: LoadPlatformRaProgressUseCase,
    private val prefetchPlatformRaData: PrefetchPlatformRaDataUseCase,
    private val seedRecentRaUnlocks: SeedRecentRaUnlocksUseCase,
    private val backfillRaLatestUnlocks: BackfillRaLatestUnlocksUseCase,
    private val retroAchievementsRepository: RetroAchievementsRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val themeRepository: ThemeRepository,
    private val getOverlayPickerOptionsUseCase: GetOverlayPickerOptionsUseCase,
    private val getPlatformOverlayCardsUseCase: GetPlatformOverlayCardsUseCase,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // Theme-effective appearance per platform, re-derived whenever the platforms,
    // the theme selections or the per-platform overrides change.
    val effectiveAppearance: StateFlow<Map<String, EffectivePlatformAppearance>> = combine(
        platformRepository.getAllPlatformsWithDetails().map { details -> details.map(PlatformWithDetails::platform) },
        themeRepository.observeSelections(),
        themeRepository.observeOverrides()
    ) { platforms, selections, overrides -> Triple(platforms, selections, overrides) }
        .distinctUntilChanged()
        .transformLatest { (platforms, _, _) ->
            emitAll(themeRepository.observeEffectiveAppearances(platforms))
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), emptyMap())

    // Overlay cards per platform; null until the first value arrives.
    internal val overlayCardsByPlatform: StateFlow<Map<String, OverlayCardData>?> = overlayCardsFlow(
        platformRepository.getAllPlatformsWithDetails().map { details -> details.map(PlatformWithDetails::platform) },
        themeRepository.observeOverlaySources(),
        themeRepository.observeInstalledThemes(),
        themeRepository.observeUserOverlays()
    ) { platforms, enabled -> getPlatformOverlayCardsUseCase(platforms, enabled) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), null)

    // Coil's shared singleton image loader.
    internal val imageLoader: ImageLoader = Coil.imageLoader(context)

    // Passed to the loading controller, so painters it caches are the ones the UI reads here.
    internal val overlayPainterCache: OverlayPainterCache = OverlayPainterCache()

    // Backed by ConcurrentHashMap, so adds and membership checks from different threads need no
    // external lock.
    internal val prefetchedBackgroundUris: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    // Taken straight from the session store, so every holder of the store sees the same value.
    val isBrowsingTransitionActive: StateFlow<Boolean> = homeSessionStore.isBrowsingTransitionActive

    val paneOwnsGameMediaVideo: StateFlow<Boolean> = homeSessionStore.paneOwnsGameMediaVideo

    // Drawer section flags are read synchronously from settings here. The first emitted state
    // already matches the saved expansion, so sections don't visibly toggle after load.
    private val _homeUiState = MutableStateFlow(
        HomeUiState(
            "",
            "",
            emptyList(),
            isAppDrawerPinnedSectionExpanded = appSettingsRepository.isAppDrawerPinnedSectionExpanded(),
            isAppDrawerEmulatorsSectionExpanded = appSettingsRepository.isAppDrawerEmulatorsSectionExpanded(),
            isAppDrawerGamesSectionExpanded = appSettingsRepository.isAppDrawerGamesSectionExpanded(),
            isAppDrawerShortcutsSectionExpanded = appSettingsRepository.isAppDrawerShortcutsSectionExpanded(),
            isAppDrawerAllAppsSectionExpanded = appSettingsRepository.isAppDrawerAllAppsSectionExpanded()
        )
    )
    val homeUiState: StateFlow<HomeUiState> = _homeUiState.asStateFlow()

    // Stable identity for the currently-open platform.
    private val _activePlatformId = MutableStateFlow<String?>(null)
    val activePlatformId: StateFlow<String?> = _activePlatformId.asStateFlow()

    private val indexChannel = ExternalIndexChannel()
    // Both the index and the external command come from one channel, so they change together.
    val activeGameIndex: StateFlow<Int> = indexChannel.index
    val externalIndexCommand: StateFlow<ExternalIndexCommand> = indexChannel.command

    // Starts at 0 and is kept apart from activeGameIndex. It only changes when the fan-out's
    // deferred step publishes.
    private val _settledActiveGameIndex = MutableStateFlow(0)
    val settledActiveGameIndex: StateFlow<Int> = _settledActiveGameIndex.asStateFlow()
    private val _focusedAchievements = MutableStateFlow(FocusedGameAchievements())
    val focusedAchievements: StateFlow<FocusedGameAchievements> = _focusedAchievements.asStateFlow()

    // Fans active index changes out to the identity publish and the deferred surfaces.
    private val activeIndexFanOut = ActiveIndexFanOut(
        scope = viewModelScope,
        onIdentity = { publishActiveGameIdentity() },
        onDeferred = { publishDeferredActiveGameSurfaces(it) }
    )

    // Level of the browsing hierarchy the user is currently at.
    private val _browsingLevel = MutableStateFlow(BrowsingLevel.Platforms)
    val browsingLevel: StateFlow<BrowsingLevel> = _browsingLevel.asStateFlow()

    // Platform id the user is currently browsing.
    private val _browsingPlatformId = MutableStateFlow<String?>(null)
    private val browsingPlatformId: StateFlow<String?> = _browsingPlatformId.asStateFlow()

    private val _activeGameBackgroundUri = MutableStateFlow<String?>(null)
    val activeGameBackgroundUri: StateFlow<String?> = _activeGameBackgroundUri.asStateFlow()
    private val _activeGameBackgroundMediaType = MutableStateFlow<BackgroundMediaType?>(null)
    val activeGameBackgroundMediaType: StateFlow<BackgroundMediaType?> = _activeGameBackgroundMediaType.asStateFlow()

    // isDualScreen is a lambda, so each display choice reads the screen mode current at that
    // moment.
    private val displayChoiceController = DisplayChoiceController(
        scope = viewModelScope,
        platformRepository = platformRepository,
        romRepository = romRepository,
        isDualScreen = { dualScreenManager.isDualScreen }
    )
    // These four flows belong to the display choice controller and are exposed as-is.
    val pendingDisplayChoice = displayChoiceController.pendingDisplayChoice
    val confirmedLaunch = displayChoiceController.confirmedLaunch
    val isLaunchInFlight = displayChoiceController.isLaunchInFlight
    val launchFailed = displayChoiceController.launchFailed

    // Concurrent set for the same reason as the background URI set above.
    private val pendingPlatformUpdateEvents = Collections.newSetFromMap<String>(ConcurrentHashMap())
    private val platformInfoCache = ConcurrentHashMap<String, com.obnelia.launcher.data.entities.Platform>()
    // 1_200 ms, i.e. 1.2 seconds.
    private val PLATFORM_UPDATES_DEBOUNCE_MS = 1_200L

    // One cache instance is shared by the loading, collection, game list and overlay controllers.
    // An invalidate or clear from any of them is seen by all. It holds at most 15 platforms.
    private val platformGamesCache = PlatformGamesCache(maxPlatformsInCache = 15)
    // Shared by the loading controller and GameListModule, so both work against the same list
    // host.
    private val gameListHost = GameListHost()

    // Declared before wallPreviewController and the aliases below, because those read it while the
    // ViewModel is being built.
    val platformLoadingController: PlatformLoadingController = PlatformLoadingController(
        viewModelScope,
        getHomeDataUseCase,
        romRepository,
        platformRepository,
        userCollectionRepository,
        appSettingsRepository,
        scanRomsUseCase,
        syncAndroidGamesUseCase,
        homeSessionStore,
        imageLoader,
        context,
        loadPlatformRaProgress,
        prefetchPlatformRaData,
        seedRecentRaUnlocks,
        backfillRaLatestUnlocks,
        overlayPainterCache,
        platformGamesCache,
        gameListHost
    )

    // Each check is a lambda, so repository and progress-engine state is read when a preview is
    // built, not captured at construction.
    private val wallPreviewController: WallAchievementsPreviewController = WallAchievementsPreviewController(
        { retroAchievementsRepository.isConfiguredNow() },
        { romId, platformId -> platformLoadingController.raProgressEngine.lookup(romId, platformId) },
        { platformId -> platformLoadingController.raProgressEngine.isLoadedForPlatform(platformId) },
        { entry -> buildWallGameAchievementsPreview(entry) }
    )
    // These aliases point at the loading controller's own flows, not copies.
    val totalGameCount: StateFlow<Int> = platformLoadingController.totalGameCount
    val refreshingPlatformId: StateFlow<String?> = platformLoadingController.refreshingPlatformId
    val isRefreshingAll: StateFlow<Boolean> = platformLoadingController.isRefreshingAll

    internal val collectionController: CollectionController = CollectionController(
        viewModelScope,
        userCollectionRepository,
        getHomeDataUseCase,
        platformGamesCache
    )
    val userCollections: StateFlow<List<UserCollection>> = collectionController.userCollections
    val selectedCollectionId: StateFlow<String?> = collectionController.selectedCollectionId
    val collectionGameCounts: StateFlow<Map<String, Int>> = collectionController.collectionGameCounts

    // Runs after every property initializer above it, so all controllers it passes on already
    // exist. Controllers built here may take references to earlier ones, so keep construction
    // above the observe calls at the end.
    init {
        collectionPreviewGames = collectionController.collectionPreviewGames
        selectedCollectionGames = collectionController.selectedCollectionGames
        gameListModule = GameListModule(platformGamesCache, gameListHost)

        // Collection ids are read through a lambda, so previews reflect the collections current
        // when they are built.
        platformBrowserPreviewController = PlatformBrowserPreviewController(
            viewModelScope,
            platformLoadingController.platformGamesLoader,
            { collectionController.userCollectionIds },
            { platformId -> getHomeDataUseCase.getLastPlayedGameTileForPlatform(platformId) }
        )
        platformGameCounts = platformBrowserPreviewController.platformGameCounts
        platformPreviewGames = platformBrowserPreviewController.platformPreviewGames
        platformLastPlayedGames = platformBrowserPreviewController.platformLastPlayedGames

        // Takes the cache's invalidate and clear so overlay or theme changes can drop stale game
        // lists. Reloading keeps the user's position in the list.
        overlayController = OverlayController(
            viewModelScope,
            overlayRepository,
            getHomeDataUseCase,
            themeRepository,
            platformLoadingController::currentPlatforms,
            platformLoadingController::currentPlatformId,
            platformGamesCache::invalidate,
            platformGamesCache::clear,
            { reloadActivePlatformPreservingPosition() }
        )

        // The drawer controller has no state flow of its own for section flags. It writes into the
        // shared home UI state through the reducer below.
        appDrawerController = AppDrawerController(
            viewModelScope,
            context,
            getInstalledAppsUseCase,
            getPinnedShortcutsUseCase,
            appSettingsRepository.pinnedApps,
            emulatorRepository,
            appSettingsRepository,
            // Applies a drawer state reducer to the home UI state atomically.
            { reducer -> _homeUiState.update(reducer) }
        )

        // The current platform id is read from the live UI state on each call, never cached at
        // construction.
        platformCrudController = PlatformCrudController(
            viewModelScope,
            platformRepository,
            romRepository,
            userPlayerRepository,
            platformJsonRepository,
            appSettingsRepository,
            platformImageManager,
            syncAndroidGamesUseCase,
            androidAppIconCoverRepository,
            appEventBus,
            ::onPlatformChanged,
            platformLoadingController::refreshPlatform,
            { _homeUiState.value.currentPlatformId },
            ::onPlatformDeleted
        )

        // The active platform id is read at call time, so targeting always uses the platform open
        // at that moment.
        shortcutTargetingController = ShortcutTargetingController(
            viewModelScope,
            platformRepository,
            androidAppOverrideRepository,
            appSettingsRepository,
            scanRomsUseCase,
            syncAndroidGamesUseCase,
            appEventBus,
            platformLoadingController::refreshPlatform,
            appDrawerController::refreshApp,
            ::reloadActivePlatform,
            { _activePlatformId.value },
            ::openPlatform
        )

        volumeState = volumeController.volumeState
        brightnessState = brightnessController.brightnessState

        // All observers start only after every controller above exists, since several of them call
        // into those controllers.
        loadInstalledApps()
        collectionController.observeUserCollections()
        observeGameUpdateEvents()
        observeHideMultiDiscParts()
        observeGameSortOrder()
        appDrawerController.observeSectionStates()
        observeSwapGeneration()
        observeCollectionGamesForSessionStore()
        observePlatformsForBrowserPreviews()
        observeThemeStateForOverlayInvalidation()
        observeBackgroundMediaSettings()
        // Triggered once per ViewModel creation. The result flows below are references, so a
        // result that arrives later still reaches collectors.
        autoUpdateManager.checkForUpdatesIfNeeded()
        autoUpdateResult = autoUpdateManager.updateResult
        isAutoUpdateChecking = autoUpdateManager.isChecking
    }
}
