package com.obnelia.launcher.ui.home.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.utils.AppConstants
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    app: Application,
    private val savedStateHandle: SavedStateHandle,
    internal val appEventBus: AppEventBus,
    private val dualScreenManager: DualScreenManager,
    private val backgroundMusicManager: BackgroundMusicManager,
    internal val appContext: Context,
    private val initializationController: HomeInitializationController,
    private val sessionController: HomeSessionController,
    val screenScraperController: ScreenScraperController,
    internal val homeSessionStore: HomeSessionStore
) : ViewModel() {

    internal val _homeUiState = MutableStateFlow(HomeUiState())
    internal val _activePlatformId = MutableStateFlow<String?>(null)
    /**
     * While no collector is subscribed, plus five seconds after the last one leaves, .value does
     * not track _homeUiState. It holds the last seen index, or 0 if none has been seen.
     */
    private val activeGameIndex = _homeUiState
        .map { it.activeGameIndex }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    internal var backgroundMediaUpdateJob: Job? = null

    private var platformUpdatesJob: Job? = null
    private val pendingPlatformUpdateEvents = mutableSetOf<String>()
    private val PLATFORM_UPDATES_DEBOUNCE_MS = AppConstants.DebounceDelays.PLATFORM_UPDATES_MS
    /**
     * These lambdas read gameListModule and collectionController, which are declared further down.
     * Properties initialise in declaration order, so the lambdas must not be invoked before those
     * properties are assigned during construction.
     */
    internal val platformLoadingController = PlatformLoadingController(
        appEventBus = appEventBus,
        backgroundMusicManager = backgroundMusicManager,
        homeSessionStore = homeSessionStore,
        savedStateHandle = savedStateHandle,
        scope = viewModelScope,
        homeUiState = _homeUiState,
        activePlatformId = _activePlatformId,
        isActive = { true },
        invalidateRecentlyPlayedGames = {
            gameListModule.invalidateRecentlyPlayedGames()
        },
        invalidateSystemCollectionsForVisualChange = {
            gameListModule.invalidateSystemCollectionsForVisualChange()
            collectionController.refreshCollectionsForVisualCacheMutation()
        },
        invalidateVisualCaches = {
            gameListModule.invalidateLightVisualOnlyCaches()
        }
    )
    /**
     * onCoverMutation reads gameListModule, which is initialised after this property, so it must
     * not fire during construction.
     */
    internal val collectionController = CollectionController(
        appEventBus = appEventBus,
        scope = viewModelScope,
        homeUiState = _homeUiState,
        loadingStateProvider = { _homeUiState.value.isLoading },
        recentlyPlayedLimitProvider = {
            _homeUiState.value.preferences.recentlyPlayedGamesLimit
        },
        onUpdateState = { transform -> _homeUiState.update(transform) },
        onCoverMutation = { platformId ->
            platformLoadingController.invalidateVisualCaches()
            if (platformId != null) {
                // A cover change on one platform also marks the aggregate all-games collection
                // pending, because that collection shows the same covers.
                platformLoadingController.invalidatePlatformAndAllGames(platformId)
                platformLoadingController.markPendingCoverUpdate(
                    AppConstants.CacheKeys.ALL_COLLECTION_PLATFORM_ID
                )
                platformLoadingController.markPendingCoverUpdate(platformId)
            }
            gameListModule.invalidateSystemCollectionsForVisualChange()
        }
    )
    private val gameListModule = GameListModule(
        activePlatformId = _activePlatformId,
        homeSessionStore = homeSessionStore,
        homeUiState = _homeUiState,
        scope = viewModelScope
    )
    internal val platformBrowserPreviewController = PlatformBrowserPreviewController(
        platformManager = sessionController.platformManager,
        backgroundMediaManager = sessionController.backgroundMediaManager,
        homeSessionStore = homeSessionStore,
        homeUiState = _homeUiState
    )

    /**
     * Collects data events until viewModelScope is cancelled.
     */
    private fun observeGameUpdateEvents() {
        viewModelScope.launch {
            appEventBus.dataEvents.collect { event ->
                applyDataEvent(event)
            }
        }
    }

                    /**
                     * Passes the selected collection so RA progress is refreshed on whichever
                     * surface is showing the platform's games.
                     */
                    internal fun invalidateRaProgressForPlatform(platformId: String) {
                        platformLoadingController.refreshRaProgressForActiveSurfaces(
                            platformId = platformId,
                            selectedCollectionId = collectionController.selectedCollectionId.value
                        )
                    }

                    internal fun refreshRaProgressForActivePlatform() {
                        // Does nothing when no platform is active.
                        val platformId = _activePlatformId.value ?: return
                        platformLoadingController.raProgressEngine.refreshForPlatform(platformId)
                    }
    internal fun handleGameUpdated(event: DataEvent.GameUpdated) {
        val isVisualChange = event.updateType == GameUpdateType.COVER_ART_CHANGED ||
            event.updateType == GameUpdateType.OVERLAY_CHANGED ||
            event.updateType == GameUpdateType.LOGO_CHANGED

        if (isVisualChange) {
            platformLoadingController.invalidateVisualCaches()
            gameListModule.invalidateSystemCollectionsForVisualChange()
        }
        platformBrowserPreviewController.refreshPlatforms(
            browserPreviewRefreshTargetsForGameUpdate(
                platformId = event.platformId,
                updateType = event.updateType
            )
        )
        // Logo changes count as visual for cache invalidation but skip the collection preview
        // refresh; only cover and overlay changes refresh those previews.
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

        if (event.updateType == GameUpdateType.SCREENSHOT_CHANGED ||
            event.updateType == GameUpdateType.FANART_CHANGED ||
            event.updateType == GameUpdateType.VIDEO_CHANGED
        ) {
            // Only update if the affected game is the active one
            val activeGame = currentGamesForBackgroundMedia().getOrNull(activeGameIndex.value)
            // Matches on rom id only, while the music check below also requires the same platform.
            if (activeGame?.id == event.romId) {
                // Cancels the earlier refresh so only the most recent background update can finish
                // and write its result.
                backgroundMediaUpdateJob?.cancel()
                backgroundMediaUpdateJob = viewModelScope.launch {
                    updateActiveGameBackgroundUri()
                }
            }
        }
        // Music and favorite changes skip the generic list invalidation in the final branch.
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
            // LAST_LAUNCHED also falls through to the list invalidation below, as well as clearing
            // the recently played cache.
            if (event.updateType == GameUpdateType.LAST_LAUNCHED) {
                gameListModule.invalidateRecentlyPlayedGames()
            }
            // Collection membership and display preference changes leave the game list as it is.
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

    internal fun handlePlatformMediaUpdated(event: DataEvent.PlatformMediaUpdated) {
        platformLoadingController.invalidateVisualCaches()
    }

    internal fun handlePlatformGamesUpdated(event: DataEvent.PlatformGamesUpdated) {
        // The set drops duplicate ids, so repeated updates for one platform cost a single refresh.
        pendingPlatformUpdateEvents.add(event.platformId)
        processPlatformUpdatesDebounced()
    }

    /**
     * Debounces platform-game updates by letting only one job run at a time. Calls made while it
     * runs just queue ids, and the loop picks them up on its next pass. For example, updates for
     * "a" and then "b" within one delay window are handled in a single pass.
     */
    private fun processPlatformUpdatesDebounced() {
        if (platformUpdatesJob?.isActive == true) return
        platformUpdatesJob = viewModelScope.launch {
            // Guards against starting a job when every queued id has already been drained.
            if (pendingPlatformUpdateEvents.isEmpty()) return@launch
            delay(PLATFORM_UPDATES_DEBOUNCE_MS)
            while (true) {
                // Takes a snapshot before removing, so ids queued while this pass runs stay
                // pending for the next pass instead of being dropped.
                val updatedPlatforms = pendingPlatformUpdateEvents.toSet()
                pendingPlatformUpdateEvents.removeAll(updatedPlatforms)
                if (updatedPlatforms.isNotEmpty()) {
                    platformLoadingController.invalidateVisualCaches()
                    updatedPlatforms.forEach(collectionController::refreshCollectionPreviewsForPlatform)
                    platformBrowserPreviewController.refreshPlatforms(
                        browserPreviewRefreshTargetsForPlatformUpdates(updatedPlatforms)
                    )
                    val dispatch = buildPlatformUpdateDispatch(
                        activePlatformId = _activePlatformId.value,
                        updatedPlatforms = updatedPlatforms
                    )
                    dispatch.platformsToInvalidate.forEach { platformId ->
                        platformLoadingController.invalidatePlatformAndAllGames(platformId)
                        platformLoadingController.markPendingCoverUpdate(platformId)
                    }
                    if (dispatch.markAllGamesPending) {
                        gameListModule.invalidateAllGamesAggregate()
                        platformLoadingController.markPendingCoverUpdate("all_collection")
                    }
                    dispatch.activePlatformToRefresh?.let { activePlatformId ->
                        platformLoadingController.refreshGamesPreservingPosition(activePlatformId)
                    }
                }
                // The job exits only once nothing is queued. Otherwise it waits another debounce
                // window and drains again, so a steady stream of updates is batched.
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

    internal fun handleCollectionUpdated(event: DataEvent.CollectionUpdated) {
        collectionController.handleCollectionUpdated(
            collectionId = event.collectionId,
            activePlatformId = _activePlatformId.value,
            loadRomsForPlatform = platformLoadingController::loadRomsForPlatform,
        )
    }

    internal fun handleCollectionDeleted(event: DataEvent.CollectionDeleted) {
        collectionController.handleCollectionDeleted(event.collectionId)
    }

    internal fun handleCollectionGamesChanged(event: DataEvent.CollectionGamesChanged) {
        collectionController.handleCollectionGamesChanged(
            event = event,
            activePlatformId = { _activePlatformId.value },
            loadRomsForPlatform = platformLoadingController::loadRomsForPlatform,
        )
    }

    /**
     * MutableStateFlow.update retries on concurrent writes, so the transform may run more than
     * once and should have no side effects.
     */
    fun updateHomeState(update: (HomeUiState) -> HomeUiState) {
        _homeUiState.update(update)
    }

    fun setActivePlatform(platformId: String) {
        when (
            resolveActivePlatformAction(
                activePlatformId = _activePlatformId.value,
                targetPlatformId = platformId,
                currentHomeUiPlatformId = _homeUiState.value.currentPlatformId,
            )
        ) {
            // A load for this platform is already pending, so nothing changes here.
            ActivePlatformAction.AwaitLoad -> return
            // The platform is already active, so the current game is pushed to external surfaces
            // again without reloading.
            ActivePlatformAction.RepublishSurfaces -> {
                publishActiveGameToExternalSurfaces()
                return
            }
            ActivePlatformAction.SwitchPlatform -> Unit
        }

        // The new id is stored before RA jobs are cancelled and before music and info are synced,
        // since those steps key off the active platform.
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
        // Cached games are shown only when the list is non-empty. An empty or missing cache leaves
        // the loading state to the reload below.
        if (!cachedGames.isNullOrEmpty()) {
            // Uses the stored count when one exists. For example, 50 cached games with a cached
            // count of 1200 shows a total of 1200, and with no cached count shows 50.
            val cachedTotal = gameListModule.cachedCount(platformId)?.toInt() ?: cachedGames.size
            _homeUiState.update {
                it.copy(
                    games = cachedGames,
                    currentPlatformId = platformId,
                    isLoading = false,
                    totalGamesCount = cachedTotal
                )
            }
            gameListModule.publishGamesSnapshot(cachedGames, platformId, cachedTotal)
            syncActiveGameSurfacesImmediately()
        }

        // Always load, even when cached games were already shown.
        loadRomsForPlatform(platformId)
    }

    fun loadRomsForPlatform(platformId: String) {
        platformLoadingController.loadRomsForPlatform(platformId)
    }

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
}
