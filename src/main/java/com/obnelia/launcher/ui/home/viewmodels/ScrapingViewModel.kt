package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.ExternalSourceType
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.data.repositories.OverlayRepository
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.domain.usecase.SyncExternalMediaSourceUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.managers.scraping.ScrapingPhase
import com.obnelia.launcher.managers.scraping.ScrapingSessionManager
import com.obnelia.launcher.managers.scraping.ScrapingSessionState
import com.obnelia.launcher.utils.RomFolderDetector
import java.util.LinkedHashMap
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ScrapingViewModel @Inject constructor(
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val scrapingRepository: ScrapingRepository,
    private val scrapeCollectionUseCase: ScrapeCollectionUseCase,
    private val overlayRepository: OverlayRepository,
    private val platformImageManager: PlatformImageManager,
    private val platformRepository: PlatformRepository,
    private val appEventBus: AppEventBus,
    private val appSettingsRepository: AppSettingsRepository,
    private val screenScraperProvider: ScreenScraperProvider,
    private val steamGridDbProvider: SteamGridDbProvider,
    private val theGamesDbProvider: TheGamesDbProvider,
    private val igdbProvider: IgdbProvider,
    private val gameMediaDao: GameMediaDao,
    private val romDao: RomDao,
    private val scrapingSessionManager: ScrapingSessionManager,
    private val externalMediaSourceRepository: ExternalMediaSourceRepository,
    private val syncExternalMediaSourceUseCase: SyncExternalMediaSourceUseCase,
    private val appDiagnostics: AppDiagnostics
) : ViewModel() {


    companion object {
        private const val TAG = "ScrapingViewModel"
        private const val CACHE_INVALIDATION_INTERVAL = 10
    }


    /**
     * Keys are the same service ids used for API keys, for example "screenscraper". The map is
     * built on first access, not at construction.
     */
    private val providersMap by lazy {
        mapOf(
            "screenscraper" to screenScraperProvider,
            "steamgriddb" to steamGridDbProvider,
            "thegamesdb" to theGamesDbProvider,
            "igdb" to igdbProvider
        )
    }

    /** Active scraping job. */
    private var scrapingJob: Job? = null

    /**
     * This holds the default state until the session manager's first emission is mapped in.
     */
    private val _uiState = MutableStateFlow(ScrapingUiState())

    /**
     * StateFlow of the UI state.
     */
    val uiState: StateFlow<ScrapingUiState> = _uiState.asStateFlow()

    /** Session state exposed directly from [ScrapingSessionManager]. */
    val sessionState: StateFlow<ScrapingSessionState> = scrapingSessionManager.state

    /** Running external scan jobs, keyed by source ID. */
    private val externalScanJobs: MutableMap<String, Job> = LinkedHashMap()

    /**
     * The collector lives in viewModelScope, so it stops when the ViewModel is cleared and later
     * session changes are no longer mirrored.
     */
    init {
        viewModelScope.launch {
            scrapingSessionManager.state.collect { session ->
                _uiState.value = mapSessionToUiState(session, _uiState.value)
            }
        }
    }

    /** Maps [ScrapingSessionState] + retained UI state to [ScrapingUiState]. */
    private fun mapSessionToUiState(
        session: ScrapingSessionState,
        current: ScrapingUiState
    ): ScrapingUiState {
        // This when is used as a value and has no else branch, so any new ScrapingPhase needs a
        // branch here before the code compiles.
        return when (session.phase) {
            is ScrapingPhase.Idle ->
                current.copy(isRunning = false, systemProgress = null)

            is ScrapingPhase.Preparing ->
                current.copy(isRunning = true, progress = null, systemProgress = "Preparing")

            is ScrapingPhase.Scraping ->
                current.copy(
                    isRunning = true,
                    progress = ScrapeCollectionUseCase.ScrapingEvent.Progress(
                        current = session.phase.current,
                        total = session.phase.total,
                        platform = session.phase.platformName,
                        gameName = session.phase.gameName,
                        status = ScrapeCollectionUseCase.ScrapingEvent.Progress.Status.SCRAPING
                    ),
                    systemProgress = "Scraping"
                )

            is ScrapingPhase.Deleting ->
                current.copy(isRunning = true, progress = null, systemProgress = "Deleting")

            is ScrapingPhase.Completed ->
                current.copy(
                    isRunning = false,
                    progress = ScrapeCollectionUseCase.ScrapingEvent.Summary(
                        totalGames = session.phase.summary.total,
                        successful = session.phase.summary.successful,
                        noResults = session.phase.summary.noResults,
                        errors = session.phase.summary.errors
                    ),
                    systemProgress = null
                )

            is ScrapingPhase.Error ->
                current.copy(
                    isRunning = false,
                    error = session.phase.message,
                    progress = ScrapeCollectionUseCase.ScrapingEvent.Error(session.phase.message),
                    systemProgress = null
                )

            is ScrapingPhase.Cancelled ->
                current.copy(
                    isRunning = false,
                    progress = ScrapeCollectionUseCase.ScrapingEvent.Error("Scraping cancelled"),
                    systemProgress = null
                )
        }
    }

    /**
     * Persists a trimmed API key to [ScrapingSettingsRepository].
     *
     * @param serviceId Service identifier (e.g., "screenscraper", "steamgriddb").
     * @param apiKey Raw API key string (trimmed before storage).
     */
    fun saveScrapingApiKey(serviceId: String, apiKey: String) {
        // Surrounding spaces and line breaks, common in pasted keys, are trimmed before storage.
        // An all-blank input is stored as an empty string.
        scrapingSettingsRepository.setApiKey(serviceId, apiKey.trim())
    }

    /**
     * Sets the base path for the assets folder.
     *
     * @param uri Location of the assets folder.
     */
    fun setAssetsBasePath(uri: String) {
        scrapingSettingsRepository.setAssetsBasePath(uri)
    }

    // ── External Media Source ──

    /**
     * Stores the external root folder for imported per-platform media.
     * Replaces any existing root source and triggers a full scan.
     *
     * @param frontendId  Selected external frontend layout id.
     * @param uri  SAF tree URI string of the user's external media root.
     */
    fun setExternalRoot(frontendId: ExternalFrontendId, uri: String) {
        // Setting a root, cleaning up old media and starting the scan run in order inside one
        // coroutine.
        viewModelScope.launch {
            // Old root sources; their imported media is removed below
            val oldRoots = externalMediaSourceRepository.getByType(ExternalSourceType.ROOT)
            // Only the user-facing path comes from the parsed URI; the raw string is kept as
            // rootUri for later access.
            val rootDisplayPath = RomFolderDetector.getDisplayPath(Uri.parse(uri))
            
            // A fresh random id per call means choosing the same folder again still creates a
            // separate source and a separate scan.
            val newSource = ExternalMediaSource(
                id = UUID.randomUUID().toString(),
                frontendId = frontendId,
                type = ExternalSourceType.ROOT,
                rootUri = uri,
                displayPath = rootDisplayPath,
                isActive = true,
                importedAt = System.currentTimeMillis()
            )
            // Media from every previous root is deleted before the new root becomes active, so
            // files imported under an old layout do not stay mixed with the new one.
            oldRoots.forEach { gameMediaDao.deleteByExternalSourceId(it.id) }
            externalMediaSourceRepository.setActiveRoot(newSource)
            // Start a full scan immediately after setting the root
            startExternalScan(newSource.id)
        }
    }

}
