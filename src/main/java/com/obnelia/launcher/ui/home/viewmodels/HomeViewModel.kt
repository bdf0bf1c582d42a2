/*
 * Runs the launcher home screen: it holds the home UI state, the browsing level, the active
 * platform and the active game index, and pushes each change to the secondary display, the
 * background music manager and the per-screen background media. Most of the work is handed to
 * controller objects built at construction, such as platform loading, collections, overlays, the
 * app drawer, platform editing, shortcut targeting and display choice. Those controllers read and
 * write this ViewModel's state back through lambdas and the two inner host classes, always reading
 * values at call time. Every path that publishes the focused game first checks
 * `canPublishActiveGameSurfaces`, which depends on the browsing level and the two pending-exit
 * flags. Several jobs and `lastDualScreenSyncRequest` are cancelled, replaced or compared so that
 * a slower, older request cannot overwrite a newer one.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.VideoFrameDecoder
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.UserCollection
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
import com.obnelia.launcher.managers.AutoUpdateResult
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.ui.home.AppBrightnessController
import com.obnelia.launcher.ui.home.AppVolumeController
import com.obnelia.launcher.ui.home.BrightnessState
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.VolumeState
import com.obnelia.launcher.ui.home.background.BackgroundMediaType
import com.obnelia.launcher.ui.home.browse.ExternalIndexChannel
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import coil.Coil
import com.obnelia.launcher.data.models.PlatformWithDetails
import java.util.Collections
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.data.models.DisplayPreference
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.withDisplayAppearance
import com.obnelia.launcher.ui.home.toDualScreenPlatformInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.obnelia.launcher.ui.home.browse.ExternalIndexReason
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import android.app.Application
import androidx.lifecycle.SavedStateHandle
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.ui.home.RaPreviewState
import com.obnelia.launcher.ui.home.toDualScreenGameInfo
import com.obnelia.launcher.utils.DebugDataSeeder
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformLaunchSettings
import com.obnelia.launcher.utils.RomFolderDetector
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection

/**
 * Hilt injects every collaborator through the constructor. The members marked internal rather than
 * private can be read by code in the same module that is handed this instance, such as the
 * collector objects built with `this@HomeViewModel`.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val getHomeDataUseCase: GetHomeDataUseCase,
    private val romRepository: RomRepository,
    internal val platformRepository: PlatformRepository,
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
    internal val appEventBus: AppEventBus,
    private val overlayRepository: OverlayRepository,
    private val platformImageManager: PlatformImageManager,
    private val autoUpdateManager: AutoUpdateManager,
    internal val homeSessionStore: HomeSessionStore,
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
    internal val themeRepository: ThemeRepository,
    private val getOverlayPickerOptionsUseCase: GetOverlayPickerOptionsUseCase,
    private val getPlatformOverlayCardsUseCase: GetPlatformOverlayCardsUseCase,
    @param:ApplicationContext internal val context: Context,
) : ViewModel() {

    // Job that resolves the active game's background media. Most callers cancel it before starting
    // a new resolution, so only the latest one normally reaches `setActiveGameBackgrounds`.
    internal var backgroundMediaUpdateJob: Job? = null
    // Job started by `updateCollectionBackgroundMedia`. It is cancelled at the start of each new
    // call and by `clearActiveGameSurfaces`, so a collection that is no longer focused cannot set
    // the background after the fact.
    private var collectionBackgroundUpdateJob: Job? = null
    private var dualScreenUpdateJob: Job? = null
    // Whether a background has already been pushed to the dual-screen manager.
    // `setActiveGameBackgrounds` passes it to `decideDualScreenBackgroundWrite` and stores the
    // returned `hasPublishedAfter`, so each decision depends on what the previous call published.
    private var hasPublishedDualScreenBackground = false
    // True between `prepareExitFromCollection` and the next enter, exit or cancel. While it is
    // set, `canPublishActiveGameSurfaces` may block publishing the focused game.
    private var isPreparingExitFromCollection = false
    // Set only by `prepareExitToPlatforms` and cleared by `setBrowsingLevel` and
    // `rehydrateFromSessionStore`. It lets the surfaces go quiet before the browsing level itself
    // changes to Platforms.
    private var isPreparingExitToPlatforms = false
    // Last request pushed by `updateActiveGameInDualScreenManager`. An equal request is skipped as
    // a duplicate, and an async load whose request has since been replaced drops its result. It is
    // set back to null wherever the active game is cleared, so the next push is never skipped.
    internal var lastDualScreenSyncRequest: DualScreenSyncRequest? = null
    internal var lastGameSortOrder: GameSortOrder? = null
    internal var lastHideMultiDiscParts: Boolean? = null
    internal var lastProcessedSwapGeneration = 0
    // The single debounce worker for platform game updates. `processPlatformUpdatesDebounced` does
    // not start a second one while this one is active.
    private var platformUpdatesJob: Job? = null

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

    // One painter cache instance, also given to the platform loading controller, so both work on
    // the same cached overlay painters.
    internal val overlayPainterCache: OverlayPainterCache = OverlayPainterCache()

    // A set view of a ConcurrentHashMap, so URIs can be added and checked from IO-dispatched work
    // and the main thread without extra locking.
    internal val prefetchedBackgroundUris: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    // A read-only pass-through of the session store's flag. Writes go through
    // `setBrowsingTransitionActive`.
    val isBrowsingTransitionActive: StateFlow<Boolean> = homeSessionStore.isBrowsingTransitionActive

    // A read-only pass-through of the session store. Writes go through
    // `setPaneOwnsGameMediaVideo`, which also passes an owner object.
    val paneOwnsGameMediaVideo: StateFlow<Boolean> = homeSessionStore.paneOwnsGameMediaVideo

    // The single mutable home state. At construction it reads the five app drawer section
    // expansion flags from settings synchronously, and the other fields start empty. Controllers
    // change it only through `update` lambdas, so their read-modify-write steps stay atomic.
    internal val _homeUiState = MutableStateFlow(
        HomeUiState(
            "",
            "",
            emptyList(),
            appDrawerPinnedSectionExpanded = appSettingsRepository.isAppDrawerPinnedSectionExpanded(),
            appDrawerEmulatorsSectionExpanded = appSettingsRepository.isAppDrawerEmulatorsSectionExpanded(),
            appDrawerGamesSectionExpanded = appSettingsRepository.isAppDrawerGamesSectionExpanded(),
            appDrawerShortcutsSectionExpanded = appSettingsRepository.isAppDrawerShortcutsSectionExpanded(),
            appDrawerAllAppsSectionExpanded = appSettingsRepository.isAppDrawerAllAppsSectionExpanded()
        )
    )
    // The UI observes only this read-only view, and every write goes through `_homeUiState`.
    val homeUiState: StateFlow<HomeUiState> = _homeUiState.asStateFlow()

    // Stable identity for the currently-open platform.
    internal val _activePlatformId = MutableStateFlow<String?>(null)
    // Within this class, it is written only by `setActivePlatform` and
    // `rehydrateFromSessionStore`.
    val activePlatformId: StateFlow<String?> = _activePlatformId.asStateFlow()

    // Holds the active game index plus a separate command flow. `setActiveGameIndex` echoes
    // user-driven changes into it, while `setActiveGameIndexExternally` and session restore also
    // send a command tagged with a reason.
    private val indexChannel = ExternalIndexChannel()
    val activeGameIndex: StateFlow<Int> = indexChannel.index
    val externalIndexCommand: StateFlow<ExternalIndexCommand> = indexChannel.command

    // Copied from the index channel only when the surfaces are actually published. During rapid
    // scrolling it lags behind `activeGameIndex` until the deferred publish runs.
    private val _settledActiveGameIndex = MutableStateFlow(0)
    val settledActiveGameIndex: StateFlow<Int> = _settledActiveGameIndex.asStateFlow()
    // Recomputed by `refreshFocusedAchievements` and `updateActiveGameInDualScreenManager`, and
    // reset to an empty value whenever the active game surfaces may not be published.
    private val _focusedAchievements = MutableStateFlow(FocusedGameAchievements())
    val focusedAchievements: StateFlow<FocusedGameAchievements> = _focusedAchievements.asStateFlow()

    // Fans active index changes out to the identity publish and the deferred surfaces.
    private val activeIndexFanOut = ActiveIndexFanOut(
        scope = viewModelScope,
        onImmediate = { publishActiveGameIdentity() },
        onDue = { publishDeferredActiveGameSurfaces(it) }
    )

    // Level of the browsing hierarchy the user is currently at.
    private val _browsingLevel = MutableStateFlow(BrowsingLevel.Platforms)
    val browsingLevel: StateFlow<BrowsingLevel> = _browsingLevel.asStateFlow()

    // Platform id the user is currently browsing.
    private val _browsingPlatformId = MutableStateFlow<String?>(null)
    internal val browsingPlatformId: StateFlow<String?> = _browsingPlatformId.asStateFlow()

    // Primary-screen background URI and media type. Only `setActiveGameBackgrounds` writes them,
    // always from `selections.primary`; the secondary selection goes only to the dual-screen
    // manager.
    private val _activeGameBackgroundUri = MutableStateFlow<String?>(null)
    val activeGameBackgroundUri: StateFlow<String?> = _activeGameBackgroundUri.asStateFlow()
    private val _activeGameBackgroundMediaType = MutableStateFlow<BackgroundMediaType?>(null)
    val activeGameBackgroundMediaType: StateFlow<BackgroundMediaType?> = _activeGameBackgroundMediaType.asStateFlow()

    // The display id is resolved through the dual-screen manager at each choice, so it follows
    // the screens connected at that moment.
    private val displayChoiceController = DisplayChoiceController(
        scope = viewModelScope,
        platformRepository = platformRepository,
        romRepository = romRepository,
        resolveDisplayId = HomeViewModelDisplayChoiceController1(dualScreenManager)
    )
    // The display choice state is owned by the controller, and these four flows are its own flows,
    // re-exposed unchanged.
    val pendingDisplayChoice = displayChoiceController.pendingDisplayChoice
    val confirmedLaunch = displayChoiceController.confirmedLaunch
    val isLaunchInFlight = displayChoiceController.isLaunchInFlight
    val launchFailed = displayChoiceController.launchFailed

    // Platform ids waiting for the next debounce pass. Because it is a set, repeated events for
    // one platform before a pass cause only one refresh of that platform.
    private val pendingPlatformUpdateEvents = Collections.newSetFromMap<String>(ConcurrentHashMap())
    // Platform entities by id. `warmPlatformInfoCache` fills it, and the dual-screen publishing
    // paths and `syncActivePlatformInfo` read it.
    internal val platformInfoCache = ConcurrentHashMap<String, com.obnelia.launcher.data.entities.Platform>()
    // Delay before the first pass after an event, and between later passes while new platform ids
    // keep arriving.
    private val PLATFORM_UPDATES_DEBOUNCE_MS = 1_200L

    // Holds the game lists of at most 15 platforms. The same instance goes to the loading
    // controller, the collection controller and the game list module, so they all share one set of
    // cached lists.
    private val platformGamesCache = PlatformGamesCache(maxCachedPlatforms = 15)
    // The callback object through which the loading controller reads and writes this ViewModel's
    // state.
    private val gameListHost = GameListHost()

    // Kotlin runs property initializers in declaration order, so this works only because
    // `imageLoader`, `overlayPainterCache`, `platformGamesCache` and `gameListHost` are declared
    // above it. Moving it higher would pass them before they are set.
    internal val platformLoadingController: PlatformLoadingController = PlatformLoadingController(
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

    // Each lambda reads the RetroAchievements configuration or the progress engine when it is
    // called, not at construction. The engine is reached through `platformLoadingController`,
    // which is why this controller is declared after it.
    private val wallPreviewController: WallAchievementsPreviewController = WallAchievementsPreviewController(
        { retroAchievementsRepository.isConfiguredNow() },
        { romId, platformId -> platformLoadingController.raProgressEngine.lookup(romId, platformId) },
        { platformId -> platformLoadingController.raProgressEngine.isLoadedForPlatform(platformId) },
        { entry -> buildWallGameAchievementsPreview(entry) }
    )
    val totalGameCount: StateFlow<Int> = platformLoadingController.totalGameCount
    val refreshingPlatformId: StateFlow<String?> = platformLoadingController.refreshingPlatformId
    val isRefreshingAll: StateFlow<Boolean> = platformLoadingController.isRefreshingAll

    // Gets the shared `platformGamesCache`, so collection views can reuse game lists that platform
    // loading has already cached.
    internal val collectionController: CollectionController = CollectionController(
        viewModelScope,
        userCollectionRepository,
        getHomeDataUseCase,
        platformGamesCache
    )
    val userCollections: StateFlow<List<UserCollection>> = collectionController.userCollections
    val selectedCollectionId: StateFlow<String?> = collectionController.selectedCollectionId
    val collectionGameCounts: StateFlow<Map<String, Int>> = collectionController.collectionGameCounts
    // Job that loads platform info in `syncActivePlatformInfo`. Each new sync,
    // `clearActivePlatformInfo` and `publishCollectionDisplayContext` cancel it first, so a
    // superseded load is cancelled before it publishes.
    private var platformInfoUpdateJob: Job? = null

    // Assigned in the init block below, once the controllers they come from exist.
    internal val collectionPreviewGames: StateFlow<Map<String, List<GameTile>>>
    internal val selectedCollectionGames: StateFlow<List<GameTile>>
    private val gameListModule: GameListModule
    internal val platformBrowserPreviewController: PlatformBrowserPreviewController
    internal val platformGameCounts: StateFlow<Map<String, Int>>
    internal val platformPreviewGames: StateFlow<Map<String, List<GameTile>>>
    internal val platformLastPlayedGames: StateFlow<Map<String, GameTile?>>
    private val overlayController: OverlayController
    private val appDrawerController: AppDrawerController
    private val platformCrudController: PlatformCrudController
    private val shortcutTargetingController: ShortcutTargetingController
    internal val volumeState: StateFlow<VolumeState>
    internal val brightnessState: StateFlow<BrightnessState>
    internal val autoUpdateResult: StateFlow<AutoUpdateResult?>
    internal val isAutoUpdateChecking: StateFlow<Boolean>

    // The late-initialized vals are assigned first, then the controllers that need the earlier
    // ones are built. `shortcutTargetingController` needs `appDrawerController`, so it comes after
    // it. Only after all of that do the observers start, so no collector runs before the members
    // it calls exist.
    init {
        collectionPreviewGames = collectionController.collectionPreviewGames
        selectedCollectionGames = collectionController.selectedCollectionGames
        // The game list module shares the same games cache and sees this ViewModel only through
        // `GameListModuleHost`.
        gameListModule = GameListModule(platformGamesCache, GameListModuleHost())

        // The collection ids and the last-played lookup are given as lambdas, so each preview
        // refresh uses the current collections and the current last-played game.
        platformBrowserPreviewController = PlatformBrowserPreviewController(
            viewModelScope,
            platformLoadingController.platformGamesLoader,
            { collectionController.userCollectionIds },
            { platformId -> getHomeDataUseCase.getLastPlayedGameTileForPlatform(platformId) }
        )
        platformGameCounts = platformBrowserPreviewController.platformGameCounts
        platformPreviewGames = platformBrowserPreviewController.platformPreviewGames
        platformLastPlayedGames = platformBrowserPreviewController.platformLastPlayedGames

        // Takes the loading controller's invalidations so overlay or theme changes can drop stale
        // game lists. Reloading keeps the user's position in the list.
        overlayController = OverlayController(
            viewModelScope,
            overlayRepository,
            getHomeDataUseCase,
            themeRepository,
            InvalidateVisualCachesCallback(platformLoadingController),
            InvalidateSystemCollectionsCallback(platformLoadingController),
            InvalidatePlatformAndAllGamesCallback(platformLoadingController),
            InvalidateAllCachesCallback(platformLoadingController),
            { reloadActivePlatformPreservingPosition() }
        )

        // The drawer's state is stored in `_homeUiState` rather than in the controller. The
        // controller gets the pinned apps flow and a way to apply reducers to the shared state.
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

        // Two callbacks receive this ViewModel itself, so platform edits can trigger
        // `refreshPlatformRoms` and `loadRomsForPlatform`. The current platform id is passed as a
        // lambda, so it is read when each edit runs.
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
            RefreshPlatformRomsCallback(this),
            InvalidatePlatformAndAllGamesCallback(platformLoadingController),
            { _homeUiState.value.currentPlatformId },
            LoadRomsForPlatformCallback(this)
        )

        // Deleting a shortcut goes through the drawer controller, and the installed apps are
        // reloaded through `loadInstalledApps`. The active platform id is read lazily, so a
        // retarget uses the platform open at that moment.
        shortcutTargetingController = ShortcutTargetingController(
            viewModelScope,
            platformRepository,
            androidAppOverrideRepository,
            appSettingsRepository,
            scanRomsUseCase,
            syncAndroidGamesUseCase,
            appEventBus,
            InvalidatePlatformAndAllGamesCallback(platformLoadingController),
            shortcutDeleter(appDrawerController),
            { loadInstalledApps() },
            { _activePlatformId.value },
            LoadRomsForPlatformCallback(this)
        )

        // Volume and brightness state come straight from their controllers, without any copy here.
        volumeState = volumeController.volumeState
        brightnessState = brightnessController.brightnessState

        // Loads the installed apps once at startup. Each observe call below launches its own
        // collector in `viewModelScope`, and all of them stop when the ViewModel is cleared.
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
        // The update check is started before its result flow is exposed. Both fields are plain
        // references to the manager's flows, so no emission is missed.
        autoUpdateManager.checkForUpdatesIfNeeded()
        autoUpdateResult = autoUpdateManager.updateResult
        isAutoUpdateChecking = autoUpdateManager.isChecking
    }

    fun getPlatformScrollPosition(platformId: String): Int =
        homeSessionStore.getPlatformScrollPosition(platformId)

    fun setPlatformScrollPosition(platformId: String, index: Int) {
        homeSessionStore.setPlatformScrollPosition(platformId, index)
    }

    // A getter, so each read asks the session store again instead of returning a snapshot taken
    // earlier.
    val allPlatformScrollPositions: Map<String, Int> get() = homeSessionStore.getAllPlatformScrollPositions()

    fun setBrowsingTransitionActive(active: Boolean) {
        homeSessionStore.setBrowsingTransitionActive(active)
    }

    fun setPaneOwnsGameMediaVideo(owner: Any, owns: Boolean) {
        homeSessionStore.setPaneOwnsGameMediaVideo(owner, owns)
    }

    // The display-choice calls below only forward to `displayChoiceController`, which holds that
    // state and resolves display ids through the dual-screen manager.
    fun setPendingDisplayChoice(gameTile: GameTile, platformName: String, currentDisplayId: Int, bounds: Rect? = null) =
        displayChoiceController.setPendingDisplayChoice(gameTile, platformName, currentDisplayId, bounds)
    fun clearPendingDisplayChoice() = displayChoiceController.clearPendingDisplayChoice()

    fun setConfirmedLaunch(gameTile: GameTile, bounds: Rect?, displayId: Int) =
        displayChoiceController.setConfirmedLaunch(gameTile, bounds, displayId)
    fun clearConfirmedLaunch() = displayChoiceController.clearConfirmedLaunch()

    fun notifyLaunchFailed() = displayChoiceController.notifyLaunchFailed()

    // A suspend function, so the caller waits until the preference is saved before, for example,
    // launching.
    suspend fun saveDisplayPreference(
        romId: String,
        platformId: String,
        preference: DisplayPreference,
        applyToPlatform: Boolean
    ) = displayChoiceController.saveDisplayPreference(romId, platformId, preference, applyToPlatform)

    fun confirmDisplayChoiceAndLaunch(pending: PendingDisplayChoice, preference: DisplayPreference, applyToPlatform: Boolean) =
        displayChoiceController.confirmDisplayChoiceAndLaunch(pending, preference, applyToPlatform)

    // A snapshot of the four primary-screen background settings at call time. A resolution that is
    // already running keeps the settings that were in force when it started.
    private fun primaryBackgroundMediaSettings(): ScreenBackgroundMediaSettings =
        ScreenBackgroundMediaSettings(
            useFanart = appSettingsRepository.useFanartAsBackground.value,
            useScreenshot = appSettingsRepository.useScreenshotAsBackground.value,
            useVideo = appSettingsRepository.useVideoAsBackground.value,
            priority = appSettingsRepository.backgroundMediaPriority.value
        )

    // The same snapshot for the secondary screen, read from its own four settings.
    private fun secondaryBackgroundMediaSettings(): ScreenBackgroundMediaSettings =
        ScreenBackgroundMediaSettings(
            useFanart = appSettingsRepository.secondaryUseFanartAsBackground.value,
            useScreenshot = appSettingsRepository.secondaryUseScreenshotAsBackground.value,
            useVideo = appSettingsRepository.secondaryUseVideoAsBackground.value,
            priority = appSettingsRepository.secondaryBackgroundMediaPriority.value
        )

    // Returns null at once, without querying, when fanart, screenshot and video are all disabled
    // for the screen. Otherwise the use case picks the media following `settings.priority` among
    // the enabled kinds.
    internal suspend fun screenBackgroundSelection(
        gameId: String,
        platformId: String,
        settings: ScreenBackgroundMediaSettings
    ): GetHomeDataUseCase.BackgroundMediaSelection? {
        if (settings.allDisabled) {
            return null
        }
        return getHomeDataUseCase.getBackgroundMediaSelection(
            romId = gameId,
            platformId = platformId,
            priority = settings.priority,
            useFanart = settings.useFanart,
            useScreenshot = settings.useScreenshot,
            useVideo = settings.useVideo
        )
    }

    // Walks the games until each screen has a selection or has background media disabled.
    internal suspend fun firstPerScreenBackgroundSelections(
        games: List<GameTile>,
        primarySettings: ScreenBackgroundMediaSettings,
        secondarySettings: ScreenBackgroundMediaSettings
    ): PerScreenBackgroundSelections {
        var primarySelection: GetHomeDataUseCase.BackgroundMediaSelection? = null
        var secondarySelection: GetHomeDataUseCase.BackgroundMediaSelection? = null

        // Visits the games in list order. For example, if game A gives primary media but no
        // secondary media, B gives none, and C gives secondary media, the result is primary from A
        // and secondary from C.
        for (game in games) {
            val platformId = game.platformId
            // Games without a platform id cannot be looked up and are skipped for both screens.
            if (platformId != null) {
                // Once a screen has a selection it is not queried again, so each screen keeps the
                // first game in list order that yields media.
                if (primarySelection == null) {
                    primarySelection = screenBackgroundSelection(game.id, platformId, primarySettings)
                }
                if (secondarySelection == null) {
                    secondarySelection = screenBackgroundSelection(game.id, platformId, secondarySettings)
                }
            }

            // A disabled screen counts as done, so the loop can stop early. If an enabled screen
            // never finds media, every game is visited and that screen's selection stays null.
            val primaryDone = primarySelection != null || primarySettings.allDisabled
            val secondaryDone = secondarySelection != null || secondarySettings.allDisabled
            if (primaryDone && secondaryDone) {
                break
            }
        }

        return PerScreenBackgroundSelections(primarySelection, secondarySelection)
    }


    // The primary-screen flows always take the primary selection. The dual-screen write is decided
    // separately, and when it goes ahead both screens are pushed together, with null for a screen
    // that has no media.
    private fun setActiveGameBackgrounds(selections: PerScreenBackgroundSelections) {
        _activeGameBackgroundUri.value = selections.primary?.uri
        _activeGameBackgroundMediaType.value = selections.primary?.mediaType

        // Uses the primary URI, falling back to the secondary one. When both selections are null
        // the decision sees a null URI, which is how clearing reaches the dual-screen manager.
        val write = decideDualScreenBackgroundWrite(
            mediaUri = selections.primary?.uri ?: selections.secondary?.uri,
            hasPublishedDualScreenBackground = hasPublishedDualScreenBackground
        )
        // Stores the decision's result before propagating, so the next call decides against what
        // this call published.
        hasPublishedDualScreenBackground = write.hasPublishedAfter
        if (write.propagate) {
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

    // Clearing goes through the same write decision, so whether the dual-screen manager is told
    // depends on `hasPublishedDualScreenBackground`.
    private fun clearActiveGameBackground() {
        setActiveGameBackgrounds(PerScreenBackgroundSelections(null, null))
    }

    // Music focus follows the same game list and clamped index as the dual-screen publish, so the
    // music matches what the secondary display shows.
    internal fun syncFocusedGameForMusic(forceRefresh: Boolean = false) {
        val clearMusicFocus = shouldClearMusicFocus(
            publishActiveGame = canPublishActiveGameSurfaces(),
            platformId = _activePlatformId.value,
            collectionId = collectionController.selectedCollectionId.value
        )

        if (clearMusicFocus) {
            backgroundMusicManager.setFocusedGame(romId = null, platformId = null)
            return
        }

        // On an empty list `lastIndex` is -1, and `getOrNull` then yields null whatever the clamp
        // returns, so the music manager receives null for both ids.
        val games = currentGamesForBackgroundMedia()
        val clampedIndex = coerceActiveGameIndex(activeGameIndex.value, games.lastIndex)
        val focusedGame = games.getOrNull(clampedIndex)
        backgroundMusicManager.setFocusedGame(
            romId = focusedGame?.id,
            platformId = focusedGame?.platformId
        )
        // A forced refresh also reloads the focused game's track override, even when the focused
        // rom and platform did not change.
        if (forceRefresh) {
            backgroundMusicManager.refreshFocusedGameOverride()
        }
    }

    // Cancels a pending platform info load before clearing, so that load cannot set info again
    // after the clear.
    private fun clearActivePlatformInfo() {
        platformInfoUpdateJob?.cancel()
        dualScreenManager.setActivePlatformInfo(null)
    }

    // For a collection, the platform fields on the secondary display are filled with the
    // collection's id, name, logo and background.
    private fun publishCollectionDisplayContext(displayContext: CollectionGridDisplayContext?) {
        if (displayContext == null) {
            clearActivePlatformInfo()
            return
        }

        platformInfoUpdateJob?.cancel()
        dualScreenManager.setActivePlatformInfo(
            platformId = displayContext.collectionId,
            platformName = displayContext.collectionName,
            logoUri = displayContext.logoUri,
            backgroundImageUri = displayContext.backgroundUri
        )
    }

    // The display context of the currently selected collection, or whatever the helper returns
    // when none is selected. `updateActiveGameInDualScreenManager` passes it straight to
    // `publishCollectionDisplayContext`.
    private fun currentSelectedCollectionDisplayContext(): CollectionGridDisplayContext? =
        resolveCollectionDisplayContext(
            userCollections = collectionController.userCollections.value,
            selectedCollectionId = collectionController.selectedCollectionId.value
        )

    private fun getUserCollectionIds(): Set<String> = collectionController.userCollectionIds

    // The one gate for every active-game publish, combining the browsing level with both
    // pending-exit flags.
    private fun canPublishActiveGameSurfaces(): Boolean = shouldPublishActiveGameSurfaces(
        browsingLevel = _browsingLevel.value,
        isPreparingExitToPlatforms = isPreparingExitToPlatforms,
        isPreparingExitFromCollection = isPreparingExitFromCollection
    )

    // Clears only the dual-screen game and the music focus; background media stays as it is. It
    // resets `lastDualScreenSyncRequest`, so the next publish is not skipped as a duplicate.
    private fun clearActiveGameForExternalSurfaces() {
        activeIndexFanOut.cancel()
        dualScreenUpdateJob?.cancel()
        dualScreenManager.setActiveGame(null)
        lastDualScreenSyncRequest = null
        backgroundMusicManager.setFocusedGame(romId = null, platformId = null)
    }


    // Settles the active index and pushes the active game to the dual screen and music
    private fun publishActiveGameToExternalSurfaces() {
        activeIndexFanOut.cancel()
        // The settled index catches up with the live index at the moment of this explicit publish.
        _settledActiveGameIndex.value = indexChannel.index.value
        dualScreenUpdateJob?.cancel()
        updateActiveGameInDualScreenManager()
        syncFocusedGameForMusic()
    }

    // Cancels the pending fan-out and both background jobs before clearing, so none of them can
    // republish after the clear.
    private fun clearActiveGameSurfaces() {
        activeIndexFanOut.cancel()
        backgroundMediaUpdateJob?.cancel()
        collectionBackgroundUpdateJob?.cancel()
        clearActiveGameBackground()
        clearActiveGameForExternalSurfaces()
    }

    // Does not change `_browsingLevel` itself. The caller either has already set it
    // (`setBrowsingLevel`) or relies on `isPreparingExitToPlatforms` to block publishing until it
    // does.
    private fun applyPlatformExitSideEffects() {
        homeSessionStore.setBrowsingLevel(BrowsingLevel.Platforms)
        dualScreenManager.setBrowsingLevel(BrowsingLevel.Platforms)
        clearActiveGameSurfaces()
        // Whether to put the collections hub back on the secondary display depends only on the
        // active platform id, as judged by the helper.
        if (shouldRestoreCollectionsPlatformInfoOnExit(_activePlatformId.value)) {
            syncActivePlatformInfo("collections_platform")
        }
        // Game prefetches for the left platform are cancelled, and platform browser images are
        // prefetched again for the platform list.
        platformLoadingController.cancelGamePrefetchJobs()
        platformLoadingController.reprefetchPlatformBrowserImages()
    }

    // The flag is set before the side effects run, so every publish attempt made during the exit
    // animation is blocked even though `_browsingLevel` is still Games.
    internal fun prepareExitToPlatforms() {
        isPreparingExitToPlatforms = true
        applyPlatformExitSideEffects()
    }

    // Both pending-exit flags end up false on every path. The Platforms branch runs the full exit
    // clean-up, while other levels only push the level to the store and dual screen and then
    // resync the music focus.
    fun setBrowsingLevel(level: BrowsingLevel) {
        _browsingLevel.value = level
        isPreparingExitFromCollection = false
        if (level == BrowsingLevel.Platforms) {
            isPreparingExitToPlatforms = false
            applyPlatformExitSideEffects()
            return
        }
        isPreparingExitToPlatforms = false
        homeSessionStore.setBrowsingLevel(level)
        dualScreenManager.setBrowsingLevel(level)
        syncFocusedGameForMusic()
    }

    // At the Platforms level no game is focused, so the music focus on a game is cleared and only
    // the platform focus stays.
    fun setBrowsingPlatformId(platformId: String?) {
        _browsingPlatformId.value = platformId
        homeSessionStore.setBrowsingPlatformId(platformId)
        backgroundMusicManager.setFocusedPlatformId(
            resolveMusicPlatformId(platformId),
        )
        if (_browsingLevel.value == BrowsingLevel.Platforms) {
            backgroundMusicManager.setFocusedGame(null, null)
        }
        dualScreenManager.setActivePlatformId(platformId)
        syncActivePlatformInfo(platformId)
    }

    // Uses the cached wall info when available, otherwise loads the platform and its appearance off the main thread
    private fun syncActivePlatformInfo(platformId: String?) {
        platformInfoUpdateJob?.cancel()
        // A null id clears the secondary display's platform info synchronously, without starting a
        // load.
        if (platformId == null) {
            dualScreenManager.setActivePlatformInfo(null)
            return
        }
        // The cached path needs the cached platform entity and is also given the theme appearance
        // and the global background settings. When the helper returns null, the info is loaded
        // asynchronously instead.
        val cachedInfo = cachedWallPlatformInfo(
            platformInfoCache[platformId],
            effectiveAppearance.value[platformId],
            appSettingsRepository.useGlobalBackgroundForAll.value,
            appSettingsRepository.globalPlatformBackgroundUri.value,
        )
        if (cachedInfo != null) {
            dualScreenManager.setActivePlatformInfo(cachedInfo)
            return
        }

        // Both loads run on IO. If the platform is not found, appearance stays null and null
        // platform info is published.
        platformInfoUpdateJob = viewModelScope.launch {
            val platform = withContext(Dispatchers.IO) {
                loadPlatformById(platformRepository, platformId)
            }
            val appearance = if (platform == null) {
                null
            } else {
                withContext(Dispatchers.IO) {
                    appearanceForPlatform(platform)
                }
            }
            // Only a background whose source is the theme is passed. Other sources fall through to
            // the helper, which also gets the global background settings and the platform's own
            // background URI.
            val backgroundUri = resolveSyncBackgroundUri(
                appearance?.background
                    ?.takeIf { it.source is AppearanceSource.Theme }
                    ?.uri,
                appSettingsRepository.useGlobalBackgroundForAll.value,
                appSettingsRepository.globalPlatformBackgroundUri.value,
                platform?.backgroundImageUri,
            )
            dualScreenManager.setActivePlatformInfo(
                platform?.withDisplayAppearance(appearance)?.toDualScreenPlatformInfo(backgroundUri),
            )
        }
    }

    // `collectionIndex` points into the current `userCollections` list. When it does not resolve
    // to a collection, the hub's platform info is synced again (only while on the collections
    // platform with no collection selected), and the background is cleared.
    fun updateCollectionBackgroundMedia(collectionIndex: Int) {
        collectionBackgroundUpdateJob?.cancel()

        val collections = collectionController.userCollections.value
        val gamesByCollection = collectionController.collectionPreviewGames.value
        val displayContext = resolveCollectionGridDisplayContext(collections, collectionIndex)
            ?: run {
                if (_activePlatformId.value == "collections_platform" &&
                    collectionController.selectedCollectionId.value == null
                ) {
                    syncActivePlatformInfo("collections_platform")
                }
                clearActiveGameBackground()
                return
            }
        publishCollectionDisplayContext(displayContext)
        val collectionId = displayContext.collectionId
        val games = gamesByCollection[collectionId].orEmpty()
        // A collection with no preview games has nothing to take media from, so the background is
        // cleared without starting a job.
        if (games.isEmpty()) {
            clearActiveGameBackground()
            return
        }

        collectionBackgroundUpdateJob = viewModelScope.launch {
            val primarySettings = primaryBackgroundMediaSettings()
            val secondarySettings = secondaryBackgroundMediaSettings()
            if (primarySettings.allDisabled && secondarySettings.allDisabled) {
                clearActiveGameBackground()
                return@launch
            }

            // Resolution walks the collection's preview games on IO, using the settings read just
            // above for both screens.
            val selections = withContext(Dispatchers.IO) {
                firstPerScreenBackgroundSelections(
                    games = games,
                    primarySettings = primarySettings,
                    secondarySettings = secondarySettings,
                )
            }
            // After the IO work, the list might have changed. For example, if the collection at
            // index 2 was deleted and another moved into that slot, the ids differ and the stale
            // result is dropped.
            if (collectionController.userCollections.value.getOrNull(collectionIndex)?.id != collectionId) {
                return@launch
            }

            setActiveGameBackgrounds(selections)
        }
    }

    // A theme state change can invalidate every cache, reload the active platform at its current
    // position and refresh the browser previews, each through the lambdas given here.
    private fun observeThemeStateForOverlayInvalidation() {
        viewModelScope.launchThemeOverlayInvalidation(
            themeState = themeRepository.observeThemeState(),
            invalidateAllCaches = { platformLoadingController.invalidateAllCaches() },
            reloadActivePlatform = { reloadActivePlatformPreservingPosition() },
            refreshBrowserPreviews = { platformBrowserPreviewController.refreshAll() },
        )
    }

    // Does nothing when no platform is active. Otherwise the active platform's games are reloaded
    // while keeping the scroll position.
    private fun reloadActivePlatformPreservingPosition() {
        _activePlatformId.value?.let { platformId ->
            platformLoadingController.refreshGamesPreservingPosition(platformId)
        }
    }

    // Each swap generation is handled by `SwapGenerationCollector`, which is given this instance.
    private fun observeSwapGeneration() {
        viewModelScope.launch {
            homeSessionStore.swapGeneration.collect(SwapGenerationCollector(this@HomeViewModel))
        }
    }


    // Changes to the selected collection's games are handed to `CollectionGamesCollector` with
    // this instance.
    private fun observeCollectionGamesForSessionStore() {
        viewModelScope.launch {
            collectionController.selectedCollectionGames.collect(
                CollectionGamesCollector(this@HomeViewModel),
            )
        }
    }

    // Every emission of the platform list goes to `BrowserPreviewPlatformsCollector`, which is
    // given this instance.
    private fun observePlatformsForBrowserPreviews() {
        viewModelScope.launch {
            platformRepository.getAllPlatformsWithDetails().collect(
                BrowserPreviewPlatformsCollector(this@HomeViewModel),
            )
        }
    }

    /**
     * Restores browsing, pagination, collection and dual-screen state from the session store.
     */
    fun rehydrateFromSessionStore() {
        // Loads and publish jobs are cancelled first, so none of them can write over the state
        // being restored.
        platformLoadingController.cancelAllLoadJobs()
        backgroundMediaUpdateJob?.cancel()
        dualScreenUpdateJob?.cancel()

        // The stored index can be larger than the restored list. The plan clamps it against the
        // last index of the effective list.
        val restoreIndex = homeSessionStore.activeGameIndex.value
        val effectiveGames = homeSessionStore.effectiveCurrentGames()
        val plan = resolveSessionRestorePlan(
            rawBrowsingLevel = homeSessionStore.browsingLevel.value,
            rawBrowsingPlatformId = homeSessionStore.browsingPlatformId.value,
            rawActivePlatformId = homeSessionStore.activePlatformId.value,
            restoreIndex = restoreIndex,
            effectiveGamesLastIndex = effectiveGames.lastIndex,
            allGames = homeSessionStore.currentGames.value,
            currentPlatformId = homeSessionStore.currentPlatformId.value,
            totalGameCount = homeSessionStore.totalGameCount.value,
            collectionId = homeSessionStore.selectedCollectionId.value,
            collectionGames = homeSessionStore.selectedCollectionGames.value,
        )

        // A restored state never has an exit in progress, so both flags are cleared along with the
        // restored level.
        _browsingLevel.value = plan.browsingLevel
        isPreparingExitToPlatforms = false
        isPreparingExitFromCollection = false
        dualScreenManager.setBrowsingLevel(plan.browsingLevel)
        _browsingPlatformId.value = plan.browsingPlatformId
        _activePlatformId.value = plan.activePlatformId

        // Sent as a command with the SessionRestore reason, so observers of `externalIndexCommand`
        // can move to the restored index.
        indexChannel.command(plan.clampedActiveGameIndex, ExternalIndexReason.SessionRestore)

        platformLoadingController.setTotalGameCount(plan.totalGameCount)

        // The restored list is published as the platform's games, with its stored total count.
        _homeUiState.update {
            it.copy(
                games = plan.games,
                currentPlatformId = plan.currentPlatformId,
                totalGameCount = plan.totalGameCount,
            )
        }

        // Puts the restored games back into the game list module and the RetroAchievements
        // progress engine, so later reads find them without reloading.
        restoreSessionGameCaches(
            plan = plan,
            games = gameListModule,
            achievements = platformLoadingController.raProgressEngine,
        )

        // A stored collection id restores that collection with its saved games, and a null id
        // leaves any open collection.
        val restoredCollectionId = plan.collectionId
        if (restoredCollectionId != null) {
            collectionController.restoreCollectionState(
                collectionId = restoredCollectionId,
                games = plan.collectionGames,
            )
        } else {
            collectionController.exitCollection()
        }

        dualScreenManager.setActivePlatformId(plan.dualScreenPlatformId)
        dualScreenManager.setActiveGameIndex(plan.clampedActiveGameIndex)

        // The platform whose info the secondary display shows is chosen by the plan and may differ
        // from the active platform id.
        syncActivePlatformInfo(plan.platformInfoSyncId)

        // The plan either clears the secondary display's game and forgets the last request, or
        // publishes the focused game normally.
        when (plan.dualScreenGameAction) {
            RehydrateDualScreenGameAction.ClearActiveGame -> {
                dualScreenManager.setActiveGame(null, null)
                lastDualScreenSyncRequest = null
            }
            RehydrateDualScreenGameAction.PublishActiveGame -> {
                updateActiveGameInDualScreenManager()
            }
        }

        backgroundMusicManager.setFocusedPlatformId(resolveMusicPlatformId(plan.musicFocusInputPlatformId))
        syncFocusedGameForMusic()

        // The background media is resolved only when the plan asks for it, in a new job that
        // replaces the one cancelled at the start.
        if (plan.refreshBackgroundMedia) {
            backgroundMediaUpdateJob = viewModelScope.launch {
                updateActiveGameBackgroundUri()
            }
        }
    }

    private fun observeBackgroundMediaSettings() {
        viewModelScope.launch {
            // The four primary settings come first and the four secondary settings after, and any
            // change to one of them produces a new combined list.
            val backgroundMediaFlows = listOf(
                appSettingsRepository.useFanartAsBackground,
                appSettingsRepository.useScreenshotAsBackground,
                appSettingsRepository.useVideoAsBackground,
                appSettingsRepository.backgroundMediaPriority,
                appSettingsRepository.secondaryUseFanartAsBackground,
                appSettingsRepository.secondaryUseScreenshotAsBackground,
                appSettingsRepository.secondaryUseVideoAsBackground,
                appSettingsRepository.secondaryBackgroundMediaPriority
            )

            // Skip the initial combined value so only later setting changes trigger a refresh
            combine(backgroundMediaFlows) { values -> values.toList() }
                .drop(1)
                .collect(
                    HomeViewModelObserveBackgroundMediaSettingsEmitter<List<Any?>>(this@HomeViewModel),
                )
        }
    }

    // Each change of the hide-multi-disc setting goes to `HideMultiDiscPartsCollector`, which is
    // given this instance.
    private fun observeHideMultiDiscParts() {
        viewModelScope.launch {
            appSettingsRepository.hideMultiDiscParts.collect(
                HideMultiDiscPartsCollector(this@HomeViewModel),
            )
        }
    }

    // Each sort order change goes to `GameSortOrderCollector`, which is given this instance.
    private fun observeGameSortOrder() {
        viewModelScope.launch {
            appSettingsRepository.gameSortOrder.collect(
                GameSortOrderCollector(this@HomeViewModel),
            )
        }
    }

    /**
     * Call this function to enter a collection view.
     */
    fun enterCollection(collectionId: String) {
        isPreparingExitFromCollection = false
        collectionController.enterCollection(collectionId)
        homeSessionStore.setSelectedCollectionId(collectionId)
        // The last sync request is forgotten and the secondary display's game cleared, so the
        // collection's first focused game is published without being mistaken for a duplicate.
        lastDualScreenSyncRequest = null
        dualScreenManager.setActiveGame(null, null)
        publishCollectionDisplayContext(
            resolveCollectionDisplayContext(
                userCollections = collectionController.userCollections.value,
                selectedCollectionId = collectionId,
            ),
        )
        syncFocusedGameForMusic()
    }

    /**
     * Starts a pending collection exit: publishes the pane shown after leaving the collection
     * and clears the active game from external surfaces.
     */
    fun prepareExitFromCollection() {
        // Does nothing when no collection is selected, so the flag is never set without a
        // collection to leave.
        val collectionId = collectionController.selectedCollectionId.value ?: return
        isPreparingExitFromCollection = true
        publishCollectionExitPane(collectionId)
        clearActiveGameForExternalSurfaces()
    }

    /**
     * Publishes the pane shown after leaving a collection, when the collections platform is active.
     */
    private fun publishCollectionExitPane(exitedCollectionId: String?) {
        if (_activePlatformId.value != "collections_platform") return

        // Which pane is shown after leaving depends on the remaining collections and the one that
        // was left: a single collection's context, or the collections hub.
        when (val pane = resolveCollectionExitPane(
            collections = collectionController.userCollections.value,
            exitedCollectionId = exitedCollectionId,
        )) {
            is CollectionExitPane.Collection -> publishCollectionDisplayContext(pane.context)
            CollectionExitPane.CollectionsHub -> syncActivePlatformInfo("collections_platform")
        }
    }

    /**
     * Cancels a pending collection-exit preparation and resyncs the active game surfaces.
     */
    fun cancelCollectionExitPreparation() {
        if (!isPreparingExitFromCollection) return
        isPreparingExitFromCollection = false
        // The prepare step cleared the external surfaces, so cancelling has to publish the focused
        // game again right away.
        syncActiveGameSurfacesImmediately()
    }

    /**
     * Call this function to exit the collection view and return to the full library.
     */
    fun exitCollection() {
        // Read before leaving, because after `exitCollection` the controller no longer reports
        // which collection was open, and the exit pane needs it.
        val exitedCollectionId = collectionController.selectedCollectionId.value
        isPreparingExitFromCollection = false
        collectionController.exitCollection()
        // The session store forgets the collection and its games, so a later rehydrate does not
        // restore a collection the user has left.
        homeSessionStore.setSelectedCollectionId(null)
        homeSessionStore.setSelectedCollectionGames(emptyList())
        lastDualScreenSyncRequest = null
        dualScreenManager.setActiveGame(null, null)
        publishCollectionExitPane(exitedCollectionId)
        syncFocusedGameForMusic()
    }

    /**
     * Checks if we are currently viewing a specific collection.
     */
    fun isInsideCollection(): Boolean {
        return collectionController.isInsideCollection()
    }


    // Every data event on the app bus is handed to `GameUpdateEventCollector` with this instance.
    private fun observeGameUpdateEvents() {
        viewModelScope.launch {
            appEventBus.dataEvents.collect(GameUpdateEventCollector(this@HomeViewModel))
        }
    }

                    // Passes the currently selected collection id along with the platform, so the
                    // controller refreshes progress for the surfaces active right now.
                    internal fun invalidateRaProgressForPlatform(platformId: String) {
                        platformLoadingController.refreshRaProgressForActiveSurfaces(
                            platformId = platformId,
                            selectedCollectionId = collectionController.selectedCollectionId.value
                        )
                    }

                    // Without an active platform there is nothing to refresh.
                    internal fun refreshRaProgressForActivePlatform() {
                        val platformId = _activePlatformId.value ?: return
                        platformLoadingController.raProgressEngine.refreshForPlatform(platformId)
                    }
    internal fun handleGameUpdated(event: DataEvent.GameUpdated) {
        // Cover art, overlay and logo changes count as visual. They invalidate cached visuals, and
        // the logo counts even though it does not refresh collection previews below.
        val isVisualChange = event.updateType == GameUpdateType.COVER_ART_CHANGED ||
            event.updateType == GameUpdateType.OVERLAY_CHANGED ||
            event.updateType == GameUpdateType.LOGO_CHANGED

        if (isVisualChange) {
            platformLoadingController.invalidateVisualCaches()
            gameListModule.invalidateSystemCollectionsForVisualChange()
        }
        // Every update type reaches the browser previews, and the helper decides which platforms
        // to refresh for that type.
        platformBrowserPreviewController.refreshPlatforms(
            browserPreviewRefreshTargetsForGameUpdate(
                platformId = event.platformId,
                updateType = event.updateType
            )
        )
        // Collection previews are refreshed only for cover art and overlay changes, while the
        // selected collection's list is refreshed for all three visual types.
        if (event.updateType == GameUpdateType.COVER_ART_CHANGED ||
            event.updateType == GameUpdateType.OVERLAY_CHANGED
        ) {
            collectionController.refreshCollectionPreviewsForGame(
                romId = event.romId,
                platformId = event.platformId
            )
        }
        if (isVisualChange) {
            collectionController.refreshSelectedCollectionForVisualChange(
                romId = event.romId,
                platformId = event.platformId,
            )
        }

        // Media changes resolve the background again only when the updated rom is the focused one.
        // This match uses the rom id alone, while the music branch also compares the platform id.
        if (event.updateType == GameUpdateType.SCREENSHOT_CHANGED ||
            event.updateType == GameUpdateType.FANART_CHANGED ||
            event.updateType == GameUpdateType.VIDEO_CHANGED
        ) {
            // Only update if the affected game is the active one
            val activeGame = currentGamesForBackgroundMedia().getOrNull(activeGameIndex.value)
            if (activeGame?.id == event.romId) {
                backgroundMediaUpdateJob?.cancel()
                backgroundMediaUpdateJob = viewModelScope.launch {
                    updateActiveGameBackgroundUri()
                }
            }
        }
        // A music change for the focused game forces a refresh even though the same game stays
        // focused.
        if (event.updateType == GameUpdateType.BACKGROUND_MUSIC_CHANGED) {
            val activeGame = currentGamesForBackgroundMedia().getOrNull(activeGameIndex.value)
            if (activeGame?.id == event.romId && activeGame.platformId == event.platformId) {
                // Force refresh so the newly selected focused track starts playing
                // even when the active game id/platform is unchanged.
                syncFocusedGameForMusic(forceRefresh = true)
            }
        } else if (event.updateType == GameUpdateType.FAVORITE_CHANGED) {
            handleFavoriteChanged(event)
        } else {
            if (event.updateType == GameUpdateType.LAST_LAUNCHED) {
                gameListModule.invalidateRecentlyPlayedGames()
            }
            if (event.updateType != GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED &&
                event.updateType != GameUpdateType.DISPLAY_PREFERENCE_CHANGED
            ) {
                gameListModule.onGameUpdatedListInvalidation(event, isVisualChange)
            }
        }
    }

    private fun handleFavoriteChanged(event: DataEvent.GameUpdated) {
        gameListModule.onFavoriteChanged(event)
    }

    // Any platform media update invalidates cached visuals for all platforms, whatever platform
    // the event names.
    internal fun handlePlatformMediaUpdated(event: DataEvent.PlatformMediaUpdated) {
        platformLoadingController.invalidateVisualCaches()
    }

    // Events are only gathered here. The work happens in the debounced pass, so a burst of events
    // triggers one refresh.
    internal fun handlePlatformGamesUpdated(event: DataEvent.PlatformGamesUpdated) {
        pendingPlatformUpdateEvents.add(event.platformId)
        processPlatformUpdatesDebounced()
    }

    private fun processPlatformUpdatesDebounced() {
        // An id added while the worker is running is picked up by its loop, which checks the set
        // again after each pass.
        if (platformUpdatesJob?.isActive == true) return
        platformUpdatesJob = viewModelScope.launch {
            // Nothing pending means nothing to do, so the job ends without waiting.
            if (pendingPlatformUpdateEvents.isEmpty()) return@launch
            delay(PLATFORM_UPDATES_DEBOUNCE_MS)
            while (true) {
                // Takes a snapshot and removes exactly those ids, so ids added during this pass
                // stay for the next iteration. For example, events for A at 0 s and B at 0.5 s are
                // handled together at 1.2 s; an event for C at 1.5 s is handled in a second pass
                // at 2.7 s.
                val updatedPlatforms = pendingPlatformUpdateEvents.toSet()
                pendingPlatformUpdateEvents.removeAll(updatedPlatforms)
                if (updatedPlatforms.isNotEmpty()) {
                    platformLoadingController.invalidateVisualCaches()
                    updatedPlatforms.forEach(collectionController::refreshCollectionPreviewsForPlatform)
                    platformBrowserPreviewController.refreshPlatforms(
                        browserPreviewRefreshTargetsForPlatformUpdates(updatedPlatforms)
                    )
                    // The helper decides from the active platform and the updated ids which
                    // platforms to invalidate, whether the all-games list is affected and which
                    // platform to reload.
                    val dispatch = buildPlatformUpdateDispatch(
                        activePlatformId = _activePlatformId.value,
                        updatedPlatforms = updatedPlatforms
                    )
                    dispatch.platformsToInvalidate.forEach { platformId ->
                        platformLoadingController.invalidatePlatformAndAllGames(platformId)
                        platformLoadingController.markPendingCoverUpdate(platformId)
                    }
                    // When the all-games aggregate is affected, it is invalidated and its id
                    // "all_collection" is marked for a cover update.
                    if (dispatch.markAllGamesPending) {
                        gameListModule.invalidateAllGamesAggregate()
                        platformLoadingController.markPendingCoverUpdate("all_collection")
                    }
                    // The active platform is reloaded while keeping the scroll position, so the
                    // update does not move the user back to the top.
                    dispatch.activePlatformToRefresh?.let { activePlatformId ->
                        platformLoadingController.refreshGamesPreservingPosition(activePlatformId)
                    }
                }
                if (pendingPlatformUpdateEvents.isEmpty()) {
                    return@launch
                }
                delay(PLATFORM_UPDATES_DEBOUNCE_MS)
            }
        }
    }

    internal fun handleCollectionCreated(event: DataEvent.CollectionCreated) {
        collectionController.handleCollectionCreated(event.collectionId)
    }

    // Passes the active platform id as read now, together with a way to reload a platform's games
    // if the controller decides the active list is affected.
    internal fun handleCollectionUpdated(event: DataEvent.CollectionUpdated) {
        collectionController.handleCollectionUpdated(
            collectionId = event.collectionId,
            activePlatformId = _activePlatformId.value,
            refreshGames = platformLoadingController::loadRomsForPlatform,
        )
    }

    internal fun handleCollectionDeleted(event: DataEvent.CollectionDeleted) {
        collectionController.handleCollectionDeleted(event.collectionId)
    }

    // Unlike `handleCollectionUpdated`, this passes a provider, so the controller reads the active
    // platform id when it needs it rather than now.
    internal fun handleCollectionGamesChanged(event: DataEvent.CollectionGamesChanged) {
        collectionController.handleCollectionGamesChanged(
            event = event,
            activePlatformIdProvider = { _activePlatformId.value },
            refreshGames = platformLoadingController::loadRomsForPlatform,
        )
    }

    // Gives outside callers the same atomic read-modify-write that the controllers use.
    fun updateHomeState(update: (HomeUiState) -> HomeUiState) {
        _homeUiState.update(update)
    }

    // Chooses one of three actions. AwaitLoad returns without doing anything. RepublishSurfaces
    // only publishes again for the platform already open. SwitchPlatform runs the full switch
    // below.
    fun setActivePlatform(platformId: String) {
        when (
            resolveActivePlatformAction(
                activePlatformId = _activePlatformId.value,
                targetPlatformId = platformId,
                currentHomeUiPlatformId = _homeUiState.value.currentPlatformId,
            )
        ) {
            ActivePlatformAction.AwaitLoad -> return
            ActivePlatformAction.RepublishSurfaces -> {
                publishActiveGameToExternalSurfaces()
                return
            }
            ActivePlatformAction.SwitchPlatform -> Unit
        }

        // The id is stored before the cancellation and the syncs, so every later step and callback
        // reads the new platform.
        _activePlatformId.value = platformId
        homeSessionStore.setActivePlatformId(platformId)
        dualScreenManager.setActivePlatformId(platformId)
        // Cancel any RA enrichment still running for the previous platform so that
        // stale updates don't overwrite the new platform's display.
        platformLoadingController.cancelRaEnrichmentJobsExcept(platformId)
        syncActivePlatformInfo(platformId)
        // Bind common BGM to the selected platform and clear the focused game.
        backgroundMusicManager.setFocusedPlatformId(resolveMusicPlatformId(platformId))
        backgroundMusicManager.setFocusedGame(null, null)

        // Display already-loaded data from cache without waiting for a reload.
        val cachedGames = gameListModule.cachedGames(platformId)
        if (!cachedGames.isNullOrEmpty()) {
            // The cached count wins over the list size. For example, 50 cached tiles of a platform
            // counted at 300 publish a total of 300; without a cached count, the total would be
            // 50.
            val cachedTotal = gameListModule.cachedCount(platformId)?.toInt() ?: cachedGames.size
            _homeUiState.update {
                it.copy(
                    games = cachedGames,
                    currentPlatformId = platformId,
                    isPlatformLoading = false,
                    totalGameCount = cachedTotal
                )
            }
            // The cached list is also written to the session store, so a rehydrate made before the
            // reload finishes restores the cached games.
            gameListModule.publishGamesSnapshot(cachedGames, platformId, cachedTotal)
            // Publishes the surfaces for the cached list at once, without waiting for the reload.
            syncActiveGameSurfacesImmediately()
        }

        // Always load, even when cached games were already shown.
        loadRomsForPlatform(platformId)
    }

    fun loadRomsForPlatform(platformId: String) {
        platformLoadingController.loadRomsForPlatform(platformId)
    }

    // Loads the next page of the platform's games through the loading controller.
    fun loadMoreGames(platformId: String) {
        platformLoadingController.loadMoreGames(platformId)
    }

    fun setNavigablePlatforms(platforms: List<PlatformWithDetails>) {
        platformLoadingController.setNavigablePlatforms(platforms)
    }

    fun setCurrentGameViewMode(mode: GameViewMode) {
        platformLoadingController.setCurrentGameViewMode(mode)
    }

    fun loadAllGames(platformId: String) {
        platformLoadingController.loadAllGames(platformId)
    }

    companion object {
        private const val TAG = "HomeViewModel"
    }


    // Counts below 2 return null, so there is always a choice between at least two games. Recently
    // played lists load all tiles and pick one at random; other kinds pick a random offset, for
    // example 0 to 39 for 40 games, and load a single tile.
    suspend fun fetchRandomGameTile(platformId: String): GameTile? {
        return withContext(Dispatchers.IO) {
            val collectionIds = collectionController.userCollectionIds
            val loader = platformLoadingController.platformGamesLoader
            val context = loader.context(platformId, collectionIds)
            val count = loader.getTotalCount(context)
            when {
                count < 2 -> null
                context.kind == PlatformGamesLoader.PlatformKind.RecentlyPlayed -> {
                    loader.getTiles(context, count, 0).randomOrNull()
                }
                else -> {
                    val offset = (0 until count).random()
                    loader.getTiles(context, 1, offset).firstOrNull()
                }
            }
        }
    }

    // The helper object runs on IO and gets this instance, the platform id and the requested
    // number of names.
    suspend fun fetchRandomGameNames(platformId: String, count: Int): List<String> {
        return withContext(Dispatchers.IO) {
            HomeViewModelFetchRandomGameNames2(count, this@HomeViewModel, platformId)()
        }
    }

    // Warms the games of the centered platform and its slide media, using the current preview and
    // last-played snapshots from the browser preview controller.
    fun preloadPlatformForBrowser(platformId: String, immediate: Boolean = false) {
        platformLoadingController.preloadPlatformForBrowser(platformId, immediate)
        platformLoadingController.warmBrowserSlideMedia(
            centerPlatformId = platformId,
            previewGames = platformBrowserPreviewController.platformPreviewGames.value,
            lastPlayedGames = platformBrowserPreviewController.platformLastPlayedGames.value,
            immediate = immediate
        )
    }

    fun cancelBrowserPreload() {
        platformLoadingController.cancelBrowserPreload()
    }

    // The PlatformGamesUpdated event is emitted only after the refresh completes, and the caller's
    // `onComplete` runs after the emit.
    fun refreshPlatformRoms(platformId: String, onComplete: (() -> Unit)? = null) {
        platformLoadingController.refreshPlatformRoms(platformId) {
            appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
            onComplete?.invoke()
        }
    }

    /**
     * onComplete runs without waiting for the launched emitPlatformGamesUpdated, so it may run
     * before that finishes.
     */
    fun refreshAllPlatforms(onComplete: (() -> Unit)? = null) {
        platformLoadingController.refreshAllPlatforms {
            viewModelScope.launch {
                emitPlatformGamesUpdated()
            }
            onComplete?.invoke()
        }
    }

    fun invalidateAllGamesCache() {
        platformLoadingController.invalidateAllGamesCache()
    }

    fun invalidatePlatformGamesCache(platformId: String) {
        platformLoadingController.invalidatePlatformGamesCache(platformId)
    }

    // App drawer functionality
    /** Reloads the installed apps after a package was added, removed or replaced. */
    fun onPackagesChanged() = loadInstalledApps()

    internal fun loadInstalledApps() {
        appDrawerController.observeInstalledApps()
    }

    // Installed apps are loaded only when the drawer is about to open, that is when
    // `showAppDrawer` is currently false.
    fun toggleAppDrawer() {
        if (!_homeUiState.value.showAppDrawer) loadInstalledApps()
        appDrawerController.toggleAppDrawer()
    }
    // Opening always loads the apps first, even when the drawer is already open.
    fun openAppDrawer() { loadInstalledApps(); appDrawerController.openAppDrawer() }
    fun closeAppDrawer() { appDrawerController.closeAppDrawer() }
    // Each section's expanded state goes through the drawer controller, which changes
    // `_homeUiState` through the reducer lambda.
    fun setAppDrawerPinnedSectionExpanded(expanded: Boolean) = appDrawerController.setPinnedSectionExpanded(expanded)
    fun setAppDrawerEmulatorsSectionExpanded(expanded: Boolean) = appDrawerController.setEmulatorsSectionExpanded(expanded)
    fun setAppDrawerGamesSectionExpanded(expanded: Boolean) = appDrawerController.setGamesSectionExpanded(expanded)
    fun setAppDrawerShortcutsSectionExpanded(expanded: Boolean) = appDrawerController.setShortcutsSectionExpanded(expanded)
    fun setAppDrawerAllAppsSectionExpanded(expanded: Boolean) = appDrawerController.setAllAppsSectionExpanded(expanded)
    fun launchApp(app: InstalledApp, targetDisplayId: Int? = null) = appDrawerController.launchApp(app, targetDisplayId)
    fun launchShortcut(shortcut: LauncherShortcutItem, targetDisplayId: Int? = null) =
        appDrawerController.launchShortcut(shortcut, targetDisplayId)

    // Shortcut queries and edits below go through `shortcutTargetingController`.
    suspend fun getShortcutUsagePlatformNames(shortcut: LauncherShortcutItem): List<String> =
        shortcutTargetingController.getShortcutUsagePlatformNames(shortcut)

    suspend fun getShortcutPlatformSelectionOptions(
        shortcut: LauncherShortcutItem
    ): List<ShortcutPlatformSelectionOption> =
        shortcutTargetingController.getShortcutPlatformSelectionOptions(shortcut)

    fun applyShortcutPlatformSelections(
        shortcut: LauncherShortcutItem,
        selectedPlatformIds: Set<String>
    ) = shortcutTargetingController.applyShortcutPlatformSelections(shortcut, selectedPlatformIds)

    fun deleteShortcut(shortcut: LauncherShortcutItem) =
        shortcutTargetingController.deleteShortcut(shortcut)

    // The index reaches the channel, store, dual-screen index and achievements right away. The
    // heavier surface work is either cleared at once or left to the fan-out's deferred callback.
    fun setActiveGameIndex(index: Int) {
        indexChannel.echo(index)
        homeSessionStore.setActiveGameIndex(index)
        dualScreenManager.setActiveGameIndex(index)
        refreshFocusedAchievements(index)
        if (!canPublishActiveGameSurfaces()) {
            dualScreenUpdateJob?.cancel()
            clearActiveGameSurfaces()
            return
        }
        activeIndexFanOut.request()
    }
    // An unsettled call updates only the music and the secondary display. A settled one also
    // resolves the background inline, after cancelling the previous job, and then prefetches the
    // neighbours.
    private suspend fun publishDeferredActiveGameSurfaces(settled: Boolean) {
        if (!canPublishActiveGameSurfaces()) {
            clearActiveGameSurfaces()
            return
        }
        _settledActiveGameIndex.value = indexChannel.index.value
        syncFocusedGameForMusic()
        dualScreenUpdateJob?.cancel()
        updateActiveGameInDualScreenManager()
        if (!settled) return
        backgroundMediaUpdateJob?.cancel()
        updateActiveGameBackgroundUri()
        prefetchAdjacentBackgroundMedia()
    }

    // Resets the secondary display's game navigation first. It then runs the normal index path,
    // sends the command with its reason and flushes the fan-out, so the deferred publish happens
    // without waiting.
    fun setActiveGameIndexExternally(index: Int, reason: ExternalIndexReason) {
        dualScreenManager.setGameNavigation(null, 0)
        setActiveGameIndex(index)
        indexChannel.command(index, reason)
        activeIndexFanOut.flush()
    }

    // Publishes everything now instead of through the fan-out. Only the background resolution runs
    // in a new job, which replaces the cancelled one.
    private fun syncActiveGameSurfacesImmediately() {
        activeIndexFanOut.cancel()
        if (!canPublishActiveGameSurfaces()) {
            dualScreenUpdateJob?.cancel()
            clearActiveGameSurfaces()
            return
        }
        _settledActiveGameIndex.value = indexChannel.index.value
        dualScreenUpdateJob?.cancel()
        updateActiveGameInDualScreenManager()
        syncFocusedGameForMusic()
        backgroundMediaUpdateJob?.cancel()
        backgroundMediaUpdateJob = viewModelScope.launch {
            updateActiveGameBackgroundUri()
            prefetchAdjacentBackgroundMedia()
        }
    }

    // Volume and brightness adjustment
    fun startVolumeAdjust(delta: Int) {
        // Starting either adjustment first calls clear() on the other controller; stopping touches
        // only its own.
        brightnessController.clear()
        volumeController.startAdjusting(delta)
    }

    fun stopVolumeAdjust() = volumeController.stopAdjusting()

    fun startBrightnessAdjust(delta: Int) {
        volumeController.clear()
        brightnessController.startAdjusting(delta)
    }

    fun stopBrightnessAdjust() = brightnessController.stopAdjusting()

    // Callbacks are keyed by `ownerId`, so unregistering has to use the same id that registered.
    fun registerBrightnessWindowCallback(ownerId: String, callback: (Float) -> Unit) {
        brightnessController.registerWindowBrightnessCallback(ownerId, callback)
    }

    fun unregisterBrightnessWindowCallback(ownerId: String) {
        brightnessController.unregisterWindowBrightnessCallback(ownerId)
    }


    // Seeding runs on IO in `viewModelScope`, without any completion signal to the caller.
    fun seedDebugData() {
        viewModelScope.launch(Dispatchers.IO) {
            DebugDataSeeder.seedDebugData(platformRepository, romRepository)
        }
    }

    // Reset to an empty value when surfaces may not be published or when neither the active nor
    // the UI-state platform id is known.
    private fun refreshFocusedAchievements(index: Int) {
        if (!canPublishActiveGameSurfaces()) {
            _focusedAchievements.value = FocusedGameAchievements()
            return
        }
        val platformId = _activePlatformId.value ?: _homeUiState.value.currentPlatformId
        if (platformId == null) {
            _focusedAchievements.value = FocusedGameAchievements()
            return
        }
        // Uses the same game list and clamped index as the dual-screen publish, so the
        // achievements match the game the secondary display shows.
        val ctx = resolveDualScreenGameContext(
            _activePlatformId.value,
            collectionController.selectedCollectionId.value,
            _homeUiState.value.games,
            collectionController.selectedCollectionGames.value,
        )
        val safeIndex = coerceActiveGameIndex(index, ctx.games.lastIndex)
        val focused = ctx.games.getOrNull(safeIndex)
        _focusedAchievements.value = FocusedGameAchievements(
            romId = focused?.id,
            state = resolveFocusedAchievementsState(focused, platformId),
        )
    }

    // The target takes the selected collection into account, so a game seen inside a collection is
    // resolved against its own platform.
    private fun resolveFocusedAchievementsState(
        game: GameTile?,
        activeListPlatformId: String,
    ): RaPreviewState {
        return wallPreviewController.stateFor(
            WallAchievementsPreviewController.resolveTarget(
                game = game,
                activeListPlatformId = activeListPlatformId,
                selectedCollectionId = collectionController.selectedCollectionId.value,
            )
        )
    }

    // A lighter publish that runs right away on index changes. It reuses `_focusedAchievements`
    // only when its rom id matches the focused game; otherwise it shows Hidden, so the previous
    // game's achievements are never attached to the new one.
    private fun publishActiveGameIdentity() {
        if (!canPublishActiveGameSurfaces()) return
        val platformId = _activePlatformId.value ?: _homeUiState.value.currentPlatformId ?: return
        val ctx = resolveDualScreenGameContext(
            _activePlatformId.value,
            collectionController.selectedCollectionId.value,
            _homeUiState.value.games,
            collectionController.selectedCollectionGames.value,
        )
        val safeIndex = coerceActiveGameIndex(
            indexChannel.index.value,
            ctx.games.lastIndex,
        )
        val focused = ctx.games.getOrNull(safeIndex)

        // Forget the last sync request when the focused game changed, so the
        // next sync is not skipped as a duplicate.
        if (dualScreenManager.activeGame.value?.romId != focused?.id) {
            lastDualScreenSyncRequest = null
        }

        val platformName = resolveDualScreenPlatformName(
            primaryPlatformId = platformId,
            primaryPlatformName = platformInfoCache[platformId]?.displayName,
            focusedPlatformName = focused?.platformId?.let { id ->
                platformInfoCache[id]?.displayName
            },
        )
        // Platform info is cleared only when the context asks for it and a game is actually
        // focused.
        if (ctx.shouldClearPlatformInfo && focused != null) {
            clearActivePlatformInfo()
        }
        dualScreenManager.setActiveGame(
            focused?.let {
                val achievements = _focusedAchievements.value
                val achievementsState = if (achievements.romId == it.id) {
                    achievements.state ?: RaPreviewState.Hidden
                } else {
                    RaPreviewState.Hidden
                }
                it.toDualScreenGameInfo(
                    platformName = platformName ?: it.subtitle,
                    raPreviewState = achievementsState,
                )
            }
        )
    }

    /**
     * Push the active platform, game index and focused game to the
     * DualScreenManager so the secondary display can render the focused game.
     *
     * Uses cached platform info when it is available; otherwise the platform
     * info is loaded asynchronously and the result is dropped if a newer sync
     * request has replaced this one in the meantime.
     */
    fun updateActiveGameInDualScreenManager() {
        // When publishing is blocked, the secondary display, the last request and the focused
        // achievements are all reset together.
        if (!canPublishActiveGameSurfaces()) {
            dualScreenManager.setActiveGame(null)
            lastDualScreenSyncRequest = null
            _focusedAchievements.value = FocusedGameAchievements()
            return
        }
        // Without any platform id nothing is known to publish, so the previous state is left as it
        // is.
        val primaryPlatformId = _activePlatformId.value ?: _homeUiState.value.currentPlatformId ?: return
        val displayCtx = resolveDualScreenGameContext(
            _activePlatformId.value,
            collectionController.selectedCollectionId.value,
            _homeUiState.value.games,
            collectionController.selectedCollectionGames.value,
        )
        val games = displayCtx.games
        val safeIndex = coerceActiveGameIndex(activeGameIndex.value, games.lastIndex)
        val focused = games.getOrNull(safeIndex)
        val focusedPlatformIdForLookup = focused?.platformId
        val focusedAchievementsState = resolveFocusedAchievementsState(focused, primaryPlatformId)
        _focusedAchievements.value = FocusedGameAchievements(
            romId = focused?.id,
            state = focusedAchievementsState,
        )

        // The request includes the achievements state, so a change in achievements alone makes the
        // next call publish instead of skipping.
        val nextSyncRequest = DualScreenSyncRequest(
            platformId = primaryPlatformId,
            activeGameIndex = safeIndex,
            activeGameId = focused?.id,
            activeGameTitle = focused?.title,
            logoUri = focused?.logoUri,
            raPreviewState = focusedAchievementsState,
        )

        // A collection with no focused game shows the collection's context. The request is stored,
        // so a repeat call still stops at this branch without re-checking the cache.
        if (displayCtx.shouldClearPlatformInfo && focused == null) {
            val cacheContext = currentSelectedCollectionDisplayContext()
            publishCollectionDisplayContext(cacheContext)
            dualScreenManager.setActivePlatformId(primaryPlatformId)
            dualScreenManager.setActiveGameIndex(safeIndex)
            dualScreenManager.setActiveGame(null)
            lastDualScreenSyncRequest = nextSyncRequest
            return
        }
        if (displayCtx.shouldClearPlatformInfo) {
            clearActivePlatformInfo()
        }
        // An identical request was already published or is still being loaded, so nothing is
        // pushed again.
        if (lastDualScreenSyncRequest == nextSyncRequest) return
        lastDualScreenSyncRequest = nextSyncRequest

        // Fast path: the platform info is already cached, so push synchronously
        // and return.
        val cachedPrimaryPlatform = if (primaryPlatformId == "all_collection") {
            // The all-games aggregate id "all_collection" never uses a cached entity, so the
            // choice between the fast path and the load is left to `shouldUseFastDualScreenPath`.
            null
        } else {
            platformInfoCache[primaryPlatformId]
        }
        // A focused game from another platform uses its own cached platform when there is one, and
        // the primary platform otherwise.
        val cachedFocusedPlatform = if (focusedPlatformIdForLookup != null && focusedPlatformIdForLookup != primaryPlatformId) {
            platformInfoCache[focusedPlatformIdForLookup] ?: cachedPrimaryPlatform
        } else {
            cachedPrimaryPlatform
        }
        val cachedPlatformName = resolveDualScreenPlatformName(
            primaryPlatformId = primaryPlatformId,
            primaryPlatformName = cachedPrimaryPlatform?.displayName,
            focusedPlatformName = cachedFocusedPlatform?.displayName,
        )
        // The fast path publishes synchronously. Its platform name falls back from the resolved
        // name to the primary and then the focused platform's display name, and finally to the
        // tile's subtitle.
        if (shouldUseFastDualScreenPath(
                primaryPlatformInfoAvailable = cachedPrimaryPlatform != null,
                platformId = primaryPlatformId,
            )
        ) {
            val platformName = cachedPlatformName ?: cachedPrimaryPlatform?.displayName ?: cachedFocusedPlatform?.displayName
            dualScreenManager.setActivePlatformId(primaryPlatformId)
            dualScreenManager.setActiveGameIndex(safeIndex)
            dualScreenManager.setActiveGame(
                focused?.let {
                    it.toDualScreenGameInfo(
                        platformName = platformName ?: it.subtitle,
                        raPreviewState = focusedAchievementsState,
                    )
                }
            )
            return
        }

        // Platform info is not cached yet: load it, then publish only if this
        // request is still the latest one.
        viewModelScope.launch {
            // Missing entities are loaded on IO and cached. A focused game from another platform
            // has its platform warmed too, and falls back to the primary platform.
            val primaryPlatform = warmPlatformInfoCache(primaryPlatformId)
            val focusedPlatform = cachedFocusedPlatform
                ?: (
                    if (
                        focusedPlatformIdForLookup != null &&
                        focusedPlatformIdForLookup != primaryPlatformId
                    ) {
                        warmPlatformInfoCache(focusedPlatformIdForLookup)
                    } else {
                        null
                    }
                    )
                ?: primaryPlatform

            // A newer request has replaced this one while loading, so publishing now would
            // overwrite newer state.
            if (lastDualScreenSyncRequest != nextSyncRequest) {
                return@launch
            }

            val platformName = cachedPlatformName
                ?: primaryPlatform?.displayName
                ?: focusedPlatform?.displayName
            dualScreenManager.setActivePlatformId(primaryPlatformId)
            dualScreenManager.setActiveGameIndex(safeIndex)
            dualScreenManager.setActiveGame(
                focused?.let {
                    it.toDualScreenGameInfo(
                        platformName = platformName ?: it.subtitle,
                        raPreviewState = focusedAchievementsState,
                    )
                }
            )
        }
    }

    // A cache hit returns at once. A miss loads on IO, and a platform that was not found is not
    // cached, so the next call tries again.
    private suspend fun warmPlatformInfoCache(platformId: String): Platform? {
        platformInfoCache[platformId]?.let { return it }

        val loaded = withContext(Dispatchers.IO) {
            platformRepository.getPlatformById(platformId)
        } ?: return null

        platformInfoCache[platformId] = loaded
        return loaded
    }

    internal suspend fun updateActiveGameBackgroundUri() {
        if (!canPublishActiveGameSurfaces()) {
            clearActiveGameBackground()
            return
        }

        // The collections landing returns without clearing, so a background set by
        // `updateCollectionBackgroundMedia` stays visible.
        if (
            _activePlatformId.value == "collections_platform" &&
            collectionController.selectedCollectionId.value == null
        ) {
            // Collections landing; no games to inspect.
            return
        }

        val games = currentGamesForBackgroundMedia()
        val activeGame = games.getOrNull(
            coerceActiveGameIndex(activeGameIndex.value, games.lastIndex)
        )
        if (activeGame == null) {
            clearActiveGameBackground()
            return
        }

        val romId = activeGame.id
        val platformId = activeGame.platformId ?: run {
            clearActiveGameBackground()
            return
        }
        // Remembers which rom and platform this resolution is for, so the result can be checked
        // after the IO work.
        val requestedActiveGame = romId to platformId

        val surfaceSettings = primaryBackgroundMediaSettings()
        val screenSettings = secondaryBackgroundMediaSettings()
        if (surfaceSettings.allDisabled && screenSettings.allDisabled) {
            clearActiveGameBackground()
            return
        }

        // Resolve the primary screen first, then the secondary screen.
        val selections = withContext(Dispatchers.IO) {
            PerScreenBackgroundSelections(
                screenBackgroundSelection(romId, platformId, surfaceSettings),
                screenBackgroundSelection(romId, platformId, screenSettings),
            )
        }

        // The gate is checked again after suspending, because the user may have left the games
        // level meanwhile.
        if (!canPublishActiveGameSurfaces()) {
            clearActiveGameBackground()
            return
        }

        // The list and index are read again. Only when the same rom and platform are still focused
        // are the results applied.
        val updatedGames = currentGamesForBackgroundMedia()
        val updatedActiveGame = updatedGames.getOrNull(
            coerceActiveGameIndex(activeGameIndex.value, updatedGames.lastIndex)
        )?.let { it.id to it.platformId }

        if (updatedActiveGame != requestedActiveGame) {
            // Active carousel changed while media was resolving; drop stale results.
            return
        }

        setActiveGameBackgrounds(selections)
    }

    /**
     * True when browsing the games of a selected collection inside the Collections
     * pseudo-platform.
     */
    internal fun isViewingCollectionInGames(): Boolean =
        _browsingLevel.value == BrowsingLevel.Games &&
            _activePlatformId.value == "collections_platform" &&
            collectionController.selectedCollectionId.value != null

    /**
     * The games list used for active-game background media, as resolved from the active
     * platform, the selected collection and its games.
     */
    private fun currentGamesForBackgroundMedia(): List<GameTile> =
        resolveDualScreenGameContext(
            _activePlatformId.value,
            collectionController.selectedCollectionId.value,
            _homeUiState.value.games,
            collectionController.selectedCollectionGames.value,
        ).games

    /** Kick off background-media preloads for ROMs adjacent to the active index. */
    internal fun prefetchAdjacentBackgroundMedia() {
        if (!canPublishActiveGameSurfaces()) return
        // Disabled screens are dropped and equal settings merged, so two screens with identical
        // settings are prefetched only once.
        val preloadSettings = listOf(
            primaryBackgroundMediaSettings(),
            secondaryBackgroundMediaSettings(),
        )
            .filterNot { it.allDisabled }
            .distinct()
        if (preloadSettings.isEmpty()) return
        val games = currentGamesForBackgroundMedia()
        if (games.isEmpty()) return
        // The helper picks the indices around the active one within the list size, and the
        // prefetch runs on IO.
        val indices = adjacentPrefetchIndices(activeGameIndex.value, games.size)
        viewModelScope.launch(Dispatchers.IO) {
            prefetchAdjacentBackgroundMediaTask(indices, games, preloadSettings)
        }
    }

    // Syncing Android games is delegated to the platform CRUD controller.
    fun syncAndroidGames() = platformCrudController.syncAndroidGames()


    /**
     * Add a new platform with the given ROM folders.
     */
    fun addPlatform(
        internalName: String,
        displayName: String,
        colorHex: String,
        emulatorPackage: String,
        coreName: String?,
        romFolders: List<RomFolderDetector.RomFolderInfo>,
        aspectRatio: Float,
        onComplete: () -> Unit = {}
    ) = platformCrudController.addPlatform(internalName, displayName, colorHex, emulatorPackage, coreName, romFolders, aspectRatio, onComplete)

    /**
     * Add a new custom platform with a user-specified emulator package.
     */
    fun addCustomPlatform(
        displayName: String,
        colorHex: String,
        emulatorPackage: String,
        amStartArguments: String,
        customExtensions: String,
        romFolders: List<RomFolderDetector.RomFolderInfo>,
        aspectRatio: Float,
        onComplete: () -> Unit = {}
    ) = platformCrudController.addCustomPlatform(displayName, colorHex, emulatorPackage, amStartArguments, customExtensions, romFolders, aspectRatio, onComplete)

    /**
     * Update the custom extensions, excluded extensions and am_start arguments of a custom platform.
     */
    fun updateCustomPlatformFields(
        platformId: String,
        customExtensions: String,
        excludedExtensions: String,
        amStartArguments: String
    ) = platformCrudController.updateCustomPlatformFields(platformId, customExtensions, excludedExtensions, amStartArguments)

    /**
     * Add a user-created player to a platform.
     */
    fun addUserPlayerToPlatform(platformId: String, name: String, emulatorPackage: String, amStartArguments: String, onComplete: () -> Unit) = platformCrudController.addUserPlayerToPlatform(platformId, name, emulatorPackage, amStartArguments, onComplete)

    /**
     * Update an existing user-created player in place.
     */
    fun updateUserPlayer(platformId: String, playerUniqueId: String, name: String, emulatorPackage: String, amStartArguments: String, onComplete: () -> Unit) = platformCrudController.updateUserPlayer(platformId, playerUniqueId, name, emulatorPackage, amStartArguments, onComplete)

    /**
     * Delete a user-created player.
     */
    fun deleteUserPlayer(platformId: String, playerUniqueId: String, onComplete: () -> Unit) = platformCrudController.deleteUserPlayer(platformId, playerUniqueId, onComplete)

    /**
     * Get the am_start arguments of the platform's first user player.
     * Passes them to [callback] on the main thread, or an empty string if there is none.
     */
    fun getCustomPlatformAmStartArguments(platformId: String, callback: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val player =
                userPlayerRepository.getPlayersForPlatform(platformId).firstOrNull()
            val arguments = player?.amStartArguments ?: ""
            withContext(Dispatchers.Main) {
                callback(arguments)
            }
        }
    }

    /**
     * Remove a ROM folder from a platform.
     */
    suspend fun removeRomFolder(
        details: PlatformWithDetails,
        folder: RomFolder
    ) {
        // A suspend call, so the caller waits until the folder is removed.
        platformCrudController.removeRomFolder(details, folder)
    }

    /**
     * Imports the background, logo and icon that the device's media folders hold for [target]
     * (found by its internal name), replacing the ones it has. An image that is not found on the
     * device keeps the current one. The folders are not split by region, so [region] only
     * names the scrape region in the log.
     */
    fun scrapePlatformArtworkFromDevice(target: PlatformWithDetails, region: String) {
        val platform = target.platform
        val internalName = platform.internalName
        // A blank internal name cannot match any media folder, so nothing is started.
        if (internalName.isBlank()) return
        viewModelScope.launch {
            // The three imports run in order inside one try, so an exception in one skips those
            // after it and is only logged.
            try {
                platformImageManager.findBackgroundForPlatform(internalName)?.let { platformRepository.updatePlatformBackground(platform.id, it) }
                platformImageManager.findLogoForPlatform(internalName)?.let { platformRepository.updatePlatformLogo(platform.id, it) }
                platformImageManager.findIconForPlatform(internalName)?.let { platformRepository.updatePlatformIcon(platform.id, it) }
            } catch (e: Exception) {
                android.util.Log.e("HomeViewModel", "Importing device artwork for $internalName (region $region) failed", e)
            }
        }
    }

    /**
     * Brings the second screen back to its home: a settings panel held open there before the
     * content was (re)created is reported closed, so swapping and the shared settings state no
     * longer wait on it.
     */
    fun resetToHomeIfInSettings() {
        // Reports the secondary host's settings as closed and marks home swapping as eligible, in
        // one state update.
        dualScreenManager.setDisplaySwapState(
            DualScreenManager.DisplayHost.Secondary,
            isSettingsOpen = false,
            isHomeSwapEligible = true
        )
    }

    /**
     * Update platform settings (emulator, aspect ratio, etc.)
     */
    fun updatePlatform(
        platformWithDetails: PlatformWithDetails,
        displayName: String,
        emulatorPackage: String,
        coreName: String?,
        playerUniqueId: String? = null,
        aspectRatio: Float,
        backgroundUri: String?,
        logoUri: String?,
        iconUri: String?,
        backgroundMusicUri: String?,
        includeSubfolders: Boolean,
        displayPreference: String?,
        refreshRoms: Boolean = false,
        onComplete: (() -> Unit)? = null,
        launchSettings: PlatformLaunchSettings = PlatformLaunchSettings(
            platformWithDetails.platform.launchAnimationStyle,
            platformWithDetails.platform.introVideoUri,
            platformWithDetails.platform.coverSpinEnabled,
        ),
    ): Job = platformCrudController.updatePlatform(platformWithDetails, displayName, emulatorPackage, coreName, playerUniqueId, aspectRatio, backgroundUri, logoUri, iconUri, backgroundMusicUri, includeSubfolders, displayPreference, refreshRoms, onComplete, launchSettings)

    /**
     * Delete a platform.
     */
    fun deletePlatform(platformWithDetails: PlatformWithDetails) = platformCrudController.deletePlatform(platformWithDetails)

    /** Adds a ROM folder. */
    suspend fun addRomFolder(folder: RomFolder) {
        // A suspend call; the controller adds the folder, and the caller waits for it.
        platformCrudController.addRomFolder(folder)
    }

    /** Saves the platform's custom overlay. */
    suspend fun saveOverlayConfig(request: OverlaySaveRequest): Result<Unit> =
        overlayController.saveCustomOverlay(request)

    /** Saves an adjusted pack overlay as the platform's custom overlay. */
    suspend fun saveAdjustedPackAsCustom(request: OverlaySaveRequest): Result<Unit> =
        overlayController.saveAdjustedPackAsCustom(request)

    /** URI of a platform's current cover for the preview. */
    suspend fun getOverlayPreviewCoverUri(platformId: String): String? =
        overlayController.getOverlayPreviewCoverUri(platformId)

    /** Every overlay configuration available for one platform. */
    suspend fun loadOverlayPickerOptions(platformId: String): List<OverlayPickerOption> =
        getOverlayPickerOptionsUseCase(platformId)

    /** What is currently active for a platform. */
    suspend fun overlaySelectionFor(platformId: String): OverlaySelection =
        overlayController.overlaySelectionFor(platformId)

    /** Activate a pack configuration for a platform. */
    suspend fun selectPackOverlay(platformId: String, packId: String, entryId: String): Result<Unit> =
        overlayController.selectPackOverlay(platformId, packId, entryId)

    /** Activate a bundled default overlay. */
    suspend fun selectDefaultOverlay(platformId: String, presetId: String): Result<Unit> =
        overlayController.selectDefaultOverlay(platformId, presetId)

    /** Activate the user's custom overlay. */
    suspend fun selectCustomOverlay(platformId: String): Result<Unit> =
        overlayController.selectCustomOverlay(platformId)

    /** Turn the cover overlay off for a platform. */
    suspend fun selectNoOverlay(platformId: String): Result<Unit> =
        overlayController.selectNoOverlay(platformId)

    /** Delete the platform's custom overlay. */
    suspend fun deleteCustomOverlay(platformId: String): Result<Unit> =
        overlayController.deleteCustomOverlay(platformId)

    /** Per-platform mute / unmute toggle of the overlay's music. */
    fun setOverlayMuted(platformId: String, muted: Boolean) =
        overlayController.setOverlayMuted(platformId, muted)

    // ── Overlay library ────────────────────────

    /** Every saved library overlay. */
    suspend fun loadOverlayLibraryOptions(): List<OverlayLibraryOption> =
        overlayController.loadLibraryOptions()

    /** Activate a library overlay on one platform. */
    suspend fun selectLibraryOverlay(platformId: String, entryId: String): Result<Unit> =
        overlayController.selectLibraryOverlay(platformId, entryId)

    /** The suggested name for a new library overlay. */
    suspend fun nextLibraryOverlayName(): String = overlayController.nextLibraryOverlayName()

    /** Store the composed cover as a new library overlay and assign it to the
     *  given platform. */
    suspend fun createLibraryOverlay(
        request: OverlaySaveRequest,
        name: String,
        platformId: String
    ): Result<String> =
        overlayController.createLibraryOverlayAndSelect(request, name, platformId)

    /** Store the composed cover into an existing library overlay. */
    suspend fun saveLibraryOverlay(request: UserOverlaySaveRequest): Result<Unit> =
        overlayController.saveLibraryOverlay(request)

    /** Copy a library overlay under a new name. */
    suspend fun duplicateLibraryOverlay(
        entryId: String,
        name: String
    ): Result<String> =
        overlayController.duplicateLibraryOverlay(entryId, name)


    // Data class equality over every field is what the duplicate skip and the stale-result check
    // in `updateActiveGameInDualScreenManager` rely on.
    data class DualScreenSyncRequest(
        val platformId: String,
        val activeGameIndex: Int,
        val activeGameId: String?,
        val activeGameTitle: String?,
        val logoUri: String?,
        val raPreviewState: RaPreviewState
    )

    // Dismisses the current auto-update result through the manager.
    fun dismissAutoUpdate() = autoUpdateManager.dismissUpdate()

    // Forwards to the top-level builder, adding the active list's platform, the selected
    // collection and the wall preview controller. The platform name defaults to the tile's
    // subtitle.
    fun buildLaunchedGameInfo(
        gameTile: GameTile,
        platformName: String = gameTile.subtitle
    ): DualScreenManager.GameInfo =
        buildLaunchedGameInfo(
            gameTile = gameTile,
            platformName = platformName,
            activeListPlatformId = _activePlatformId.value ?: _homeUiState.value.currentPlatformId,
            selectedCollectionId = collectionController.selectedCollectionId.value,
            previewController = wallPreviewController
        )

    // Every member reads or writes this ViewModel's current state at call time, so the loading
    // controller never keeps a stale copy.
    private inner class GameListHost :
        PlatformLoadingController.Callbacks {
        override fun getHomeUiState(): HomeUiState = _homeUiState.value

        override fun updateHomeUiState(transform: (HomeUiState) -> HomeUiState) {
            _homeUiState.update(transform)
        }

        override fun getActivePlatformId(): String? = _activePlatformId.value

        override fun getActiveGameIndex(): Int = this@HomeViewModel.activeGameIndex.value

        override fun setActiveGameIndexExternally(index: Int, reason: ExternalIndexReason) {
            this@HomeViewModel.setActiveGameIndexExternally(index, reason)
        }

        override fun getUserCollectionIds(): Set<String> = collectionController.userCollectionIds

        override fun clearActiveGameOnDualScreen() {
            dualScreenManager.setActiveGame(null, null)
        }

        override fun setDualScreenActivePlatformId(platformId: String?) {
            dualScreenManager.setActivePlatformId(platformId)
        }

        override fun updateActiveGameInDualScreenManager() {
            this@HomeViewModel.updateActiveGameInDualScreenManager()
        }

        override fun syncActiveGameSurfacesImmediately() {
            this@HomeViewModel.syncActiveGameSurfacesImmediately()
        }
    }

    /**
     * Gives the game-list module the same view of this ViewModel's state, as properties read at
     * call time.
     */
    private inner class GameListModuleHost : HomeGameListController.Host {
        /**
         * Read from the settings flow at each access, so a sort change is seen on the next read
         * without being pushed.
         */
        override val gameSortOrder: GameSortOrder get() = appSettingsRepository.gameSortOrder.value
        override val userCollectionIds: Set<String> get() = collectionController.userCollectionIds
        override val activePlatformId: String? get() = _activePlatformId.value
        override val activeGameIndex: Int get() = this@HomeViewModel.activeGameIndex.value
        override val homeUiState: HomeUiState get() = _homeUiState.value

        override fun updateHomeUiState(transform: (HomeUiState) -> HomeUiState) {
            _homeUiState.update(transform)
        }

        override fun setActiveGameIndexExternally(index: Int, reason: ExternalIndexReason) {
            this@HomeViewModel.setActiveGameIndexExternally(index, reason)
        }

        override fun setTotalGameCount(count: Int) {
            platformLoadingController.setTotalGameCount(count)
        }

        override fun publishGamesSnapshot(
            games: List<GameTile>,
            platformId: String,
            totalCount: Int
        ) {
            // The snapshot goes only to the session store; the UI state is updated separately
            // through `updateHomeUiState`.
            homeSessionStore.setGamesSnapshot(games, platformId, totalCount)
        }

        override fun refreshGamesPreservingPosition(platformId: String) {
            platformLoadingController.refreshGamesPreservingPosition(platformId)
        }

        override fun invalidatePlatformAndAllGames(platformId: String) {
            platformLoadingController.invalidatePlatformAndAllGames(platformId)
        }
    }

    // A data class, so `distinct()` in `prefetchAdjacentBackgroundMedia` merges equal settings by
    // value. `allDisabled` is recomputed on each access from the three flags.
    data class ScreenBackgroundMediaSettings(
        val useFanart: Boolean,
        val useScreenshot: Boolean,
        val useVideo: Boolean,
        val priority: List<String>
    ) {
        val allDisabled: Boolean
            get() = shouldClearBackgroundMedia(
                useFanart = useFanart,
                useScreenshot = useScreenshot,
                useVideo = useVideo
            )
    }

// Both selections default to null, and that is how a cleared background is represented.
internal data class PerScreenBackgroundSelections(
    val primary: GetHomeDataUseCase.BackgroundMediaSelection? = null,
    val secondary: GetHomeDataUseCase.BackgroundMediaSelection? = null
)

    suspend fun renameLibraryOverlay(entryId: String, name: String): Result<Unit> =
        overlayController.renameLibraryOverlay(entryId, name)

    suspend fun deleteLibraryOverlay(entryId: String): Result<Unit> =
        overlayController.deleteLibraryOverlay(entryId)

    // Returns the controller's pair unchanged.
    suspend fun libraryOverlayUsage(entryId: String): Pair<Int, Int> =
        overlayController.libraryOverlayUsage(entryId)
}
