/*
 * Connects the launcher's scraping and media settings screens to repositories, DAOs and a scraping
 * session manager, and holds no data store of its own beyond a UI state flow and a map of scan
 * jobs. Scraping sessions are started and stopped through ScrapingSessionManager, whose state flow
 * is collected at construction and mapped phase by phase into the UI state. External media
 * folders, one root plus optional per-platform overrides, are written through
 * ExternalMediaSourceRepository and GameMediaDao, then a sync job is started per source and
 * tracked by source id. Per-platform and global images go through PlatformImageManager, and the
 * resulting URIs are persisted to PlatformRepository or AppSettingsRepository. Most media changes
 * end by emitting PlatformGamesUpdated events on AppEventBus.
 */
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
import com.obnelia.launcher.data.entities.ExternalScanStatus
import com.obnelia.launcher.data.entities.MediaSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.events.DataEvent
import android.util.Log
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.cancelAndJoin
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.scraping.ScrapingRequest
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.managers.WallpaperSlot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Each action runs in viewModelScope and catches every exception itself, so callers get no result
 * or failure back.
 * Each wallpaper method launches in viewModelScope and returns at once; failures are only logged,
 * so callers get no success or error signal.
 */
@HiltViewModel
class ScrapingViewModel @Inject constructor(
    internal val scrapingSettingsRepository: ScrapingSettingsRepository,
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
    internal val gameMediaDao: GameMediaDao,
    internal val romDao: RomDao,
    private val scrapingSessionManager: ScrapingSessionManager,
    internal val externalMediaSourceRepository: ExternalMediaSourceRepository,
    private val syncExternalMediaSourceUseCase: SyncExternalMediaSourceUseCase,
    private val appDiagnostics: AppDiagnostics
) : ViewModel() {


    /**
     * TAG is passed to the logs in the auto-detect and request methods; the other methods pass the
     * same text as a literal.
     */
    companion object {
        private const val TAG = "ScrapingViewModel"
        private const val CACHE_INVALIDATION_INTERVAL = 10
    }


    /**
     * Keys each provider by a service id string, the same form of id as the serviceId examples in
     * saveScrapingApiKey; the map is built on first access, not at construction.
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
     * Holds the last mapped value; mapSessionToUiState reads it as the current state, so fields a
     * phase does not set, such as lastScrapeError, carry over from one session state to the next.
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
     * The collection starts when the ViewModel is created and runs until viewModelScope is
     * cancelled; a StateFlow hands its current value to a new collector at once, so the UI state
     * matches the session manager from the start.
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
        // The when is an expression with no else, so the compiler demands a branch for every
        // phase. As an example, Scraping(current = 3, total = 10) becomes a Progress with status
        // SCRAPING and scrapingInProgress true. Idle sets neither scrapingProgress nor
        // lastScrapeError, so the last summary or error stays visible after a reset. Cancelled is
        // reported as an Error event carrying a fixed message, so the UI can tell it apart from a
        // real failure only by that text.
        return when (session.phase) {
            is ScrapingPhase.Idle ->
                current.copy(scrapingInProgress = false, scrapingPhaseName = null)

            is ScrapingPhase.Preparing ->
                current.copy(scrapingInProgress = true, scrapingProgress = null, scrapingPhaseName = "Preparing")

            is ScrapingPhase.Scraping ->
                current.copy(
                    scrapingInProgress = true,
                    scrapingProgress = ScrapeCollectionUseCase.ScrapingEvent.Progress(
                        current = session.phase.current,
                        total = session.phase.total,
                        platformName = session.phase.platformName,
                        currentGameName = session.phase.gameName,
                        status = ScrapeCollectionUseCase.ScrapingEvent.Progress.Status.SCRAPING
                    ),
                    scrapingPhaseName = "Scraping"
                )

            is ScrapingPhase.Deleting ->
                current.copy(scrapingInProgress = true, scrapingProgress = null, scrapingPhaseName = "Deleting")

            is ScrapingPhase.Completed ->
                current.copy(
                    scrapingInProgress = false,
                    scrapingProgress = ScrapeCollectionUseCase.ScrapingEvent.Summary(
                        total = session.phase.summary.total,
                        successful = session.phase.summary.successful,
                        noResults = session.phase.summary.noResults,
                        errors = session.phase.summary.errors
                    ),
                    scrapingPhaseName = null
                )

            is ScrapingPhase.Error ->
                current.copy(
                    scrapingInProgress = false,
                    lastScrapeError = session.phase.message,
                    scrapingProgress = ScrapeCollectionUseCase.ScrapingEvent.Error(session.phase.message),
                    scrapingPhaseName = null
                )

            is ScrapingPhase.Cancelled ->
                current.copy(
                    scrapingInProgress = false,
                    scrapingProgress = ScrapeCollectionUseCase.ScrapingEvent.Error("Scraping cancelled"),
                    scrapingPhaseName = null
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
        // Only surrounding whitespace is removed. A key made only of spaces is still stored, as an
        // empty string.
        scrapingSettingsRepository.setApiKey(serviceId, apiKey.trim())
    }

    /**
     * Sets the base path for the assets folder.
     *
     * @param uri Location of the assets folder.
     */
    fun setAssetsBasePath(uri: String) {
        // The URI string is stored as given; it is not parsed or checked here.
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
        // The order matters here. The old roots are read first, their imported media rows are
        // deleted, the new source is stored, and the scan starts last. Because the new source has
        // a fresh id, startExternalScan does not touch a job keyed by an older root's id.
        viewModelScope.launch {
            // Old root sources; their imported media is removed below
            val oldRoots = externalMediaSourceRepository.getByType(ExternalSourceType.ROOT)
            // The display path is worked out from the tree URI once and stored with the source for
            // showing in the UI.
            val rootDisplayPath = RomFolderDetector.getDisplayPath(Uri.parse(uri))
            
            // A random UUID is made on every call, so choosing the same folder twice still creates
            // a distinct source. createdAt is wall-clock milliseconds.
            val newSource = ExternalMediaSource(
                id = UUID.randomUUID().toString(),
                frontendId = frontendId,
                type = ExternalSourceType.ROOT,
                treeUri = uri,
                displayPath = rootDisplayPath,
                isActive = true,
                createdAt = System.currentTimeMillis()
            )
            // Runs once per old root; with no previous root nothing is deleted. It runs before
            // setActiveRoot, while the old ids are still at hand.
            oldRoots.forEach { gameMediaDao.deleteByExternalSourceId(it.id) }
            externalMediaSourceRepository.setActiveRoot(newSource)
            // Start a full scan immediately after setting the root
            startExternalScan(newSource.id)
        }
    }


    // ── Actions ──────────────────────────────────────────

    fun clearExternalRoot() {
        // Returns without a signal while the active root is still scanning; the scan must be
        // cancelled first through cancelExternalRootScan.
        viewModelScope.launch {
            val activeRoot = externalMediaSourceRepository.getActiveRoot()
            if (activeRoot?.lastScanStatus == ExternalScanStatus.IN_PROGRESS) {
                return@launch
            }

            // Every ROOT source is handled, not only the active one, so inactive roots left behind
            // are cleared too.
            val roots = externalMediaSourceRepository.getByType(ExternalSourceType.ROOT)
            // The platform ids are gathered before any rows are deleted, because the query depends
            // on the media rows that still carry each source id. toSet drops duplicates when
            // several roots fed the same platform.
            val affectedPlatformIds = roots
                .flatMap { gameMediaDao.getPlatformIdsForExternalSource(it.id) }
                .toSet()

            // The root is cleared before its media rows are deleted, so no active root points at
            // half-removed media.
            externalMediaSourceRepository.clearRoot()
            roots.forEach { gameMediaDao.deleteByExternalSourceId(it.id) }

            // Removes whatever external media the DAO treats as stale, after the per-source
            // deletes above.
            gameMediaDao.deleteStaleExternalMedia()
            // With the external rows gone, each affected platform gets its best remaining media
            // reactivated for all five media types.
            restoreActiveMediaForPlatforms(affectedPlatformIds)
            // Every platform in the repository gets an update event, not only the affected ones.
            emitAllPlatformUpdates()
        }
    }

    /**
     * Acts only when the active root is in the IN_PROGRESS state; with no root, or a scan already
     * finished, nothing happens.
     */
    fun cancelExternalRootScan() {
        viewModelScope.launch {
            val root = externalMediaSourceRepository.getActiveRoot() ?: return@launch
            if (root.lastScanStatus != ExternalScanStatus.IN_PROGRESS) return@launch

            // cancelRootScan runs on the IO dispatcher, and events are emitted only after it
            // returns, so listeners see the state after the root is dropped.
            withContext(Dispatchers.IO) {
                cancelRunningScan(root)
            }
            emitAllPlatformUpdates()
        }
    }

    /**
     * Starts a scan of the active root and does nothing when there is none. The override-clearing
     * methods call this so that the root brings media back for the freed platform.
     */
    fun rescanExternalRoot() {
        viewModelScope.launch {
            val root = externalMediaSourceRepository.getActiveRoot() ?: return@launch
            startExternalScan(root.id)
        }
    }

    /**
     * The order is: read the previous override, delete every external-folder row for the platform,
     * delete the previous override's rows, store the new override, drop the root's rows for this
     * platform, and scan last. No in-progress check is made, unlike the clear and cancel methods.
     */
    fun setExternalPlatformOverride(
        platformId: String,
        frontendId: ExternalFrontendId,
        uri: String
    ) {
        viewModelScope.launch {
            // Read before setPlatformOverride, because the new source takes the platform's
            // override slot and the old id is needed for the delete below.
            val previousOverride = externalMediaSourceRepository.getPlatformOverride(platformId)
            val parsedUri = Uri.parse(uri)
            val displayName = RomFolderDetector.getDisplayPath(parsedUri)
            val source = ExternalMediaSource(
                id = UUID.randomUUID().toString(),
                frontendId = frontendId,
                type = ExternalSourceType.PLATFORM_OVERRIDE,
                treeUri = uri,
                displayPath = displayName,
                platformId = platformId,
                isActive = true,
                createdAt = System.currentTimeMillis()
            )
            // Remove existing external media for this platform before rescanning
            gameMediaDao.deleteBySourceForPlatform(platformId, MediaSource.EXTERNAL_FOLDER)
            // The previous override's rows are deleted by source id, in addition to the
            // platform-wide delete above.
            previousOverride?.let { gameMediaDao.deleteByExternalSourceId(it.id) }
            externalMediaSourceRepository.setPlatformOverride(source)
            // While an override exists, the root contributes no media for this platform; a later
            // root scan is expected to honour the override.
            externalMediaSourceRepository.getActiveRoot()?.let { root ->
                gameMediaDao.deleteByExternalSourceIdForPlatform(root.id, platformId)
            }
            // Uses the id of the new source, so a scan already running under the old override's id
            // is not cancelled here.
            startExternalScan(source.id)
        }
    }


    /**
     * Refuses while the override is scanning; cancelExternalPlatformOverrideScan handles that
     * case.
     */
    fun clearExternalPlatformOverride(platformId: String) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getPlatformOverride(platformId) ?: return@launch
            if (source.lastScanStatus == ExternalScanStatus.IN_PROGRESS) return@launch

            // The override is cleared first and its rows deleted, then stale external rows for the
            // platform are removed and the best remaining media reactivated.
            externalMediaSourceRepository.clearPlatformOverride(platformId)
            gameMediaDao.deleteByExternalSourceId(source.id)
            gameMediaDao.deleteStaleExternalMediaForPlatform(platformId)
            restoreActiveMediaForPlatforms(setOf(platformId))
            // The platform's event is sent right away; rescanExternalRoot then launches its own
            // coroutine, which emits again for each platform it syncs.
            appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
            // Lets the root take the platform back now that no override covers it.
            rescanExternalRoot()
        }
    }

    /**
     * This is the counterpart of clearExternalPlatformOverride for an override whose scan is still
     * in progress; it acts only in the IN_PROGRESS state.
     */
    fun cancelExternalPlatformOverrideScan(platformId: String) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getPlatformOverride(platformId) ?: return@launch
            // Acts only while the override's scan is marked IN_PROGRESS; in any other state
            // nothing happens.
            if (source.lastScanStatus != ExternalScanStatus.IN_PROGRESS) return@launch
            // The repository and DAO calls run on the IO dispatcher; the event and the root rescan
            // follow on the caller's dispatcher once these are done.
            withContext(Dispatchers.IO) {
                // Drop the unfinished override and the media it brought in
                externalMediaSourceRepository.clearPlatformOverride(platformId)
                gameMediaDao.deleteByExternalSourceId(source.id)
                gameMediaDao.deleteStaleExternalMediaForPlatform(platformId)
                restoreActiveMediaForPlatforms(setOf(platformId))
            }
            appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
            rescanExternalRoot()
        }
    }

    /**
     * Restarts the scan for the platform's current override and does nothing if the platform has
     * none.
     */
    fun rescanExternalPlatformOverride(platformId: String) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getPlatformOverride(platformId) ?: return@launch
            startExternalScan(source.id)
        }
    }

    /**
     * Applies the media-type flag to the active root, if there is one.
     */
    fun setExternalRootMediaTypeEnabled(mediaType: MediaType, enabled: Boolean) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getActiveRoot() ?: return@launch
            updateExternalSourceMediaType(source, mediaType, enabled)
        }
    }

    /**
     * Applies the media-type flag to the platform's override, if there is one.
     */
    fun setExternalOverrideMediaTypeEnabled(
        platformId: String,
        mediaType: MediaType,
        enabled: Boolean
    ) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getPlatformOverride(platformId) ?: return@launch
            updateExternalSourceMediaType(source, mediaType, enabled)
        }
    }


    /**
     * Enabling saves the flag and then rescans, so the sync reads the new flag. Disabling removes
     * this source's rows of that type and falls back to other media for each affected game.
     */
    private suspend fun updateExternalSourceMediaType(
        source: ExternalMediaSource,
        mediaType: MediaType,
        enabled: Boolean
    ) {
        // Only the five listed media types have flags. Any other type leaves the source unchanged,
        // but it still takes the enable or disable path below.
        val updatedSource = when (mediaType) {
            MediaType.COVER -> source.copy(enableCovers = enabled)
            MediaType.SCREENSHOT -> source.copy(enableScreenshots = enabled)
            MediaType.FANART -> source.copy(enableFanart = enabled)
            MediaType.LOGO -> source.copy(enableLogos = enabled)
            MediaType.VIDEO -> source.copy(enableVideos = enabled)
            else -> source
        }
        // An override names its single platform. A root has a null platformId, so its platforms
        // are looked up from the media rows it owns; this must happen before those rows are
        // deleted.
        val affectedPlatformIds = source.platformId
            ?.let(::listOf)
            ?: gameMediaDao.getPlatformIdsForExternalSource(source.id)

        // The source is saved before the scan starts, because the scan reads the source again by
        // id.
        if (enabled) {
            externalMediaSourceRepository.updateSource(updatedSource)
            startExternalScan(updatedSource.id)
        } else {
            // The games whose active media of this type came from this source's rows.
            val activeExternalMedia = affectedPlatformIds
                .flatMap { gameMediaDao.getMediaByTypeForPlatform(it, mediaType) }
                .filter { it.externalSourceId == source.id && it.isActive }
            // Rows are deleted before the flag is saved; either way a running sync of this source
            // could still import rows of the type between the two calls.
            gameMediaDao.deleteByExternalSourceIdAndType(source.id, mediaType)
            externalMediaSourceRepository.updateSource(updatedSource)
            // Each of those games gets its best remaining media back, since the sync deactivated it.
            activeExternalMedia.forEach { media ->
                if (gameMediaDao.getActiveMedia(media.romId, media.platformId, mediaType) == null) {
                    gameMediaDao.getMediaByType(media.romId, media.platformId, mediaType).firstOrNull()?.let { gameMediaDao.activateMedia(it.id) }
                }
            }
            // After the per-game pass, each platform gets the DAO's own best-media reactivation
            // for the type, covering games the snapshot missed.
            affectedPlatformIds.forEach { platformId ->
                gameMediaDao.reactivateBestMediaForPlatform(platformId, mediaType)
            }
            // One event per affected platform; a root with no media rows yields no platforms and
            // therefore no events.
            affectedPlatformIds.forEach { platformId ->
                appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
            }
        }
    }

    /**
     * At most one scan job is kept per source id. A newer call cancels the older job, but cancel()
     * does not wait, so the two may overlap until the old one reaches a suspension point.
     */
    private fun startExternalScan(sourceId: String) {
        externalScanJobs[sourceId]?.cancel()
        val scanJob = viewModelScope.launch {
            // Runs on viewModelScope's dispatcher; the use case decides which thread does the
            // actual folder reading.
            syncExternalSourceAndEmit(sourceId)
        }
        // Stored after launch returns, so the entry always names the newest job for this id.
        externalScanJobs[sourceId] = scanJob
        // The handler also runs if the job has already finished by the time it is registered; the
        // identity check below keeps it from removing a replacement job.
        scanJob.invokeOnCompletion {
            // A cancelled older scan must not drop the entry of its replacement
            if (externalScanJobs[sourceId] === scanJob) {
                externalScanJobs.remove(sourceId)
            }
        }
    }

    /**
     * On success every platform in the sync result gets an update event. A failed Result is not
     * logged or reported, and nothing is emitted for it.
     */
    private suspend fun syncExternalSourceAndEmit(sourceId: String) {
        syncExternalMediaSourceUseCase.syncSource(sourceId)
            .onSuccess { syncResult ->
                syncResult.platformResults.forEach { result ->
                    appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(result.platformId))
                }
            }
    }

    /** Cancels the running root scan and drops the root with the media it imported. */
    private suspend fun cancelRunningScan(root: ExternalMediaSource) = cancelRootScan(this, root)

    /**
     * Removes the entry before joining, so the completion handler finds nothing to remove, and
     * then suspends until the job has finished. With no job for the id, this does nothing.
     */
    internal suspend fun cancelExternalScanJob(sourceId: String) {
        externalScanJobs.remove(sourceId)?.cancelAndJoin()
    }

    /**
     * An empty collection returns at once. Otherwise each platform is reactivated for five media
     * types, so two platforms cost ten DAO calls.
     */
    internal suspend fun restoreActiveMediaForPlatforms(platformIds: Collection<String>) {
        if (platformIds.isEmpty()) return
        val mediaTypes = listOf(
            MediaType.COVER,
            MediaType.SCREENSHOT,
            MediaType.FANART,
            MediaType.LOGO,
            MediaType.VIDEO
        )
        platformIds.forEach { platformId ->
            mediaTypes.forEach { mediaType ->
                gameMediaDao.reactivateBestMediaForPlatform(platformId, mediaType)
            }
        }
    }

    /**
     * Reads the full platform list and sends one update event per platform.
     */
    private suspend fun emitAllPlatformUpdates() {
        platformRepository.getAllPlatformsList().forEach { platform ->
            appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platform.id))
        }
    }

    // ========== SCREENSCRAPER CONFIGURATION ==========
    fun saveScreenScraperCredentials(username: String, password: String) {
        // Stored as given, with no validation; validateScreenScraperCredentials is a separate
        // call.
        scrapingSettingsRepository.setScreenScraperCredentials(username, password)
    }

    fun clearScreenScraperCredentials() {
        // Only the stored credentials are cleared; the UI state does not change.
        scrapingSettingsRepository.clearScreenScraperCredentials()
    }

    /**
     * Any exception is logged and turned into false, so the caller sees the same result for a
     * failed request as for credentials the provider rejects.
     */
    suspend fun validateScreenScraperCredentials(username: String, password: String): Boolean {
        return try {
            screenScraperProvider.validateCredentials(username, password)
        } catch (e: Exception) {
            Log.e("ScrapingViewModel", "ScreenScraper credential validation failed", e)
            false
        }
    }



    // === Steam Grid DB API Key Validation ===

    /**
     * Validate a Steam Grid DB API key through the provider.
     */
    suspend fun validateSteamGridDbApiKey(apiKey: String): Result<Unit> {
        // The provider's Result is passed through unchanged; unlike the ScreenScraper check,
        // nothing is caught here.
        return steamGridDbProvider.validateApiKey(apiKey)
    }

    /**
     * Start a scraping session for a single platform.
     */
    fun scrapeCollection(platformId: String, rescrapeAll: Boolean = false) {
        // The request is recorded before the manager is asked, so it is logged even if the manager
        // does not start a session.
        appDiagnostics.recordEvent(
            category = "scraping",
            message = "Scrape requested platformId=$platformId rescrapeAll=$rescrapeAll"
        )
        // A one-element platform list; progress then reaches the UI through the session state
        // collector set up in init.
        scrapingSessionManager.startScraping(
            ScrapingRequest(
                platformIds = listOf(platformId),
                rescrapeAll = rescrapeAll
            )
        )
    }

    /**
     * Start a scraping session for all real platforms (the "all_collection" entry is skipped).
     */
    fun scrapeAllPlatforms(platforms: List<PlatformWithDetails>, rescrapeAll: Boolean = false) {
        // all_collection is a virtual entry, not a real platform, so it is removed before
        // requesting. For example, [all_collection, a, b] becomes [a, b].
        val realPlatforms = platforms.filter { it.platform.id != "all_collection" }
        // An empty list, or one holding only all_collection, starts nothing and leaves a warning
        // plus a diagnostics event.
        if (realPlatforms.isEmpty()) {
            Log.w("ScrapingViewModel", "No platforms to scrape")
            appDiagnostics.recordEvent(
                category = "scraping",
                message = "Scrape all ignored reason=no_real_platforms"
            )
            return
        }

        appDiagnostics.recordEvent(
            category = "scraping",
            message = "Scrape all requested platforms=${realPlatforms.size} rescrapeAll=$rescrapeAll"
        )
        // One session covers all the platforms, in the order they were passed.
        scrapingSessionManager.startScraping(
            ScrapingRequest(
                platformIds = realPlatforms.map { it.platform.id },
                rescrapeAll = rescrapeAll
            )
        )
    }

    fun stopScraping() {
        // The manager's cancel is the call that ends the session; the UI follows whatever phase
        // the manager then emits.
        scrapingSessionManager.cancel()
        scrapingJob?.cancel()
        scrapingJob = null
    }

    fun resetScrapingState() {
        // The Idle branch of the mapper keeps scrapingProgress, so a shown summary or error stays
        // in uiState after the reset.
        scrapingSessionManager.resetToIdle()
    }

    // === Per-Platform Customization ===

    fun togglePlatformOverlay(platformId: String, enabled: Boolean) {
        // Only enabled carries a value; every other field is null or has its changed flag set to
        // false.
        viewModelScope.launch {
            overlayRepository.updatePlatformOverlay(
                platformId = platformId,
                overlayUri = null,
                overlayUriChanged = false,
                overlayMaskUri = null,
                overlayMaskUriChanged = false,
                enabled = enabled,
                scaleX = null,
                scaleY = null,
                offsetX = null,
                offsetY = null,
                maskRoundness = null,
                spinEnabled = null,
                spinOverlayEnabled = null,
                preserveAspectRatio = null,
                clearCoverAspectRatio = false
            )
        }
    }

    fun savePlatformOverlayConfig(
        platformId: String,
        overlayUri: String?,
        enabled: Boolean,
        scaleX: Float,
        scaleY: Float,
        offsetX: Float,
        offsetY: Float,
        maskRoundness: Float,
        spinEnabled: Boolean,
        spinOverlayEnabled: Boolean,
        preserveAspectRatio: Boolean
    ) {
        // overlayUriChanged is true, so the given overlayUri, null included, is sent as the new
        // value; the mask URI is passed with its flag false and aspect ratio clearing is off.
        viewModelScope.launch {
            overlayRepository.updatePlatformOverlay(
                platformId = platformId,
                overlayUri = overlayUri,
                overlayUriChanged = true,
                overlayMaskUri = null,
                overlayMaskUriChanged = false,
                enabled = enabled,
                scaleX = scaleX,
                scaleY = scaleY,
                offsetX = offsetX,
                offsetY = offsetY,
                maskRoundness = maskRoundness,
                spinEnabled = spinEnabled,
                spinOverlayEnabled = spinOverlayEnabled,
                preserveAspectRatio = preserveAspectRatio,
                clearCoverAspectRatio = false
            )
        }
    }

    // === Platform Background Image ===

    fun updatePlatformBackground(platformId: String, uriString: String) {
        // Gets the platform, copies the image through the manager under the platform's
        // internalName while passing the existing URI, and saves the returned URI. A missing
        // platform or a null save result leaves the row unchanged.
        viewModelScope.launch {
            try {
                val platform = platformRepository.getPlatformById(platformId) ?: run {
                    Log.w("ScrapingViewModel", "Cannot update background: platform not found with id=$platformId")
                    return@launch
                }
                val savedUri = platformImageManager.saveBackground(
                    platformName = platform.internalName,
                    sourceUri = Uri.parse(uriString),
                    existingBackgroundUri = platform.backgroundImageUri
                ) ?: return@launch
                val updated = platform.copy(backgroundImageUri = savedUri)
                platformRepository.updatePlatform(updated)
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to update platform background", e)
            }
        }
    }

    /**
     * A platform with no background returns at once. The file is deleted before the field is
     * cleared, so a failed delete leaves the field set, and the exception is logged.
     */
    fun removePlatformBackground(platformId: String) {
        viewModelScope.launch {
            try {
                val platform = platformRepository.getPlatformById(platformId) ?: run {
                    Log.w("ScrapingViewModel", "Cannot remove background: platform not found with id=$platformId")
                    return@launch
                }
                val existingUri = platform.backgroundImageUri ?: return@launch
                platformImageManager.deleteBackground(existingUri)
                val updated = platform.copy(backgroundImageUri = null)
                platformRepository.updatePlatform(updated)
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to remove platform background", e)
            }
        }
    }


    /**
     * Update the background image for the All Collection virtual platform.
     * First ensures the All Collection exists in the database, then saves the background locally.
     * @param uriString The URI string of the background image
     */
    fun updateAllCollectionBackground(uriString: String) {
        // getOrCreateAllCollection makes sure the row exists before an image is tied to it. The
        // fixed name all_collection stands in for an internalName.
        viewModelScope.launch {
            try {
                // Ensure All Collection exists in the database
                val allCollection = platformRepository.getOrCreateAllCollection()
                
                val contentUri = Uri.parse(uriString)
                val localUri = platformImageManager.saveBackground(
                    "all_collection", 
                    contentUri, 
                    allCollection.backgroundImageUri
                )
                
                // A null from the image manager leaves the stored background untouched; nothing is
                // logged in that case.
                if (localUri != null) {
                    // Update the All Collection with the new background URI
                    platformRepository.updateAllCollection(
                        backgroundUri = localUri,
                        clearBackground = false
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to update All Collection background", e)
            }
        }
    }
    
    /**
     * Remove the background image for the All Collection virtual platform
     */
    fun removeAllCollectionBackground() {
        // Acts only when a background is set: the file is deleted first, then the field is cleared
        // with clearBackground.
        viewModelScope.launch {
            try {
                val allCollection = platformRepository.getOrCreateAllCollection()
                allCollection.backgroundImageUri?.let { oldUri ->
                    platformImageManager.deleteBackground(oldUri)
                    platformRepository.updateAllCollection(
                        clearBackground = true
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to remove All Collection background", e)
            }
        }
    }
    
    /**
     * Update the logo image for a specific platform.
     * Replaces existing logo if one exists.
     * @param platformId The platform ID
     * @param uriString The URI string of the logo image
     */
    fun updatePlatformLogo(platformId: String, uriString: String) {
        // Same flow as updatePlatformBackground, but for logoUri and saveLogo; the existing logo
        // URI is passed in so the manager can replace it.
        viewModelScope.launch {
            try {
                // Get platform by ID to get the internal name
                val platform = platformRepository.getPlatformById(platformId)
                if (platform == null) {
                    android.util.Log.w("ScrapingViewModel", "Cannot update logo: platform not found with id=$platformId")
                    return@launch
                }
                
                val contentUri = Uri.parse(uriString)
                val newLogoUri = platformImageManager.saveLogo(
                    platform.internalName, 
                    contentUri, 
                    platform.logoUri
                )
                
                // A null result leaves the platform's logoUri as it was.
                if (newLogoUri != null) {
                    // Update the platform's logoUri
                    platformRepository.updatePlatform(
                        platform.copy(logoUri = newLogoUri)
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to update platform logo", e)
            }
        }
    }
    
    /**
     * Remove the logo image for a specific platform
     */
    fun removePlatformLogo(platformId: String) {
        // Returns with a warning when the platform is missing. With no logo set, nothing is
        // deleted or updated.
        viewModelScope.launch {
            try {
                // Get platform by ID
                val platform = platformRepository.getPlatformById(platformId)
                if (platform == null) {
                    android.util.Log.w("ScrapingViewModel", "Cannot remove logo: platform not found with id=$platformId")
                    return@launch
                }
                
                platform.logoUri?.let { oldUri ->
                    platformImageManager.deleteLogo(oldUri)
                    platformRepository.updatePlatform(
                        platform.copy(logoUri = null)
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to remove platform logo", e)
            }
        }
    }
    
    /**
     * Update the logo image for the All Collection virtual platform.
     * Replaces existing logo if one exists.
     * @param uriString The URI string of the logo image
     */
    fun updateAllCollectionLogo(uriString: String) {
        // Like updateAllCollectionBackground, but for the logo field, using clearLogo = false.
        viewModelScope.launch {
            try {
                // Ensure All Collection exists in the database
                val allCollection = platformRepository.getOrCreateAllCollection()
                
                val contentUri = Uri.parse(uriString)
                val newLogoUri = platformImageManager.saveLogo(
                    "all_collection", 
                    contentUri, 
                    allCollection.logoUri
                )
                
                if (newLogoUri != null) {
                    // Update the All Collection with the new logo URI
                    platformRepository.updateAllCollection(
                        logoUri = newLogoUri,
                        clearLogo = false
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to update All Collection logo", e)
            }
        }
    }


    /**
     * Removes the custom logo of the All Collection, if any.
     */
    fun removeAllCollectionLogo() {
        // Runs only when a logo is set: the file goes first, then the field is cleared.
        viewModelScope.launch {
            try {
                val allCollection = platformRepository.getOrCreateAllCollection()
                val currentLogoUri = allCollection.logoUri
                if (currentLogoUri != null) {
                    platformImageManager.deleteLogo(currentLogoUri)
                    platformRepository.updateAllCollection(
                        clearLogo = true
                    )
                }
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to remove All Collection logo", e)
            }
        }
    }

    /**
     * Updates a regular platform's icon (one field).
     */
    fun updatePlatformIcon(platformId: String, uriString: String) {
        // Mirrors the logo flow for iconUri; a missing platform or a null save result changes
        // nothing.
        viewModelScope.launch {
            try {
                val platform = platformRepository.getPlatformById(platformId)
                if (platform == null) {
                    Log.w("ScrapingViewModel", "Cannot update icon: platform not found with id=$platformId")
                    return@launch
                }
                val newIconUri = platformImageManager.saveIcon(platform.internalName, Uri.parse(uriString), platform.iconUri)
                if (newIconUri != null) {
                    platformRepository.updatePlatform(platform.copy(iconUri = newIconUri))
                }
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to update platform icon", e)
            }
        }
    }

    /**
     * Removes a regular platform's icon (one field).
     */
    fun removePlatformIcon(platformId: String) {
        // Unlike the logo and background removal, the platform row is rewritten with iconUri =
        // null even when no icon was set.
        viewModelScope.launch {
            try {
                val platform = platformRepository.getPlatformById(platformId)
                if (platform == null) {
                    Log.w("ScrapingViewModel", "Cannot remove icon: platform not found with id=$platformId")
                    return@launch
                }
                if (platform.iconUri != null) {
                    platformImageManager.deleteIcon(platform.iconUri)
                }
                platformRepository.updatePlatform(platform.copy(iconUri = null))
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to remove platform icon", e)
            }
        }
    }

    /**
     * Updates the All Collection icon (icon-only).
     */
    fun updateAllCollectionIcon(uriString: String) {
        // Uses the fixed all_collection name, as the background and logo versions do.
        viewModelScope.launch {
            try {
                val allCollection = platformRepository.getOrCreateAllCollection()
                val newIconUri = platformImageManager.saveIcon("all_collection", Uri.parse(uriString), allCollection.iconUri)
                if (newIconUri != null) {
                    platformRepository.updateAllCollection(
                        iconUri = newIconUri,
                        clearIcon = false
                    )
                }
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to update All Collection icon", e)
            }
        }
    }

    /**
     * Removes the All Collection icon (icon-only).
     */
    fun removeAllCollectionIcon() {
        // Deletes the file and clears the field only when an icon is set.
        viewModelScope.launch {
            try {
                val allCollection = platformRepository.getOrCreateAllCollection()
                if (allCollection.iconUri != null) {
                    platformImageManager.deleteIcon(allCollection.iconUri)
                    platformRepository.updateAllCollection(
                        clearIcon = true
                    )
                }
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to remove All Collection icon", e)
            }
        }
    }


    // ===== Global background/wallpaper management =====

    /**
     * Updates the global platform background.
     *
     * @param uriString The URI string of the image to set as global background
     */
    fun updateGlobalBackground(uriString: String) {
        // The saved path goes to app settings, not to any platform row. A null result is logged as
        // an error and leaves the setting unchanged.
        viewModelScope.launch {
            try {
                val uri = Uri.parse(uriString)
                val savedPath = platformImageManager.saveGlobalBackground(uri)
                if (savedPath != null) {
                    appSettingsRepository.setGlobalPlatformBackgroundUri(savedPath)
                    android.util.Log.d("ScrapingViewModel", "Updated global background to: $savedPath")
                } else {
                    android.util.Log.e("ScrapingViewModel", "Failed to save global background - saveGlobalBackground returned null")
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to update global background", e)
            }
        }
    }

    /**
     * Removes the global background and clears the setting.
     */
    fun removeGlobalBackground() {
        // The setting is cleared after the delete attempt whether or not a file existed; an
        // exception in the delete skips the clearing.
        viewModelScope.launch {
            try {
                platformImageManager.deleteGlobalBackground()
                appSettingsRepository.setGlobalPlatformBackgroundUri(null)
                android.util.Log.d("ScrapingViewModel", "Removed global background")
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to remove global background", e)
            }
        }
    }

    /**
     * Updates the custom wallpaper for a specific slot.
     *
     * @param uriString The URI string of the image to set as custom wallpaper
     * @param slot The wallpaper slot to update (default: [WallpaperSlot.Primary])
     */
    fun updateCustomWallpaper(uriString: String, slot: WallpaperSlot = WallpaperSlot.Primary) {
        // slotName only labels the log lines. For Secondary, the initialized flag is set before
        // the URI is stored.
        viewModelScope.launch {
            val slotName = slot.name.lowercase()
            try {
                val uri = Uri.parse(uriString)
                val savedPath = platformImageManager.saveCustomWallpaper(uri, slot)
                if (savedPath != null) {
                    when (slot) {
                        WallpaperSlot.Primary ->
                            appSettingsRepository.setCustomWallpaperUri(savedPath)
                        WallpaperSlot.Secondary -> {
                            appSettingsRepository.markSecondaryBackgroundInitialized()
                            appSettingsRepository.setSecondaryCustomWallpaperUri(savedPath)
                        }
                    }
                    android.util.Log.d(
                        "ScrapingViewModel",
                        "Updated $slotName custom wallpaper to: $savedPath"
                    )
                } else {
                    android.util.Log.e(
                        "ScrapingViewModel",
                        "Failed to save $slotName custom wallpaper - saveCustomWallpaper returned null"
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e(
                    "ScrapingViewModel",
                    "Failed to update $slotName custom wallpaper",
                    e
                )
            }
        }
    }

    /**
     * Removes the custom wallpaper of a specific slot and clears the setting.
     *
     * @param slot The wallpaper slot to remove (default: [WallpaperSlot.Primary])
     */
    fun removeCustomWallpaper(slot: WallpaperSlot = WallpaperSlot.Primary) {
        // The Secondary slot is also marked initialized on removal, so a cleared secondary
        // wallpaper still counts as set up.
        viewModelScope.launch {
            val slotName = slot.name.lowercase()
            try {
                platformImageManager.deleteCustomWallpaper(slot)
                when (slot) {
                    WallpaperSlot.Primary -> appSettingsRepository.setCustomWallpaperUri(null)
                    WallpaperSlot.Secondary -> {
                        appSettingsRepository.markSecondaryBackgroundInitialized()
                        appSettingsRepository.setSecondaryCustomWallpaperUri(null)
                    }
                }
                android.util.Log.d("ScrapingViewModel", "Removed $slotName custom wallpaper")
            } catch (e: Exception) {
                android.util.Log.e(
                    "ScrapingViewModel",
                    "Failed to remove $slotName custom wallpaper",
                    e
                )
            }
        }
    }

    // ===== Platform image auto-detection =====

    /**
     * Automatically detects and assigns background, logo and icon images
     * for the specified platform.
     *
     * It only assigns images if the platform doesn't already have them set.
     *
     * @param platform The platform to auto-detect images for
     * @return true if any images were assigned, false otherwise
     */
    suspend fun autoDetectPlatformImages(platform: Platform): Boolean {
        // A blank internalName stops detection before any lookup. Each of the background, logo and
        // icon is looked up only when its field is null and is written through its own one-field
        // update. For example, with a background already set and only a logo found, one update
        // runs and true is returned.
        val platformName = platform.internalName
        if (platformName.isBlank()) {
            android.util.Log.w(
                "ScrapingViewModel",
                "Cannot auto-detect images: platform '${platform.displayName}' has no internal name (id=${platform.id})"
            )
            return false
        }
        // Turns true as soon as any one of the three images is assigned.
        var assigned = false

        // Only auto-detect if image is not already set
        if (platform.backgroundImageUri == null) {
            val bgUri = platformImageManager.findBackgroundForPlatform(platformName)
            if (bgUri != null) {
                android.util.Log.d(
                    "ScrapingViewModel",
                    "Auto-detected background for ${platformName}: $bgUri"
                )
                // Writes only the background field by id instead of saving the whole Platform
                // copy, which this method holds unchanged.
                platformRepository.updatePlatformBackground(platform.id, bgUri)
                assigned = true
            }
        }

        if (platform.logoUri == null) {
            val logoUri = platformImageManager.findLogoForPlatform(platformName)
            if (logoUri != null) {
                android.util.Log.d(
                    "ScrapingViewModel",
                    "Auto-detected logo for ${platformName}: $logoUri"
                )
                platformRepository.updatePlatformLogo(platform.id, logoUri)
                assigned = true
            }
        }

        if (platform.iconUri == null) {
            val iconUri = platformImageManager.findIconForPlatform(platformName)
            if (iconUri != null) {
                android.util.Log.d(
                    "ScrapingViewModel",
                    "Auto-detected icon for ${platformName}: $iconUri"
                )
                platformRepository.updatePlatformIcon(platform.id, iconUri)
                assigned = true
            }
        }

        return assigned
    }


    /**
     * Runs image auto-detection for every platform and logs how many platforms got images.
     */
    fun autoDetectAllPlatformImages() {
        // first() takes one snapshot of the platform flow instead of following later changes.
        // Platforms are processed one after another, and an exception on any platform ends the
        // whole pass, which is then logged.
        viewModelScope.launch {
            try {
                val platforms = platformRepository.getAllPlatforms().first()
                var detectedCount = 0
                for (platform in platforms) {
                    val detected = autoDetectPlatformImages(platform)
                    if (detected) detectedCount++
                }
                if (detectedCount > 0) {
                    Log.d(TAG, "Auto-detected images for $detectedCount platforms")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to auto-detect platform images", e)
            }
        }
    }

    fun requestAssetsFolder() {
        Log.d(TAG, "Request assets folder - Not implemented in VM yet")
    }

    fun requestPlatformOverride(platformId: String) {
        Log.d(TAG, "Request platform override for $platformId - Not implemented in VM yet")
    }

    /**
     * The query gets the total ROM count and the count of ROMs lacking data the user currently has
     * enabled; the settings are read on every call.
     */
    suspend fun getPlatformScrapeInfo(platformId: String): PlatformScrapeInfo = withContext(Dispatchers.IO) {
        val total = romDao.countForPlatform(platformId)
        // Enabled media types are passed to the query as 1/0 flags
        val c = if (scrapingSettingsRepository.isScrapeCoverEnabled()) 1 else 0
        val s = if (scrapingSettingsRepository.isScrapeScreenshotsEnabled()) 1 else 0
        val f = if (scrapingSettingsRepository.isScrapeFanartEnabled()) 1 else 0
        val l = if (scrapingSettingsRepository.isScrapeLogosEnabled()) 1 else 0
        val v = if (scrapingSettingsRepository.isScrapeVideosEnabled()) 1 else 0
        val m = if (scrapingSettingsRepository.isScrapeMetadataEnabled()) 1 else 0
        // All six flags go into this query, so gamesMissingCovers holds more than missing covers
        // whenever other types or metadata are enabled.
        val withMissing = gameMediaDao.countRomsMissingAnyMediaTypeOrMetadata(platformId, c, s, f, l, v, m)
        PlatformScrapeInfo(
            platformId = platformId,
            totalGames = total,
            gamesMissingCovers = withMissing
        )
    }

    /**
     * Every entry passed in is summed. For example, platforms with 10 games and 4 missing plus 5
     * games and 0 missing give total 15 and missing 4, under platformId "all".
     */
    suspend fun getAllPlatformsScrapeInfo(platforms: List<PlatformWithDetails>): PlatformScrapeInfo =
        withContext(Dispatchers.IO) {
            var total = 0
            var withMissing = 0
            for (item in platforms) {
                // Each call re-enters the IO dispatcher and re-reads the six scrape settings; the
                // result is the same as calling it once per platform.
                val info = getPlatformScrapeInfo(item.platform.id)
                total += info.totalGames
                withMissing += info.gamesMissingCovers
            }
            PlatformScrapeInfo(
                platformId = "all",
                totalGames = total,
                gamesMissingCovers = withMissing
            )
        }

    /** Adapter collector that maps session states into [ScrapingUiState] and updates the UI state of [model]. */
    private class UiStateCollector(private val model: ScrapingViewModel) : FlowCollector<ScrapingSessionState> {
        /**
         * update re-runs the mapping if the value changed between read and write, so each mapping
         * starts from the value it replaces, unlike the plain assignment in init.
         */
        override suspend fun emit(value: ScrapingSessionState) {
            model._uiState.update { current -> model.mapSessionToUiState(value, current) }
        }
    }
}
