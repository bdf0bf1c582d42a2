/*
 * Holds the state of one per-game achievements overlay and its info and link dialogs, and keeps
 * that state in step with the view-mode preference, the second-screen browsing context and app
 * data events. Opening an overlay cancels earlier work, looks up the platform and media in a
 * coroutine, publishes an initial state and then loads achievements through the build use case.
 * Retries, set changes and events all go through loadGameAchievementsOverlay, which writes its
 * result only if the overlay still shows the same rom and platform. Link-dialog work is handed to
 * a controller that shares viewModelScope, and init starts three long-running collectors.
 */
package com.obnelia.launcher.ui.home.viewmodels

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.RaSetDisplayMode
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.data.preferences.RetroAchievementsViewPreferences
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.domain.usecase.retroachievements.BuildRetroAchievementsUiStateUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.GetRaManualLinkCandidatesUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.ManualLinkRaGameUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.SetRaSetDisplayPreferenceUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.SyncRaSetFamilyUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.UnlinkRaGameUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlaySource
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlayUiState
import com.obnelia.launcher.ui.home.retroachievements.RaLinkDialogUiState
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Coordinates RetroAchievements modal/overlay state and flows.
@HiltViewModel
class RetroAchievementsOverlayViewModel @Inject constructor(
    private val platformRepository: PlatformRepository,
    private val gameMediaDao: GameMediaDao,
    private val dualScreenManager: DualScreenManager,
    private val buildRetroAchievementsUiState: BuildRetroAchievementsUiStateUseCase,
    private val setRaSetDisplayPreference: SetRaSetDisplayPreferenceUseCase,
    private val syncRaSetFamily: SyncRaSetFamilyUseCase,
    getRaManualLinkCandidates: GetRaManualLinkCandidatesUseCase,
    manualLinkRaGame: ManualLinkRaGameUseCase,
    unlinkRaGame: UnlinkRaGameUseCase,
    private val retroAchievementsRepository: RetroAchievementsRepository,
    private val viewPreferences: RetroAchievementsViewPreferences,
    private val appEventBus: AppEventBus
) : ViewModel() {

    /**
     * Null means no overlay is shown. Apart from open, dismiss and the test setter, every writer
     * uses update with a null-preserving branch, so late events or loads never reopen a dismissed
     * overlay.
     */
    private val _gameAchievementsOverlayState = MutableStateFlow<GameAchievementsOverlayUiState?>(null)
    internal val gameAchievementsOverlayState: StateFlow<GameAchievementsOverlayUiState?> = _gameAchievementsOverlayState.asStateFlow()
    /**
     * Reset to false whenever an overlay is opened or dismissed, so the info dialog never carries
     * over to another game.
     */
    private val _raInfoDialogOpen = MutableStateFlow(false)
    val raInfoDialogOpen: StateFlow<Boolean> = _raInfoDialogOpen.asStateFlow()
    /**
     * Built in the property initializer because it needs viewModelScope; its state is exposed
     * directly as raLinkDialogState.
     */
    private val linkDialogController = RaLinkDialogController(
        scope = viewModelScope,
        platformRepository = platformRepository,
        getRaManualLinkCandidates = getRaManualLinkCandidates,
        manualLinkRaGame = manualLinkRaGame,
        unlinkRaGame = unlinkRaGame
    )
    val raLinkDialogState: StateFlow<RaLinkDialogUiState?> = linkDialogController.state
    /**
     * Shared eagerly with a synchronously read initial value, so the synchronous checks in the
     * open methods see the real configuration from the start.
     */
    val isRaConfigured: StateFlow<Boolean> = retroAchievementsRepository.isConfiguredFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = retroAchievementsRepository.isConfiguredNow()
        )

    /**
     * The current achievements load; cancelled by each new load, by open and dismiss, and when
     * user data is cleared.
     */
    private var loadJob: Job? = null
    /**
     * The pending open; cancelled by the next open or a dismiss, so only the latest request
     * publishes an overlay.
     */
    private var openJob: Job? = null

    /**
     * Each observer launches its own coroutine in viewModelScope, so all three run side by side
     * for the life of the ViewModel.
     */
    init {
        observeWallAchievementsOverlayContext()
        observeRetroAchievementsEvents()
        observePersistedViewMode()
    }

    // Opens the overlay for a tile; tiles without a platform are ignored.
    fun openGameAchievementsOverlay(game: GameTile?) {
        // This goes through the three-argument overload, so the configuration check there still
        // applies to tiles.
        val platformId = game?.platformId ?: return
        openGameAchievementsOverlay(game.id, platformId, game.title)
    }

    fun openGameAchievementsOverlay(romId: String, platformId: String, gameTitle: String) {
        // Does nothing when RetroAchievements isn't configured.
        if (!isRaConfigured.value) return
        openGameAchievementsOverlay(romId, platformId, gameTitle, GameAchievementsOverlaySource.STANDARD)
    }

    fun openWallGameAchievementsOverlay(game: DualScreenManager.GameInfo) {
        if (!isRaConfigured.value) return
        // Both ids come from the second screen's active game; if either is null the call returns
        // silently.
        val romId = game.romId ?: return
        val platformId = game.platformId ?: return
        openGameAchievementsOverlay(
            romId = romId,
            platformId = platformId,
            gameTitle = game.gameName,
            source = GameAchievementsOverlaySource.WALL_WIDGET
        )
    }

    /**
     * Every public open path and the wall observer end here.
     */
    private fun openGameAchievementsOverlay(
        romId: String,
        platformId: String,
        gameTitle: String,
        source: GameAchievementsOverlaySource
    ) {
        // Cancelling both first means an earlier open can't publish after this one and a load for
        // the previous game stops.
        openJob?.cancel()
        loadJob?.cancel()
        openJob = viewModelScope.launch {
            val platformInternalName = platformRepository.getPlatformById(platformId)?.internalName
            // A platform that is unknown or has no internal name gets UnsupportedPlatform and is
            // never loaded.
            val initialAchievementsState = if (platformInternalName == null) {
                RetroAchievementsUiState.UnsupportedPlatform
            } else {
                RetroAchievementsUiState.Idle
            }
            // Fanart and logo are queried in parallel; coroutineScope waits for both and takes the
            // first row's uri, or null when a type has no rows.
            val (fanartUrl, logoUrl) = coroutineScope {
                val fanartDeferred = async {
                    gameMediaDao.getMediaByType(romId, platformId, MediaType.FANART)
                        .firstOrNull()?.uri
                }
                val logoDeferred = async {
                    gameMediaDao.getMediaByType(romId, platformId, MediaType.LOGO)
                        .firstOrNull()?.uri
                }

                fanartDeferred.await() to logoDeferred.await()
            }

            // Dialogs are closed just before the new state is published, after the media lookups,
            // so they can't stay attached to the previous game.
            _raInfoDialogOpen.value = false
            linkDialogController.dismiss()
            _gameAchievementsOverlayState.value = GameAchievementsOverlayUiState(
                romId = romId,
                platformId = platformId,
                platformInternalName = platformInternalName.orEmpty(),
                gameTitle = gameTitle,
                achievements = initialAchievementsState,
                viewMode = viewPreferences.viewMode.value,
                fanartUri = fanartUrl,
                logoUri = logoUrl,
                source = source
            )
            // Launched from inside openJob; loadGameAchievementsOverlay starts its own loadJob.
            if (platformInternalName != null) {
                loadGameAchievementsOverlay(force = false)
            }
        }
    }

    /**
     * Clears both jobs and dialogs before nulling the state, so no pending work can publish again.
     */
    fun dismissGameAchievementsOverlay() {
        openJob?.cancel()
        loadJob?.cancel()
        _raInfoDialogOpen.value = false
        linkDialogController.dismiss()
        _gameAchievementsOverlayState.value = null
    }

    fun openRaInfoDialog() {
        // The info dialog only opens over a visible overlay.
        if (_gameAchievementsOverlayState.value == null) return
        _raInfoDialogOpen.value = true
    }

    fun dismissRaInfoDialog() {
        _raInfoDialogOpen.value = false
    }

    fun retryGameAchievementsOverlay() {
        // force = true gets past the Loading guard in loadGameAchievementsOverlay and is also
        // passed to the build use case.
        loadGameAchievementsOverlay(force = true)
    }

    fun setGameAchievementsOverlayViewMode(viewMode: GameAchievementsViewMode) {
        // Persisted first, then applied to the current overlay at once; the preference observer
        // then finds the mode equal and makes no second change.
        viewPreferences.setViewMode(viewMode)
        _gameAchievementsOverlayState.update { state -> state?.copy(viewMode = viewMode) }
    }

    fun setGameAchievementsOverlaySelectedAchievement(achievementId: Int) {
        _gameAchievementsOverlayState.update { state ->
            state?.copy(selectedAchievementId = achievementId)
        }
    }

    /**
     * Persists the chosen compatible set as the one to display. Ignored while loading or when
     * the set is already active or selected.
     */
    fun setGameAchievementsOverlayRaSet(raGameId: Int) {
        // Example: with Loaded activeRaGameId 10, choosing 10 returns while choosing 12 stores a
        // SELECTED_SET preference. The overlay isn't changed here; a reload only follows through
        // the RaDisplayModeChanged handler.
        val state = _gameAchievementsOverlayState.value ?: return
        val loaded = state.achievements as? RetroAchievementsUiState.Loaded
        if (state.achievements is RetroAchievementsUiState.Loading ||
            loaded?.activeRaGameId == raGameId ||
            state.selectedRaGameId == raGameId
        ) return

        // Uses the rom and platform captured at call time, even if the overlay changes before the
        // use case runs.
        viewModelScope.launch {
            setRaSetDisplayPreference(
                romId = state.romId,
                platformId = state.platformId,
                raGameId = raGameId,
                mode = RaSetDisplayMode.SELECTED_SET
            )
        }
    }

    private fun loadGameAchievementsOverlay(
        force: Boolean,
        selectedRaGameId: Int? = null
    ) {
        // This snapshot is used after the suspending build to check that the overlay still shows
        // the same game.
        val current = _gameAchievementsOverlayState.value ?: return
        // A non-forced request while already Loading is dropped, e.g. a progress event that
        // arrives during a load.
        if (current.achievements is RetroAchievementsUiState.Loading && !force) return
        // Loading is shown before the coroutine starts, so the UI changes at once.
        updateGameAchievementsOverlayState(current.romId, current.platformId) {
            RetroAchievementsUiState.Loading
        }

        // The earlier load is cancelled so only the latest request should write its result.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val state = buildRetroAchievementsUiState(
                romId = current.romId,
                platformId = current.platformId,
                platformInternalName = current.platformInternalName,
                force = force,
                selectedRaGameId = selectedRaGameId ?: current.selectedRaGameId
            )
            _gameAchievementsOverlayState.update { overlayState ->
                if (overlayState == null || !overlayState.isForGame(current.romId, current.platformId)) {
                    overlayState
                } else {
                    overlayState.copy(
                        achievements = state,
                        selectedRaGameId = (state as? RetroAchievementsUiState.Loaded)?.activeRaGameId
                    )
                }
            }
            // Runs only after the result is written.
            refreshSetFamilyMetadataInBackground(current, state)
        }
    }

    /**
     * Refreshes the set family metadata in the background when more than one compatible set is
     * loaded. Failures are ignored.
     */
    private fun refreshSetFamilyMetadataInBackground(
        current: GameAchievementsOverlayUiState,
        state: RetroAchievementsUiState
    ) {
        val loaded = state as? RetroAchievementsUiState.Loaded ?: return
        // Example: one compatible set returns here; two or more start a sync.
        if (loaded.compatibleSets.size <= 1) return
        // Not kept in loadJob, so later loads and dismissals don't cancel it.
        viewModelScope.launch {
            runCatching {
                syncRaSetFamily(current.romId, current.platformId, force = false)
            }
        }
    }

    /**
     * Rewrites only the achievements field, and only while the overlay shows the given rom and
     * platform.
     */
    private fun updateGameAchievementsOverlayState(
        romId: String,
        platformId: String,
        transform: (RetroAchievementsUiState) -> RetroAchievementsUiState
    ) {
        _gameAchievementsOverlayState.update { state ->
            if (state == null || !state.isForGame(romId, platformId)) {
                state
            } else {
                state.copy(achievements = transform(state.achievements))
            }
        }
    }

    fun openRaLinkDialog() {
        val state = _gameAchievementsOverlayState.value ?: return
        // Only a Loaded state has a header; in any other state the dialog opens with no current
        // link.
        val loadedState = state.achievements as? RetroAchievementsUiState.Loaded
        linkDialogController.open(
            romId = state.romId,
            platformId = state.platformId,
            romTitle = state.gameTitle,
            currentlyLinkedRaGameId = loadedState?.header?.raGameId
        )
    }

    /**
     * These forwards go straight to the controller, whose state the UI reads through
     * raLinkDialogState.
     */
    fun dismissRaLinkDialog() = linkDialogController.dismiss()

    fun setRaLinkDialogFilter(text: String) = linkDialogController.setFilter(text)

    fun selectRaLinkDialogCandidate(raGameId: Int) = linkDialogController.selectCandidate(raGameId)

    fun retryRaLinkDialogCandidates() = linkDialogController.retryCandidates()

    fun confirmRaLinkDialogSelection() = linkDialogController.confirmSelection()

    fun unlinkRaGame() = linkDialogController.unlink()

    private fun observeWallAchievementsOverlayContext() {
        viewModelScope.launch {
            // combine emits once both flows have emitted, then again on each change of either one.
            combine(
                dualScreenManager.browsingLevel,
                dualScreenManager.activeGame
            ) { level, activeGame ->
                level to activeGame
            }.collect { (level, activeGame) ->
                val currentOverlay = _gameAchievementsOverlayState.value ?: return@collect
                // Only overlays opened from the wall widget follow the second screen; STANDARD
                // overlays ignore it.
                if (currentOverlay.source != GameAchievementsOverlaySource.WALL_WIDGET) return@collect
                // Leaving the Games level closes the wall overlay.
                if (level != BrowsingLevel.Games) {
                    dismissGameAchievementsOverlay()
                    return@collect
                }

                val romId = activeGame?.romId
                val platformId = activeGame?.platformId
                // An active game without both ids also closes the overlay.
                if (romId == null || platformId == null || activeGame == null) {
                    dismissGameAchievementsOverlay()
                    return@collect
                }

                // A different game, or the same ids with a changed name, reopens the overlay,
                // which refetches media and reloads.
                if (!currentOverlay.isForGame(romId, platformId) || currentOverlay.gameTitle != activeGame.gameName) {
                    openGameAchievementsOverlay(
                        romId = romId,
                        platformId = platformId,
                        gameTitle = activeGame.gameName,
                        source = GameAchievementsOverlaySource.WALL_WIDGET
                    )
                }
            }
        }
    }

    private fun observePersistedViewMode() {
        viewModelScope.launch {
            viewPreferences.viewMode.collect { persistedViewMode ->
                _gameAchievementsOverlayState.update { state ->
                    if (state == null || state.viewMode == persistedViewMode) {
                        state
                    } else {
                        state.copy(viewMode = persistedViewMode)
                    }
                }
            }
        }
    }

    private fun observeRetroAchievementsEvents() {
        viewModelScope.launch {
            appEventBus.dataEvents.collect { event ->
                when (event) {
                    is DataEvent.RaUserDataCleared -> {
                        // Any running load is cancelled first, and the overlay is then marked
                        // NotConnected.
                        loadJob?.cancel()
                        _gameAchievementsOverlayState.update { state ->
                            state?.copy(achievements = RetroAchievementsUiState.NotConnected)
                        }
                    }
                    is DataEvent.RaProgressRefreshed -> {
                        val current = _gameAchievementsOverlayState.value ?: return@collect
                        // Events for other games are ignored.
                        if (!current.isForGame(event.romId, event.platformId)) return@collect
                        // Non-forced, so it is dropped if a load is already running.
                        loadGameAchievementsOverlay(force = false)
                    }
                    is DataEvent.RaLinkChanged -> {
                        val current = _gameAchievementsOverlayState.value ?: return@collect
                        if (!current.isForGame(event.romId, event.platformId)) return@collect
                        loadGameAchievementsOverlay(force = false)
                    }
                    is DataEvent.RaDisplayModeChanged -> {
                        val current = _gameAchievementsOverlayState.value ?: return@collect
                        if (!current.isForGame(event.romId, event.platformId)) return@collect
                        // Forced so it restarts even during a load, with the event's set chosen.
                        loadGameAchievementsOverlay(force = true, selectedRaGameId = event.raGameId)
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Test hooks set state directly, without the open flow or any loading.
     */
    @VisibleForTesting
    internal fun setOverlayStateForTest(state: GameAchievementsOverlayUiState?) {
        _gameAchievementsOverlayState.value = state
    }

    @VisibleForTesting
    internal fun setRaLinkDialogStateForTest(state: RaLinkDialogUiState) {
        linkDialogController.setStateForTest(state)
    }
}
