package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.UserLibraryOverlayRepository
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.managers.AutoUpdateManager
import com.obnelia.launcher.managers.AutoUpdateResult
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.RaPreviewState
import com.obnelia.launcher.ui.home.browse.ExternalIndexReason
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val getHomeDataUseCase: GetHomeDataUseCase,
    private val dualScreenManager: DualScreenManager,
    private val autoUpdateManager: AutoUpdateManager,
    homeSessionStore: HomeSessionStore,
    private val userLibraryOverlayRepository: UserLibraryOverlayRepository,
    private val appSettingsRepository: AppSettingsRepository
) : ViewModel() {

    data class DualScreenSyncRequest(
        val platformId: String,
        val activeGameIndex: Int,
        val activeGameId: String?,
        val activeGameTitle: String?,
        val logoUri: String?,
        val raPreviewState: RaPreviewState
    )

    val _homeUiState = MutableStateFlow(HomeUiState())

    private val _activePlatformId = MutableStateFlow<String?>(null)

    val homeSessionStore: HomeSessionStore = homeSessionStore

    private val activeGameIndex: StateFlow<Int>

    /**
     * Declared before the collection controller, which reads raProgressByGameId while it is being
     * constructed. Kotlin runs property initializers in declaration order, so moving this below
     * would hand that controller null.
     */
    val platformLoadingController = PlatformLoadingController(
        getHomeDataUseCase = getHomeDataUseCase,
    )

    private val wallPreviewController = WallAchievementsPreviewController()

    // ── Collections — delegated to CollectionController ──────────────
    val collectionController = CollectionController(
        featuredCollectionId = FEATURED_COLLECTION_ID,
        raProgressByGameId = platformLoadingController.raProgressByGameId,
        collections = CollectionsProvider(
            platformIds = {
                _homeUiState.value.platforms.map { platform -> platform.id }
            }
        )
    )

    /**
     * Receives the active platform flow itself rather than its current value, so overlay work
     * follows later platform switches. It runs in viewModelScope and is cancelled when the
     * ViewModel is cleared.
     */
    private val overlayController = OverlayController(
        repository = userLibraryOverlayRepository,
        scope = viewModelScope,
        activePlatformId = _activePlatformId,
    )

    /**
     * Forwarded straight from the manager, so this ViewModel keeps no copy of update state.
     */
    val autoUpdateResult: StateFlow<AutoUpdateResult> = autoUpdateManager.updateResult
    val isAutoUpdateChecking: StateFlow<Boolean> = autoUpdateManager.isChecking

    fun dismissAutoUpdate() = autoUpdateManager.dismissUpdate()

    /**
     * Falls back to the UI state's current platform while no active platform id has been set. The
     * platform name defaults to the tile's subtitle.
     */
    fun buildLaunchedGameInfo(
        gameTile: GameTile,
        platformName: String = gameTile.subtitle
    ): DualScreenManager.GameInfo =
        buildLaunchedGameInfo(
            gameTile = gameTile,
            platformName = platformName,
            platformId = _activePlatformId.value ?: _homeUiState.value.currentPlatformId,
            collectionId = collectionController.selectedCollectionId.value,
            wallPreviewController = wallPreviewController
        )

    /**
     * Gives the loading and game-list controllers one object for reading and changing this
     * ViewModel's state and for reaching the dual-screen manager.
     */
    private inner class GameListHost :
        PlatformLoadingController.Callbacks,
        HomeGameListController.Host {
        override fun getHomeUiState(): HomeUiState = _homeUiState.value

        override fun updateHomeUiState(transform: HomeUiState.() -> HomeUiState) {
            // update retries when another write lands first, so transform may run more than once
            // and should have no side effects.
            _homeUiState.update(transform)
        }

        override fun getActivePlatformId(): String? = _activePlatformId.value

        // The this@HomeViewModel qualifier is required here and in the forwarding calls below.
        // Without it, each call would resolve to this inner member and recurse forever.
        override fun getActiveGameIndex(): Int = this@HomeViewModel.getActiveGameIndex().value

        override fun setActiveGameIndexExternally(index: Int, reason: ExternalIndexReason) {
            this@HomeViewModel.setActiveGameIndexExternally(index, reason)
        }

        override fun getUserCollectionIds(): Set<String> = collectionController.getUserCollectionIds()

        override fun clearActiveGameOnDualScreen() {
            // Passing null for both arguments clears the dual-screen active game.
            dualScreenManager.setActiveGame(null, null)
        }

        override fun setDualScreenActivePlatformId(platformId: String) {
            dualScreenManager.setActivePlatformId(platformId)
        }

        override fun updateActiveGameInDualScreenManager() {
            this@HomeViewModel.updateActiveGameInDualScreenManager()
        }

        override fun syncActiveGameSurfacesImmediately() {
            this@HomeViewModel.syncActiveGameSurfacesImmediately()
        }

        override fun setTotalGameCount(count: Int) {
            platformLoadingController.setTotalGameCount(count)
        }

        // Reads the setting's value at call time, so a sort change applies on the next call rather
        // than being observed.
        override fun getGameSortOrder(): GameSortOrder = appSettingsRepository.getGameSortOrder().value

        override fun publishGamesSnapshot(
            games: List<GameTile>,
            platformId: String,
            totalCount: Int
        ) {
            homeSessionStore.setGamesSnapshot(games, platformId, totalCount)
        }

        override fun refreshGamesPreservingPosition(platformId: String) {
            platformLoadingController.refreshGamesPreservingPosition(platformId)
        }

        override fun invalidatePlatformAndAllGames(platformId: String) {
            platformLoadingController.invalidatePlatformAndAllGames(platformId)
        }
    }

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

private data class PerScreenBackgroundSelections(
    val primary: GetHomeDataUseCase.BackgroundMediaSelection? = null,
    val secondary: GetHomeDataUseCase.BackgroundMediaSelection? = null
)

    suspend fun renameLibraryOverlay(entryId: String, name: String): Result<Unit> =
        overlayController.renameLibraryOverlay(entryId, name)

    suspend fun deleteLibraryOverlay(entryId: String): Result<Unit> =
        overlayController.deleteLibraryOverlay(entryId)

    suspend fun libraryOverlayUsage(entryId: String): Pair<Int, Int> =
        overlayController.libraryOverlayUsage(entryId)
}
