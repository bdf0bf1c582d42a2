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

@HiltViewModel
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
    @param:ApplicationContext private val context: Context,
) : ViewModel() {

    private var backgroundMediaUpdateJob: Job? = null
    private var collectionBackgroundUpdateJob: Job? = null
    private var dualScreenUpdateJob: Job? = null
    private var hasPublishedDualScreenBackground = false
    private var isPreparingExitFromCollection = false
    private var isPreparingExitToPlatforms = false
    private var lastDualScreenSyncRequest: DualScreenSyncRequest? = null
    // null means no order has been recorded yet, so any real order compares unequal to it.
    private var lastGameSortOrder: GameSortOrder? = null
    // null means no value has been recorded yet. Any real Boolean compares unequal to it.
    private var lastHideMultiDiscParts: Boolean? = null
    private var lastProcessedSwapGeneration = 0
    private var platformUpdatesJob: Job? = null

    // Eagerly starts collecting as soon as the ViewModel is built and keeps collecting until
    // viewModelScope is cancelled. Until the first emission the map is empty, so lookups must
    // handle a missing key.
    private val effectiveAppearance: StateFlow<Map<String, EffectivePlatformAppearance>> =
        themeRepository.effectiveAppearance
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    // Same sharing as effectiveAppearance. The map stays empty until the use case first emits.
    private val overlayCardsByPlatform: StateFlow<Map<String, OverlayCardData>> =
        getPlatformOverlayCardsUseCase()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /** Shared Coil loader with video-frame and GIF decoding. */
    private val imageLoader: ImageLoader = ImageLoader.Builder(context)
        .components {
            // Coil asks decoder factories in the order they are added. The video decoder lets
            // video URIs render as a single frame, and the GIF decoder keeps animated GIFs
            // animated.
            add(VideoFrameDecoder.Factory())
            add(GifDecoder.Factory())
        }
        .crossfade(true)
        .build()

    private val overlayPainterCache = OverlayPainterCache()

    /** Background URIs that have already been prefetched. */
    private val prefetchedBackgroundUris = java.util.Collections.newSetFromMap(
        ConcurrentHashMap<String, Boolean>(),
    )

    /** `true` whenever the browsing level is not the game list. */
    private val isBrowsingTransitionActive: StateFlow<Boolean>

    /** True while the active game or its snapshot shows a video background. */
    private val paneOwnsGameMediaVideo: StateFlow<Boolean>

    private val _homeUiState = MutableStateFlow(HomeUiState())
    // Outside code reads this; only _homeUiState can be written, and only from inside this class.
    internal val homeUiState: StateFlow<HomeUiState> = _homeUiState.asStateFlow()

    // Id of the active platform.
    private val _activePlatformId = MutableStateFlow("")
    private val activePlatformId: StateFlow<String> = _activePlatformId.asStateFlow()

    // Source of the active game index and of external "jump to index" commands.
    private val indexChannel = ExternalIndexChannel()
    // Writes go through indexChannel; this is only a read-only view of its index.
    private val activeGameIndex: StateFlow<Int> = indexChannel.activeGameIndex

    /** Requests to move the game pager to a given index. */
    private val externalIndexCommand: StateFlow<ExternalIndexCommand> = indexChannel.externalIndexCommand

    /** Settled value of [activeGameIndex]. */
    private val _settledActiveGameIndex = MutableStateFlow(-1)
    // The seed is -1, which is below any pager index, so nothing counts as settled before the
    // first index arrives.
    private val settledActiveGameIndex: StateFlow<Int> = _settledActiveGameIndex.asStateFlow()

    /** Achievement preview for the focused game tile. */
    private val _focusedAchievements =
        MutableStateFlow<FocusedGameAchievements?>(null)
    private val focusedAchievements: StateFlow<FocusedGameAchievements?> =
        _focusedAchievements.asStateFlow()

    // Property initializers run top to bottom, so this must stay below activeGameIndex and
    // settledActiveGameIndex. Moving it above them would hand null flows to ActiveIndexFanOut.
    private val activeIndexFanOut = ActiveIndexFanOut(
        scope = viewModelScope,
        activeGameIndex = activeGameIndex,
        settledIndex = settledActiveGameIndex,
        prefetchForGameName = { name -> prefetchData(name) },
        maybeContinuePreparedExit = ::maybeContinuePreparedExit
    )

    // ---- Browsing level: bare-platform ↔ game-list model ------------------
    private val _browsingLevel = MutableStateFlow(BrowsingLevel.Platforms)
    internal val browsingLevel: StateFlow<BrowsingLevel> = _browsingLevel.asStateFlow()

    // Assigned here because they derive from flows declared below their own declarations.
    init {
        // This block must stay after browsingLevel and homeUiState are declared. If it ran
        // earlier, both would still be null when map is called.
        isBrowsingTransitionActive = browsingLevel
            .map { it != BrowsingLevel.Games }
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

        // Either source counts, so the flag stays true while a snapshot still shows video after
        // the active game has switched to an image, and the reverse.
        paneOwnsGameMediaVideo = homeUiState
            .map { state ->
                state.activeGameBackgroundMediaType == BackgroundMediaType.VIDEO ||
                        state.snapshotGame.backgroundMediaType == BackgroundMediaType.VIDEO
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    }

    /** The platform the game list was last opened for. */
    private val _browsingPlatformId = MutableStateFlow("")
    private val browsingPlatformId: StateFlow<String> = _browsingPlatformId.asStateFlow()

    /** Background URI of the active game, or of its platform when the game has none. */
    private val _activeGameBackgroundUri = MutableStateFlow("")
    private val activeGameBackgroundUri: StateFlow<String> = _activeGameBackgroundUri.asStateFlow()

    /** Media type of the active background. */
    private val _activeGameBackgroundMediaType = MutableStateFlow(BackgroundMediaType.IMAGE)
    private val activeGameBackgroundMediaType: StateFlow<BackgroundMediaType> =
        _activeGameBackgroundMediaType.asStateFlow()

    private val displayChoiceController =
        DisplayChoiceController(scope = viewModelScope)
    // Unlike most state here, this is public.
    val pendingDisplayChoice: StateFlow<PendingDisplayChoice?> =
        displayChoiceController.pendingDisplayChoice

    private val confirmedLaunch: StateFlow<ConfirmedLaunch?> =
        displayChoiceController.confirmedLaunch

    // Public, like pendingDisplayChoice, and taken straight from the display-choice controller.
    val isLaunchInFlight: StateFlow<Boolean> = displayChoiceController.isLaunchInFlight

    private val launchFailed: SharedFlow<Unit> =
        displayChoiceController.launchFailed
    private val pendingPlatformUpdateEvents: MutableSet<String> = HashSet()
    // Backed by ConcurrentHashMap, so it can be read and written from several coroutines without
    // an outside lock. It is internal so that code outside this class can read it too.
    internal val platformInfoCache = ConcurrentHashMap<String, Platform>()
    private var platformInfoUpdateJob: Job? = null
    private val PLATFORM_UPDATES_DEBOUNCE_MS = 150L
    private val platformGamesCache = PlatformGamesCache()

    private val gameListHost = GameListHost()

    // The lambda returns the same platformGamesCache instance on every call.
    internal val platformLoadingController =
        PlatformLoadingController(gamesCacheFor = { platformGamesCache }, gamesHost = gameListHost)

    // gameListModule is assigned further down this constructor, so the currentGameId mapping must
    // not run until construction has finished. Until then the field is still null. The two-second
    // idleMs is how long the focus must stay put before a preview is built.
    private val wallPreviewController = WallAchievementsPreviewController(
        scope = viewModelScope,
        idleMs = 2_000L,
        preview = buildWallGameAchievementsPreview::invoke,
        achievementsFor = { gameId ->
            if (gameId.startsWith("local_background:")) {
                // Ids with the "local_background:" prefix are not looked up in the achievements
                // cache. The current preview is reused only when it belongs to that same game;
                // otherwise the result is null.
                focusedAchievements.value?.takeIf { it.gameId == gameId }
            } else {
                retroAchievementsRepository.getCachedProgress(gameId)
            }
        },
        currentGameId = activeGameIndex
            .map { index -> gameListModule.getGameByOverallIndex(index)?.id },
        writeAchievements = { fa -> _focusedAchievements.value = fa },
    )

    /** Total game count for the active platform — also the pager's page count. */
    private val totalGameCount: StateFlow<Int> = platformLoadingController.totalCount

    private val refreshingPlatformId: StateFlow<String?> = platformLoadingController.refreshingPlatformId
    private val isRefreshingAll: StateFlow<Boolean> = platformLoadingController.isRefreshingAll

    internal val collectionController = CollectionController(
        scope = viewModelScope,
        dao = userCollectionRepository,
    )
    val userCollections: StateFlow<List<UserCollection>> = collectionController.collections
    val selectedCollectionId: StateFlow<String?> = collectionController.selectedId
    private val collectionGameCounts: StateFlow<Map<String, Int>> =
        collectionController.collectionGameCounts
    private val collectionPreviewGames: StateFlow<Map<String, List<GameTile>>> =
        collectionController.collectionPreviewGames
    private val selectedCollectionGames: StateFlow<List<GameTile>> =
        collectionController.selectedCollectionGames

    // totalPlatformGameCount and totalGameCount are the same flow,
    // platformLoadingController.totalCount. paoControllerCount is a getter read on demand, while
    // pagingTotal is the observable form of the paging total.
    private val gameListModule = GameListModule(
        scope = viewModelScope,
        totalPlatformGameCount = platformLoadingController.totalCount,
        paoControllerCount = platformLoadingController.paoController::getTotal,
        getGameByOverallIndex = platformLoadingController::getGameByOverallIndex,
        collectionController = collectionController,
        pagingTotal = platformLoadingController.paoController.total,
        totalGameCount = totalGameCount,
    )

    // gamesForPlatform is a method reference on gameListModule, which is already assigned at this
    // point.
    private val platformBrowserPreviewController = PlatformBrowserPreviewController(
        scope = viewModelScope,
        paoController = platformLoadingController.paoController,
        getOverallIndex = platformLoadingController.paoController::getOverallIndex,
        gamesForPlatform = gameListModule::getGamesForPlatform,
    )
    internal val platformGameCounts: StateFlow<Map<String, Int>> =
        platformBrowserPreviewController.platformGameCounts
    internal val platformPreviewGames: StateFlow<Map<String, List<GameTile>>> =
        platformBrowserPreviewController.platformPreviewGames
    internal val platformLastPlayedGames: StateFlow<Map<String, GameTile?>> =
        platformBrowserPreviewController.platformLastPlayedGames

    // The providers are getValue references, so the controller reads the current platform id and
    // browsing level at each call instead of values frozen at construction.
    private val overlayController = OverlayController(
        scope = viewModelScope,
        overlayRepository = overlayRepository,
        platformJsonRepository = platformJsonRepository,
        appSettingsRepository = appSettingsRepository,
        userPlayerRepository = userPlayerRepository,
        themeRepository = themeRepository,
        getOverlayPickerOptionsUseCase = getOverlayPickerOptionsUseCase,
        getPlatformOverlayCardsUseCase = getPlatformOverlayCardsUseCase,
        activePlatformIdProvider = activePlatformId::getValue,
        browsingLevelProvider = browsingLevel::getValue,
        showToast = ::showToast,
    )
    // currentSnapshot reads homeUiState at call time, so the controller always starts from the
    // latest state.
    private val appDrawerController = AppDrawerController(
        scope = viewModelScope,
        appSettingsRepository = appSettingsRepository,
        getInstalledAppsUseCase = getInstalledAppsUseCase,
        androidAppOverrideRepository = androidAppOverrideRepository,
        androidAppIconCoverRepository = androidAppIconCoverRepository,
        currentSnapshot = homeUiState::getValue,
        publishSnapshot = { me ->
            _homeUiState.update {
                // update retries its lambda whenever another writer changes the state first, so
                // applyUserMenuToSnapshot may run more than once per publish and must have no side
                // effects.
                applyUserMenuToSnapshot(
                    it,
                    me
                )
            }
        },
    )
    // The platform lists are derived from homeUiState's screen data. The list is empty until the
    // first mapped emission, and it is shared eagerly for the lifetime of viewModelScope.
    private val platformCrudController = PlatformCrudController(
        scope = viewModelScope,
        platformRepository = platformRepository,
        platformJsonRepository = platformJsonRepository,
        scanRomsUseCase = scanRomsUseCase,
        collectionController = collectionController,
        currentPlatforms = homeUiState
            .map { it.activeScreenData.map { platformsWithCurated -> platformsWithCurated.platforms } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList()),
    )
    private val shortcutTargetingController = ShortcutTargetingController(
        scope = viewModelScope,
        romRepository = romRepository,
        getPinnedShortcutsUseCase = getPinnedShortcutsUseCase,
        retroAchievementsRepository = retroAchievementsRepository,
    )
    internal val volumeState: StateFlow<VolumeState> = volumeController.state

    private val brightnessState: StateFlow<BrightnessState> = brightnessController.state

    // Auto-update check result and busy flag from AutoUpdateManager.
    private val autoUpdateResult: StateFlow<AutoUpdateResult> =
        autoUpdateManager.result

    internal val isAutoUpdateChecking: StateFlow<Boolean> =
        autoUpdateManager.isChecking

}
