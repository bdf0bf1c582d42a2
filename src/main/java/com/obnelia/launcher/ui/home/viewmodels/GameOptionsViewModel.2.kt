package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.audio.BackgroundAudioStore
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.models.RomDetail
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.GameMediaRepository
import com.obnelia.launcher.data.repositories.OverlayRepository
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.themes.GetOverlayPickerOptionsUseCase
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.domain.usecase.DeleteCoverArtUseCase
import com.obnelia.launcher.domain.usecase.GetRomDetailsUseCase
import com.obnelia.launcher.domain.usecase.ResolvePlatformCoverWindowUseCase
import com.obnelia.launcher.domain.usecase.ScrapeGameUseCase
import com.obnelia.launcher.domain.usecase.UpdateGameEmulatorUseCase
import com.obnelia.launcher.domain.usecase.UpdateRomDisplayNameUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.InputEventBroadcaster
import com.obnelia.launcher.ui.home.gameoptions.ArtworkGallery
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.MediaArtworkSource
import com.obnelia.launcher.ui.home.gameoptions.MediaDiscSelection
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerUiState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeController
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeControllerFactory
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Holds the game-options sheet state as one nullable flow and passes media-scrape picker work to a
 * controller that is built on first use. Both controllers below read and write that same flow.
 */
class GameOptionsViewModel @Inject constructor(
    private val getRomDetailsUseCase: GetRomDetailsUseCase,
    private val updateRomDisplayNameUseCase: UpdateRomDisplayNameUseCase,
    private val deleteCoverArtUseCase: DeleteCoverArtUseCase,
    private val scrapeGameUseCase: ScrapeGameUseCase,
    private val scrapingRepository: ScrapingRepository,
    private val gameMediaRepository: GameMediaRepository,
    private val romRepository: RomRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val backgroundAudioStore: BackgroundAudioStore,
    private val appEventBus: AppEventBus,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val screenScraperProvider: ScreenScraperProvider,
    private val updateGameEmulatorUseCase: UpdateGameEmulatorUseCase,
    private val platformRepository: PlatformRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val gameMediaDao: GameMediaDao,
    @ApplicationContext private val context: Context,
    private val inputEventBroadcaster: InputEventBroadcaster,
    private val userCollectionRepository: UserCollectionRepository,
    private val dualScreenManager: DualScreenManager,
    private val resolvePlatformCoverWindow: ResolvePlatformCoverWindowUseCase,
    private val gameMediaScrapeControllerFactory: GameMediaScrapeControllerFactory,
    private val themeRepository: ThemeRepository,
    private val getOverlayPickerOptionsUseCase: GetOverlayPickerOptionsUseCase,
    private val overlayRepository: OverlayRepository
) : ViewModel() {
    // Right-stick vertical scroll events for dual-screen panel scrolling
    val rightStickScroll: SharedFlow<Float> = inputEventBroadcaster.rightStickVertical

    // Null means no game is open in the options sheet. Handlers that need a game return early
    // while it is null.
    private val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)
    val gameOptionsState: StateFlow<GameOptionsUiState?> = _gameOptionsState.asStateFlow()

    private val dismissGameOptionsMutex = Mutex()

    /**
     * Media collection, picker, cropper, and switcher operations. Lazy so that the controller is
     * only built on first use; game overrides are applied through [applyGameOverride].
     */
    private val mediaController: GameOptionsMediaController by lazy {
        // Receives the mutable flow itself rather than a snapshot, so its writes show up in
        // gameOptionsState immediately.
        GameOptionsMediaController(
            scope = viewModelScope,
            gameOptionsState = _gameOptionsState,
            appEventBus = appEventBus,
            scrapingRepository = scrapingRepository,
            gameMediaRepository = gameMediaRepository,
            gameMediaDao = gameMediaDao,
            screenScraperProvider = screenScraperProvider,
            deleteCoverArtUseCase = deleteCoverArtUseCase,
            context = context,
            applyGameOverride = ::applyGameOverride,
        )
    }

    /**
     * Game-specific media scrape picker. The controller is deferred until first use; the
     * [GameMediaScrapeControllerFactory] supplies its dependencies, so the lambda only forwards
     * the per-ViewModel [GameMediaScrapeController.Host] callbacks.
     */
    private val gameMediaScrapeControllerLazy = lazy {
        // Kotlin's default lazy is synchronized, so the factory runs at most once for this
        // ViewModel even if two callers reach it at once.
        gameMediaScrapeControllerFactory.create(
            viewModelScope,
            object : GameMediaScrapeController.Host {
                // Reads the current value on every call, so the controller always sees the latest
                // game and never one captured when it was created.
                override fun gameOptionsState(): GameOptionsUiState? = _gameOptionsState.value
                override fun setGameOptionsState(state: GameOptionsUiState?) {
                    // Replaces the whole state. Passing null closes the sheet for every collector.
                    this@GameOptionsViewModel._gameOptionsState.value = state
                }
                // The this@GameOptionsViewModel qualifier is required in these overrides. An
                // unqualified call would resolve to the override itself and recurse without end.
                override fun cleanupMediaPreview() { this@GameOptionsViewModel.cleanupMediaPreview() }
                override fun refreshArtworkGallery(
                    game: RomDetail,
                    source: MediaArtworkSource,
                    type: MediaPickerType,
                    discPreference: MediaDiscSelection?,
                    activeType: MediaPickerType?,
                    onGalleryLoaded: ((ArtworkGallery) -> Unit)?,
                ) {
                    this@GameOptionsViewModel.refreshArtworkGallery(
                        game, source, type, discPreference, activeType, onGalleryLoaded,
                    )
                }
                override fun showMediaError(message: String, primaryActionLabel: String?) {
                    this@GameOptionsViewModel.showMediaError(message, primaryActionLabel)
                }
                override fun onMediaMutationSucceeded(
                    target: MediaPickerType,
                    toastMessage: String?,
                    refreshExistingOnly: Boolean,
                ) {
                    this@GameOptionsViewModel.onMediaMutationSucceeded(
                        target, toastMessage, refreshExistingOnly,
                    )
                }
                override fun setMediaPickerDiscPreference(
                    preference: MediaDiscSelection,
                    loadExisting: Boolean,
                ) {
                    this@GameOptionsViewModel.setMediaPickerDiscPreference(preference, loadExisting)
                }
                override fun updateMediaPickerState(
                    type: MediaPickerType,
                    transform: MediaPickerUiState.() -> MediaPickerUiState,
                ) {
                    this@GameOptionsViewModel.updateMediaPickerState(type, transform)
                }
            },
        )
    }

    private val gameMediaScrapeController: GameMediaScrapeController
        get() = gameMediaScrapeControllerLazy.value

    // This is a getter, not a stored property. The first read builds the scrape controller, so
    // observing this flow is enough to create it.
    val gameMediaScrapeState: StateFlow<GameMediaScrapePickerState>
        get() = gameMediaScrapeController.pickerState

    fun openGameMediaScrape(mediaType: MediaPickerType) {
        // Does nothing while no game is open; nothing is queued for later.
        val state = _gameOptionsState.value ?: return
        val game = state.game
        // Fall back to the last segment of the ROM URI when no file name is stored
        val romFileName = game.romFileName.ifBlank {
            runCatching { Uri.parse(game.romUri).lastPathSegment }.getOrNull() ?: ""
        }
        // Arguments are positional, and several of them are Strings. Swapping two of them would
        // still compile, so keep this order matched to GameMediaScrapeRequest's constructor.
        gameMediaScrapeController.open(
            GameMediaScrapeRequest(
                game.id,
                game.platformId,
                game.platformInternalName,
                game.displayName,
                game.customName,
                romFileName,
                game.romUri,
                game.romFileSize,
                game.romCrc32,
            ),
            mediaType,
        )
    }

    fun dismissGameMediaScrape() {
        gameMediaScrapeController.dismiss()
    }

    fun applyGameMediaScrape(url: String, mediaType: MediaPickerType) {
        gameMediaScrapeController.apply(url, mediaType)
    }

    fun openGameMediaScrapeSearchEditor() {
        gameMediaScrapeController.openSearchEditor()
    }

    fun dismissGameMediaScrapeSearchEditor() {
        gameMediaScrapeController.dismissSearchEditor()
    }

    fun submitGameMediaScrapeSearchQuery(query: String) {
        gameMediaScrapeController.submitSearchQuery(query)
    }

    fun onGameMediaScrapeCandidateMeasured(url: String, width: Int, height: Int) {
        gameMediaScrapeController.onCandidateMeasured(url, width, height)
    }

}
