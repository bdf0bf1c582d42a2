package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.browse.ExternalIndexChannel
import com.obnelia.launcher.ui.home.browse.ExternalIndexReason
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val platformRepository: PlatformRepository,
    private val gameRepository: com.obnelia.launcher.data.repository.GameRepository,
    private val backgroundMusicManager: BackgroundMusicManager,
    private val appSettingsRepository: com.obnelia.launcher.data.repositories.AppSettingsRepository,
    private val dualScreenManager: DualScreenManager,
    private val maintenanceRepository: com.obnelia.launcher.data.repository.MaintenanceRepository,
    private val homeSessionStore: HomeSessionStore,
) : ViewModel() {

    private var backgroundMediaUpdateJob: Job? = null
    private var dualScreenUpdateJob: Job? = null
    private var isPreparingExitFromCollection = false
    private var isPreparingExitToPlatforms = false
    private var lastDualScreenSyncRequest: DualScreenSyncRequest? = null

    // UI state
    private val _homeUiState = MutableStateFlow(HomeUiState())

    // Active platform
    private val _activePlatformId = MutableStateFlow("")

    // Browsing state
    private val _browsingLevel = MutableStateFlow(BrowsingLevel.LEVEL_2_GAMES)
    private val _browsingPlatformId = MutableStateFlow("")

    /**
     * Channel for external game-index commands.
     */
    private val indexChannel = ExternalIndexChannel()

    /**
     * Platform loading and collection callbacks both read this module, so it is created before
     * either controller.
     */
    private val gameListModule = GameListModule(homeSessionStore)

    private val platformLoadingController =
        PlatformLoadingController(
            platformRepository = platformRepository,
            scope = viewModelScope,
            getActivePlatformId = { _activePlatformId.value },
            getUiState = { _homeUiState.value },
            updateUiState = { action -> _homeUiState.update(action) },
            getBrowsingLevel = { _browsingLevel.value },
            markPlatformPreviewConsumed = { platformId -> homeSessionStore.addConsumedPlatformId(platformId) },
            applySessionPreviews = { games ->
                gameListModule.applySessionPreviewsIfValid(games)
            },
            getEffectiveCurrentGames = {
                gameListModule.effectiveCurrentGames()
            },
            updateAllGames = { games ->
                gameListModule.setAllGames(games)
                if (!isInsideCollection()) {
                    // Inside a collection the visible list belongs to the collection. Only the
                    // backing list is updated here, and the current list is rebuilt from it once
                    // the collection is left.
                    gameListModule.rebuildCurrentGamesFromAll()
                }
            },
            updateCurrentGames = { newGames ->
                gameListModule.setBackingCurrentGames(newGames)
                if (!isInsideCollection()) {
                    // The session store keeps the library list, not the collection's list. Writing
                    // it from inside a collection would make a later rehydrate restore the wrong
                    // games.
                    homeSessionStore.setCurrentGames(newGames)
                }
            },
            rebuildCurrentGamesFromAll = { gameListModule.rebuildCurrentGamesFromAll() },
            applyGameSort = { games, sortOrder -> com.obnelia.launcher.ui.home.pagination.applyGameSortOrder(games, sortOrder) },
            getGameSortOrder = { gameListModule.gameSortOrder },
            getEffectiveCurrentGamesPlatformId = { gameListModule.effectiveCurrentGamesPlatformId() },
            updateCurrentGamesPlatformId = { platformId ->
                gameListModule.setBackingCurrentGamesPlatformId(platformId)
                if (!isInsideCollection()) {
                    // The stored platform id is left alone inside a collection, for the same
                    // reason as the stored game list.
                    homeSessionStore.setCurrentPlatformId(platformId)
                }
            },
            updateTotalGameCount = { platformLoadingController.setTotalGameCount(it) },
            getSelectedCollectionId = { collectionController.selectedCollectionId.value },
        )

    private val collectionController =
        CollectionController(
            gameRepository = gameRepository,
            maintenanceRepository = maintenanceRepository,
            scope = viewModelScope,
            getCurrentGames = { gameListModule.effectiveCurrentGames() },
            onSelectedCollectionGamesSeeded = { games ->
                homeSessionStore.setSelectedCollectionGames(games)
            },
            countGuardedGames = { games ->
                countPreviouslyVisibleGames(games, gameListModule.malformedFilePaths.value)
            },
        )

    val selectedCollectionGames: StateFlow<List<GameTile>> =
        collectionController.selectedCollectionGames

    private fun observeCollectionGamesForSessionStore() {
        viewModelScope.launch {
            collectionController.selectedCollectionGames.collect(
                SessionStoreCollectionGamesCollector(homeSessionStore),
            )
        }
    }

    private fun observePlatformsForBrowserPreviews() {
        viewModelScope.launch {
            platformRepository.allPlatformsWithDetails.collect(
                BrowserPreviewPlatformsCollector(
                    platformLoadingController = platformLoadingController,
                    homeSessionStore = homeSessionStore,
                    getUiState = { _homeUiState.value },
                    updateVisiblePlatforms = { prunedPlatforms ->
                        _homeUiState.update { it.copy(visiblePlatforms = prunedPlatforms) }
                    },
                    getSelectedCollectionId = { collectionController.selectedCollectionId.value },
                ),
            )
        }
    }

    /**
     * Restores browsing, pagination, collection and dual-screen state from the session store.
     */
    fun rehydrateFromSessionStore() {
        // Cancel in-flight platform loads and media or dual-screen updates first, so a late result
        // from the previous state cannot overwrite the values restored below.
        platformLoadingController.cancelAllLoadJobs()
        backgroundMediaUpdateJob?.cancel()
        dualScreenUpdateJob?.cancel()

        val restoreIndex = homeSessionStore.activeGameIndex.value
        val effectiveGames = homeSessionStore.effectiveCurrentGames()
        // The plan takes the effective list's last index so the restored game index can be clamped
        // into range. For example, index 12 with 10 games restores to 9.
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

        _browsingLevel.value = plan.browsingLevel
        // A restored session never resumes a half-finished exit, so both pending-exit flags are
        // reset.
        isPreparingExitToPlatforms = false
        isPreparingExitFromCollection = false
        dualScreenManager.setBrowsingLevel(plan.browsingLevel)
        _browsingPlatformId.value = plan.browsingPlatformId
        _activePlatformId.value = plan.activePlatformId

        // The index goes through the external channel tagged as a session restore, so listeners
        // can tell it apart from user navigation.
        indexChannel.command(plan.clampedActiveGameIndex, ExternalIndexReason.SessionRestore)

        platformLoadingController.setTotalGameCount(plan.totalGameCount)

        // The restored list is treated as complete, so hasMorePages is forced to false instead of
        // resuming pagination.
        _homeUiState.update {
            it.copy(
                allGames = plan.games,
                currentGamesPlatformId = plan.currentPlatformId,
                totalGameCount = plan.totalGameCount,
                hasMorePages = false,
            )
        }

        restoreSessionGameCaches(
            plan = plan,
            gameListModule = gameListModule,
            raProgressEngine = platformLoadingController.raProgressEngine,
        )

        val restoredCollectionId = plan.collectionId
        // With no stored collection the library view is shown, and any collection state left from
        // before is cleared.
        if (restoredCollectionId != null) {
            collectionController.restoreCollectionState(
                collectionId = restoredCollectionId,
                collectionGames = plan.collectionGames,
            )
        } else {
            collectionController.exitCollection()
        }

        dualScreenManager.setActivePlatformId(plan.dualScreenPlatformId)
        dualScreenManager.setActiveGameIndex(plan.clampedActiveGameIndex)

        syncActivePlatformInfo(plan.platformInfoSyncId)

        when (plan.dualScreenGameAction) {
            // The sync request is dropped together with the active game, so the two stay
            // consistent for later background-media refreshes.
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

        // The job is kept in backgroundMediaUpdateJob so the next rehydrate can cancel it before
        // it finishes.
        if (plan.refreshBackgroundMedia) {
            backgroundMediaUpdateJob = viewModelScope.launch {
                updateActiveGameBackgroundUri()
            }
        }
    }

    private fun observeBackgroundMediaSettings() {
        viewModelScope.launch {
            // combine emits only after every one of these eight flows has produced a value. A
            // change to any of them, primary or secondary, yields a new list.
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
                    BackgroundMediaSettingsCollector(
                        getDualScreenEnabled = { appSettingsRepository.dualScreenEnabled.first() },
                        resolveActiveGameKey = { resolveActiveGameKey() },
                        getLastDualScreenSyncRequest = { lastDualScreenSyncRequest },
                        updateBackgroundMedia = { activeGameKey, force ->
                            refreshActiveGameBackgroundMedia(activeGameKey, force = force)
                        },
                        refreshBackgroundMedia = { updateActiveGameBackgroundUri() },
                    ),
                )
        }
    }

    private fun observeHideMultiDiscParts() {
        viewModelScope.launch {
            appSettingsRepository.hideMultiDiscParts.collect(
                HideMultiDiscPartsCollector(
                    gameListModule = gameListModule,
                    homeSessionStore = homeSessionStore,
                    getGameLaunchTimes = { _homeUiState.value.gameLaunchTimes },
                    getSelectedCollectionGames = { selectedCollectionGames.value },
                    getSelectedCollectionId = { collectionController.selectedCollectionId.value },
                    getLastHiddenCollectionGamesSignature = { lastHiddenCollectionGamesSignature },
                    setLastHiddenCollectionGamesSignature = { lastHiddenCollectionGamesSignature = it },
                    updateHomeUiState = { transform -> _homeUiState.update(transform) },
                    updateCollectionGames = { collectionController.updateCollectionGames(it) },
                ),
            )
        }
    }

    private fun observeGameSortOrder() {
        viewModelScope.launch {
            appSettingsRepository.gameSortOrder.collect(
                GameSortOrderCollector(
                    gameListModule = gameListModule,
                    uiState = { _homeUiState.value },
                    getBrowsingLevel = { _browsingLevel.value },
                    enterCurrentPlatformGames = { requestedIndex -> enterCurrentPlatformGames(requestedIndex) },
                    getTotalGameCount = { totalGameCount.value },
                    getHasMorePages = { hasMorePages.value },
                    getNextGameIndex = { platformLoadingController.nextGameIndex },
                    getLastIndex = { lastIndex.value },
                    setActiveGameIndex = { newSortedIndex -> setActiveGameIndex(newSortedIndex) },
                    updateActiveGameSurfaces = { updateActiveGameInDualScreenManager() },
                    getDualScreenEnabled = { appSettingsRepository.dualScreenEnabled.first() },
                    resolveActiveGameKey = { resolveActiveGameKey() },
                    getLastDualScreenSyncRequest = { lastDualScreenSyncRequest },
                    updateBackgroundMedia = { activeGameKey, force ->
                        refreshActiveGameBackgroundMedia(activeGameKey, force = force)
                    },
                    updateAllGames = { games -> _homeUiState.update { it.copy(allGames = games) } },
                    updateCurrentGames = { newGames ->
                        homeSessionStore.setCurrentGames(newGames)
                        gameListModule.setBackingCurrentGames(newGames)
                    },
                    isInsideCollection = { isInsideCollection() },
                ),
            )
        }
    }

    /**
     * Call this function to enter a collection view.
     */
    fun enterCollection(collectionId: String) {
        // Entering a collection abandons any pending exit from a previous one.
        isPreparingExitFromCollection = false
        collectionController.enterCollection(collectionId)
        homeSessionStore.setSelectedCollectionId(collectionId)
        // The dual screen's active game is cleared along with its sync request. The library's
        // focused game does not belong to the collection being entered.
        lastDualScreenSyncRequest = null
        dualScreenManager.setActiveGame(null, null)
        publishCollectionDisplayContext(
            resolveCollectionDisplayContext(
                collections = collectionController.userCollections.value,
                collectionId = collectionId,
            ),
        )
        syncFocusedGameForMusic()
    }

    /**
     * Starts a pending collection exit: publishes the pane shown after leaving the collection
     * and clears the active game from external surfaces.
     */
    fun prepareExitFromCollection() {
        // Does nothing when no collection is selected, so the flag is never set outside a
        // collection.
        val collectionId = collectionController.selectedCollectionId.value ?: return
        isPreparingExitFromCollection = true
        publishCollectionExitPane(collectionId)
        clearActiveGameForExternalSurfaces()
    }

    /**
     * Publishes the pane shown after leaving a collection, when the collections platform is active.
     */
    private fun publishCollectionExitPane(exitedCollectionId: String?) {
        // An exit pane is published only while the collections platform is active. Other platforms
        // keep their own info pane.
        if (_activePlatformId.value != "collections_platform") return

        when (val pane = resolveCollectionExitPane(
            collections = collectionController.userCollections.value,
            exitedCollectionId = exitedCollectionId,
        )) {
            is CollectionExitPane.Collection -> publishCollectionDisplayContext(pane.context)
            // With no single collection to show after exiting, the hub's platform info is shown
            // instead.
            CollectionExitPane.CollectionsHub -> syncActivePlatformInfo("collections_platform")
        }
    }

    /**
     * Cancels a pending collection-exit preparation and resyncs the active game surfaces.
     */
    fun cancelCollectionExitPreparation() {
        // Does nothing unless prepareExitFromCollection set the flag, so a stray cancel does not
        // force a surface resync.
        if (!isPreparingExitFromCollection) return
        isPreparingExitFromCollection = false
        syncActiveGameSurfacesImmediately()
    }

    /**
     * Call this function to exit the collection view and return to the full library.
     */
    fun exitCollection() {
        // The id is read before the controller exits, so the exit pane is resolved against the
        // collection being left.
        val exitedCollectionId = collectionController.selectedCollectionId.value
        isPreparingExitFromCollection = false
        collectionController.exitCollection()
        // The stored selection and its games are cleared so a later rehydrate does not reopen the
        // collection.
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
        // The collection controller decides this, and the game-list callbacks above rely on it to
        // choose which list they write.
        return collectionController.isInsideCollection()
    }

}
