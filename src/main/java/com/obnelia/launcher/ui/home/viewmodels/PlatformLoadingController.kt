/*
 * Controls which game list the home screen shows and keeps nearby data warm. `loadRomsForPlatform`
 * is the main path: it serves a cached list at once, or debounces, shows a loading state, queries
 * count and tiles on IO, and publishes through `applyLoadedTiles`. Paging (`loadMoreGames`), full
 * loads (`loadAllGames`), neighbour and browser preloads, and rescans all write the same
 * `PlatformGamesCache` and `homeSessionStore`. UI writes go through `Callbacks`, and most are
 * skipped unless the platform is still current. Each job slot holds one job, which a newer request
 * cancels, and `_refreshingPlatformId` blocks paging while a rescan runs.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.withTimeoutOrNull
import android.content.Context
import android.os.SystemClock
import android.util.Log
import coil.ImageLoader
import coil.request.ImageRequest
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.BackfillRaLatestUnlocksUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.LoadPlatformRaProgressUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.PrefetchPlatformRaDataUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.SeedRecentRaUnlocksUseCase
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.browse.BrowseLoadProbe
import com.obnelia.launcher.ui.home.browse.ExternalIndexReason
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * With `RAPID_PLATFORM_SWITCH_WINDOW_MS`, requests under 400 ms apart count as rapid: a rapid
 * switch waits 150 ms before loading and preloads only the ±1 neighbours.
 */
private const val PLATFORM_SWITCH_DEBOUNCE_MS = 150L
private const val RAPID_PLATFORM_SWITCH_WINDOW_MS = 400L
private const val NANOS_PER_MS = 1_000_000L

private const val FIRST_SCREEN_OVERLAY_SEED_TIMEOUT_MS = 350L

/**
 * Pairs the tile id with its platform id so the focused game can be found again after a refresh
 * reorders or replaces the list.
 */
private fun GameTile.selectionKey() = GameSelectionKey(id, platformId)

/**
 * True only when strictly more than half the tiles lack a non-blank cover: 6 of 10 missing gives
 * 12 > 10 (true), 5 of 10 gives 10 > 10 (false), and an empty list is false.
 */
fun isMostlyMissingCovers(tiles: List<GameTile>): Boolean {
    if (tiles.isEmpty()) return false
    return tiles.count { it.coverArtUri.isNullOrBlank() } * 2 > tiles.size
}

/**
 * Decides whether a requeried list should replace the shown one while healing covers. Example with
 * 10 tiles shown, 3 with covers: a refresh of 10 with 4 covers leaves 6 missing (12 > 10), giving
 * APPLY_AND_CONTINUE. With 8 covers it gives APPLY_AND_STOP. With 3 or fewer covers it gives
 * RETRY.
 */
internal fun coverHealStep(
    previousTiles: List<GameTile>,
    refreshedTiles: List<GameTile>,
): CoverHealStep {
    // An empty requery is treated as not yet ready, so healing retries instead of blanking the
    // list.
    if (refreshedTiles.isEmpty()) return CoverHealStep.RETRY
    // A requery with fewer tiles than are already shown is never applied, because applying it
    // would drop loaded rows.
    if (previousTiles.size > refreshedTiles.size) return CoverHealStep.STOP

    // Only apply the refresh when it has more tiles with covers than before.
    val previousWithCovers = previousTiles.count { !it.coverArtUri.isNullOrBlank() }
    val refreshedWithCovers = refreshedTiles.count { !it.coverArtUri.isNullOrBlank() }
    if (refreshedWithCovers <= previousWithCovers) return CoverHealStep.RETRY

    // The refresh has gained covers; healing keeps going only while most covers are still missing.
    return if (isMostlyMissingCovers(refreshedTiles)) {
        CoverHealStep.APPLY_AND_CONTINUE
    } else {
        CoverHealStep.APPLY_AND_STOP
    }
}

/**
 * Lists the ids whose RA progress is refreshed: the platform, the three system collections and, if
 * given, the selected collection. Duplicates are not removed when one of the optional ids equals a
 * fixed one.
 */
fun raRefreshTargets(
    platformId: String,
    selectedCollectionId: String?,
): List<String> = buildList {
    add(platformId)
    add("all_collection")
    add("favorites_collection")
    add("recent_collection")
    selectedCollectionId?.let(::add)
}

/**
 * Example: 250 ms since the last switch gives depth 1 (±1 neighbours only). With no prior switch,
 * elapsed is `Long.MAX_VALUE`, giving depth 2.
 */
fun adjacentPreloadDepth(elapsedSinceLastSwitchRequestMs: Long): Int = when {
    elapsedSinceLastSwitchRequestMs < RAPID_PLATFORM_SWITCH_WINDOW_MS -> 1
    else -> 2
}

/**
 * Example: a switch 200 ms after the previous one waits 150 ms, while one after 500 ms or more, or
 * the first switch ever, loads at once.
 */
fun platformSwitchDebounceMs(elapsedSinceLastSwitchRequestMs: Long): Long = when {
    elapsedSinceLastSwitchRequestMs < RAPID_PLATFORM_SWITCH_WINDOW_MS -> PLATFORM_SWITCH_DEBOUNCE_MS
    else -> 0L
}

/**
 * Runs `seed` under a time limit and reports whether it finished. On timeout the seed is cancelled
 * and the result is false. Other exceptions from `seed` propagate.
 */
suspend fun seedOverlayPaintersBeforePublish(
    timeoutMs: Long,
    seed: suspend () -> Unit,
): Boolean {
    return withTimeoutOrNull(timeoutMs) {
        seed()
        true
    } ?: false
}

/**
 * Owns platform switch, prefetch, RA progress, cover healing, prewarm, and refresh flows.
 */
internal class PlatformLoadingController(
        private val scope: CoroutineScope,
        private val getHomeDataUseCase: GetHomeDataUseCase,
        internal val romRepository: RomRepository,
        internal val platformRepository: PlatformRepository,
        private val userCollectionRepository: UserCollectionRepository,
        private val appSettingsRepository: AppSettingsRepository,
        internal val scanRomsUseCase: ScanRomsUseCase,
        internal val syncAndroidGamesUseCase: SyncAndroidGamesUseCase,
        private val homeSessionStore: HomeSessionStore,
        private val imageLoader: ImageLoader,
        private val appContext: Context,
        private val loadPlatformRaProgress: LoadPlatformRaProgressUseCase,
        private val prefetchPlatformRaData: PrefetchPlatformRaDataUseCase,
        private val seedRecentRaUnlocks: SeedRecentRaUnlocksUseCase,
        private val backfillRaLatestUnlocks: BackfillRaLatestUnlocksUseCase,
        private val overlayPainterCache: OverlayPainterCache,
        internal val platformCache: PlatformGamesCache,
        private val callbacks: Callbacks,
) {

    /**
     * The controller reads and writes home UI state, focus and dual-screen state only through
     * these hooks. `updateHomeUiState` takes a transform, so checks such as "is this platform
     * still current" run against the state being replaced.
     */
    interface Callbacks {
        fun getHomeUiState(): HomeUiState
        fun updateHomeUiState(transform: (HomeUiState) -> HomeUiState)
        fun getActivePlatformId(): String?
        fun getUserCollectionIds(): Set<String>
        fun getActiveGameIndex(): Int
        fun setActiveGameIndexExternally(index: Int, reason: ExternalIndexReason)
        fun syncActiveGameSurfacesImmediately()
        fun clearActiveGameOnDualScreen()
        fun updateActiveGameInDualScreenManager()
        fun setDualScreenActivePlatformId(platformId: String?)
    }

    /**
     * Reads tiles straight from `platformCache`, and reads focus and user collection ids lazily
     * through the callbacks, so every refresh sees the values current at that moment.
     */
    val raProgressEngine =
            RaProgressEngine(
                    scope,
                    loadPlatformRaProgress,
                    prefetchPlatformRaData,
                    platformCache::getGames,
                    RaProgressUpdateAction(callbacks),
                    15,
                    seedRecentUnlocks = seedRecentRaUnlocks,
                    backfillLatestUnlocks = backfillRaLatestUnlocks,
                    focusedIndex = { callbacks.getActiveGameIndex() },
                    userCollectionIds = { callbacks.getUserCollectionIds() },
            )

    /**
     * Keeps only the RA enrichment work for `keepPlatformId`; a null id passes through to the
     * engine unchanged.
     */
    fun cancelRaEnrichmentJobsExcept(keepPlatformId: String?) {
        raProgressEngine.cancelEnrichmentExcept(keepPlatformId)
    }

    internal val platformGamesLoader =
            PlatformGamesLoader(
                    getHomeDataUseCase = getHomeDataUseCase,
                    romRepository = romRepository,
                    userCollectionRepository = userCollectionRepository,
                    appSettingsRepository = appSettingsRepository,
            )

    private val platformBrowserImagePreloader =
            PlatformBrowserImagePreloader(
                    appContext = appContext,
                    imageLoader = imageLoader,
                    appSettingsRepository = appSettingsRepository,
            )

    internal val coverPrefetch =
            CoverPrefetchCoordinator(
                    appContext = appContext,
                    imageLoader = imageLoader,
                    initialGameViewMode = appSettingsRepository.gameViewMode.value,
            )

    @Volatile private var navigablePlatformIds: List<String> = emptyList()
    /**
     * Per-platform guard so only one `loadMoreGames` page fetch runs per platform. It is set by
     * `putIfAbsent` and removed in that call's `finally`.
     */
    private val loadingMore =
            java.util.concurrent.ConcurrentHashMap<String, Boolean>()
    /**
     * Holds ids whose cached tiles must be dropped on the next `loadRomsForPlatform`. Because
     * `remove` returns true only once, a mark triggers one cache clear.
     */
    private val platformsWithPendingCoverUpdates =
            java.util.Collections.newSetFromMap(
                    java.util.concurrent.ConcurrentHashMap<String, Boolean>()
            )

    /**
     * Switch-load slot. `loadRomsForPlatform` and `refreshGamesPreservingPosition` cancel the
     * current job and replace it, so the latest request wins.
     */
    private var loadJob: Job? = null
    /**
     * Unlike `loadJob`, a new `loadAllGames` call does not replace a running job here. It returns
     * while this one is active, and only a platform switch or a position-preserving refresh
     * cancels it.
     */
    private var loadAllGamesJob: Job? = null
    private var preloadJob: Job? = null
    private var browserPreloadJob: Job? = null
    private var slideMediaWarmJob: Job? = null
    /**
     * Zero means no switch has been requested yet; `elapsedSinceLastSwitchRequestMs` maps that to
     * `Long.MAX_VALUE` so the first switch is never treated as rapid.
     */
    @Volatile private var lastSwitchRequestAtNanos: Long = 0L

    /**
     * One page of tiles. It is used for paging offsets, for the healer's first-page requery, for
     * the "already has a full first page" check in the browser preload, and for the chunk rounding
     * in `refreshGamesPreservingPosition`.
     */
    internal val PAGE_CHUNK_SIZE = 100
    internal val pageChunkSize: Int get() = PAGE_CHUNK_SIZE
    /**
     * Healed tiles are published through `applyLoadedTiles`, so they get the same overlay seeding,
     * cache write and current-platform check as a normal load. Null platform ids are passed to the
     * healer as empty strings.
     */
    private val coverArtHealer: CoverArtHealer =
            CoverArtHealer(
                    scope = scope,
                    cachedTilesFor = platformCache::getGames,
                    cachedCountFor = platformCache::getCount,
                    requeryTiles = { platformId ->
                        platformGamesLoader.getTiles(
                                context = platformContext(platformId),
                                limit = PAGE_CHUNK_SIZE,
                                offset = 0,
                        )
                    },
                    currentPlatformId = { callbacks.getHomeUiState().currentPlatformId.orEmpty() },
                    activePlatformId = { callbacks.getActivePlatformId().orEmpty() },
                    publishTiles = { platformId, tiles, totalCount ->
                        applyLoadedTiles(platformId, tiles, totalCount)
                    },
            )
    private val PRELOAD_DEBOUNCE_MS = 100L // Wait before preloading neighbouring platforms
    /**
     * Delay before a non-immediate browser preload. A newer call cancels the job during this wait,
     * so only the last request after the user settles fetches anything.
     */
    internal val BROWSER_PRELOAD_DELAY_MS = 400L

    /**
     * Count for whichever platform was loaded last, not necessarily the visible one.
     * `loadMoreGames` falls back to it when the cache has no count.
     */
    private val _totalGameCount = MutableStateFlow(0)
    val totalGameCount: StateFlow<Int> = _totalGameCount.asStateFlow()

    /**
     * Set while `refreshPlatformRoms` or `refreshAllPlatforms` works on a platform, and null
     * otherwise. `loadMoreGames` and `loadAllGames` return early for the platform it names.
     */
    private val _refreshingPlatformId = MutableStateFlow<String?>(null)
    val refreshingPlatformId: StateFlow<String?> = _refreshingPlatformId.asStateFlow()

    private val _isRefreshingAll = MutableStateFlow(false)
    val isRefreshingAll: StateFlow<Boolean> = _isRefreshingAll.asStateFlow()

    /**
     * Both the preload order and the browser image preloader take their platform list from here,
     * so they stay in sync.
     */
    fun setNavigablePlatforms(platforms: List<PlatformWithDetails>) {
        navigablePlatformIds = platforms.map { it.platform.id }
        platformBrowserImagePreloader.setPlatforms(platforms)
    }

    fun setCurrentGameViewMode(mode: GameViewMode) {
        coverPrefetch.setGameViewMode(mode)
    }

    /**
     * Reads the user collection ids at call time, so a context built before a collection change
     * can classify ids differently from one built after.
     */
    internal fun platformContext(platformId: String) =
            platformGamesLoader.context(
                    platformId = platformId,
                    userCollectionIds = callbacks.getUserCollectionIds(),
            )

    fun setTotalGameCount(count: Int) {
        _totalGameCount.value = count
    }

    fun markPendingCoverUpdate(platformId: String) {
        platformsWithPendingCoverUpdates += platformId
    }

    /**
     * Cancels the load, full-load, neighbour and browser preloads and cover healing. It leaves
     * `slideMediaWarmJob` and the RA engine's own work running.
     */
    fun cancelAllLoadJobs() {
        loadJob?.cancel()
        loadAllGamesJob?.cancel()
        preloadJob?.cancel()
        browserPreloadJob?.cancel()
        coverArtHealer.cancel()
    }

    fun cancelGamePrefetchJobs() {
        preloadJob?.cancel()
        browserPreloadJob?.cancel()
    }

    /**
     * Example: a previous request 420,000,000 ns ago gives 420 ms. Integer division drops the
     * remainder below one millisecond.
     */
    private fun elapsedSinceLastSwitchRequestMs(): Long {
        if (lastSwitchRequestAtNanos == 0L) return Long.MAX_VALUE
        return ((System.nanoTime() - lastSwitchRequestAtNanos) / 1_000_000L)
    }

    /**
     * Starts a switch to `platformId` and supersedes any earlier switch. A cached list is shown at
     * once with no debounce. Otherwise the call debounces, empties the list with a loading flag,
     * loads the full list on IO and publishes it. Both paths then fix the focused index and start
     * preloading the neighbours.
     */
    fun loadRomsForPlatform(platformId: String) {
        loadJob?.cancel()
        // Cancel any pending load-all job to prevent stomping on new platform data
        loadAllGamesJob?.cancel()
        callbacks.setDualScreenActivePlatformId(platformId)
        // Read before the timestamp is overwritten; otherwise the elapsed time would always be
        // about zero and every switch would look rapid.
        val priorSwitchElapsedMs = elapsedSinceLastSwitchRequestMs()
        lastSwitchRequestAtNanos = System.nanoTime()

        loadJob =
                scope.launch {
                    val entry = platformContext(platformId)
                    val isCollection =
                            SystemCollections.isSystemCollection(platformId) ||
                                    entry.kind ==
                                            PlatformGamesLoader.PlatformKind.UserCollection

                    // A pending cover update forces this switch to bypass the cache. Visual caches
                    // are cleared so stale art keys are rescheduled.
                    if (platformsWithPendingCoverUpdates.remove(platformId)) {
                        platformCache.clear(platformId)
                        invalidateVisualCaches()
                    }

                    val cachedGames = platformCache.getGames(platformId)
                    if (!cachedGames.isNullOrEmpty()) {
                        // Uses the cached total when present, else the cached list's size, and
                        // writes it back so later paging sees a count.
                        val count = platformCache.getCount(platformId) ?: cachedGames.size
                        _totalGameCount.value = count
                        // Ensure count is in cache
                        platformCache.updateCount(platformId, count)

                        // Refresh the cached entry with the same games
                        platformCache.updateGames(platformId, cachedGames)

                        val homeState = callbacks.getHomeUiState()
                        // When this platform is already on screen, the shown list and snapshot are
                        // left as they are, and only the focus, RA and prefetch steps below run.
                        if (homeState.currentPlatformId != platformId) {
                            callbacks.updateHomeUiState {
                                it.copy(
                                        games = cachedGames,
                                        currentPlatformId = platformId,
                                        isPlatformLoading = false,
                                        totalGameCount = count,
                                )
                            }
                            homeSessionStore.setGamesSnapshot(
                                    cachedGames,
                                    platformId,
                                    count
                            )
                        }

                        // Refresh active game match after switching based on the restored cache
                        val clampedIndex =
                                callbacks
                                        .getActiveGameIndex()
                                        .coerceIn(0, cachedGames.lastIndex)
                        // Keeps focus in range for the restored list: index 40 with 25 cached
                        // games becomes 24. `cachedGames` is non-empty here, so `lastIndex` is at
                        // least 0.
                        callbacks.setActiveGameIndexExternally(
                                clampedIndex,
                                ExternalIndexReason.PlatformLoad
                        )
                        callbacks.syncActiveGameSurfacesImmediately()
                        raProgressEngine.refreshForPlatform(platformId)

                        withContext(Dispatchers.IO) {
                            coverArtHealer.maybeSchedule(platformId, cachedGames)
                        }

                        coverArtHealer.maybeSchedule(platformId, cachedGames)

                        // Still prefetch adjacent platforms
                        preloadAdjacentPlatforms(platformId)
                        // The cache hit ends the job here, skipping the debounce and every
                        // database query.
                        return@launch
                    }

                    // Collapse rapid A->B->C switches into a single final load.
                    val switchDebounceMs = platformSwitchDebounceMs(priorSwitchElapsedMs)
                    // A newer switch cancels this job while it waits. Example: switch to B 200 ms
                    // after A waits 150 ms; if C is requested within that time, B never queries.
                    if (switchDebounceMs > 0L) {
                        delay(switchDebounceMs)
                    }

                    // Clear list and show loading state before the heavy work starts
                    callbacks.updateHomeUiState {
                        // Sets `currentPlatformId` before loading, so the "still current" check in
                        // `applyLoadedTiles` matches for this platform and fails if another switch
                        // happens meanwhile.
                        it.copy(
                                games = emptyList(),
                                currentPlatformId = platformId,
                                isPlatformLoading = true,
                                totalGameCount = 0,
                        )
                    }

                    try {
                        // Get total count first
                        val count =
                                withContext(Dispatchers.IO) {
                                    // The count comes first because it is the limit of the tile
                                    // query below, which fetches the whole list in one call rather
                                    // than a first page.
                                    platformGamesLoader.getTotalCount(entry)
                                }
                        _totalGameCount.value = count
                        platformCache.updateCount(platformId, count)

                        val roms =
                                withContext(Dispatchers.IO) {
                                    platformGamesLoader.getTiles(
                                            context = entry,
                                            limit = count,
                                            offset = 0
                                    )
                                }

                        // Log if nothing was loaded although the count is positive
                        if (roms.isEmpty() && count > 0) {
                            // A positive count with no rows means the two queries disagreed; the
                            // empty result is still published.
                            Log.e(
                                    "PlatformLoadingCtrl",
                                    "loadRomsForPlatform: BUG DETECTED - loaded 0 games but totalCount=$count for $platformId"
                            )
                        }

                        // Scheduled before publishing, from the freshly loaded tiles.
                        coverArtHealer.maybeSchedule(platformId, roms)

                        applyLoadedTiles(platformId, roms, count)

                        if (roms.isNotEmpty()) {
                            // Only the upper bound is clamped, so focus keeps its position unless
                            // the new list is shorter than it.
                            callbacks.setActiveGameIndexExternally(
                                    callbacks.getActiveGameIndex().coerceAtMost(roms.lastIndex),
                                    ExternalIndexReason.PlatformLoad
                            )
                            callbacks.syncActiveGameSurfacesImmediately()
                        } else {
                            // An empty platform has no focused game, so the dual screen is cleared
                            // and the index reset to 0.
                            callbacks.clearActiveGameOnDualScreen()
                            callbacks.setActiveGameIndexExternally(
                                    0,
                                    ExternalIndexReason.PlatformLoad
                            )
                        }

                        // Also prefetch adjacent platforms in background
                        preloadAdjacentPlatforms(platformId)
                    } catch (e: Exception) {
                        // Cancellation is rethrown so a load superseded by a newer switch does not
                        // run the error path and blank the newer platform's list.
                        if (e is CancellationException) throw e
                        Log.e("PlatformLoadingCtrl", "Error loading ROMs for platform $platformId", e)
                        // The list is blanked and the spinner cleared only if this platform is
                        // still shown; a failure on a platform the user left changes nothing.
                        callbacks.updateHomeUiState {
                            if (it.currentPlatformId == platformId) {
                                it.copy(games = emptyList(), isPlatformLoading = false)
                            } else {
                                it
                            }
                        }
                    }
                }
    }

    /**
     * Shared publish step for switch loads and cover healing. It seeds first-screen overlays,
     * caches the tiles, publishes them only if `platformId` is still current, then prefetches
     * images and refreshes RA progress.
     */
    internal suspend fun applyLoadedTiles(
            platformId: String,
            tiles: List<GameTile>,
            totalCount: Int,
    ) {
        // Publishing waits at most 350 ms for overlay seeding. The boolean result is ignored, so
        // the tiles are published whether seeding finished or timed out.
        seedOverlayPaintersBeforePublish(350L) {
            coverPrefetch.seedFirstScreenOverlayPainters(
                gameTiles = tiles,
                cache = overlayPainterCache,
            )
        }

        // Cache the result before the UI state is published.
        platformCache.updateGames(platformId, tiles)

        // The currentPlatformId check runs inside the state update to avoid races
        callbacks.updateHomeUiState { current ->
            if (current.currentPlatformId == platformId) {
                // The session snapshot is written only in the branch where the platform is
                // current, so it always matches what the UI publishes.
                homeSessionStore.setGamesSnapshot(
                    games = tiles,
                    platformId = platformId,
                    totalCount = totalCount,
                )
                current.copy(
                    games = tiles,
                    isPlatformLoading = false,
                    totalGameCount = totalCount,
                )
            } else {
                Log.w("PlatformLoadingCtrl", "applyLoadedTiles: $platformId no longer current, UI not updated")
                current
            }
        }

        // Image prefetch and the RA refresh run even when the UI update was skipped, warming the
        // cache for a later visit.
        coverPrefetch.prefetchOverlays(tiles)
        coverPrefetch.prefetchCovers(tiles)
        coverPrefetch.prefetchBlurVariants(tiles)
        raProgressEngine.refreshForPlatform(platformId)
    }

    fun refreshRaProgressForActiveSurfaces(
            platformId: String,
            selectedCollectionId: String?,
    ) {
        raProgressEngine.refreshForActiveSurfaces(
            platformId = platformId,
            selectedCollectionId = selectedCollectionId
        )
    }

    /** Stage tiles in the platform cache and refresh RA progress for the platform. */
    fun stageTilesForRaProgress(platformId: String, tiles: List<GameTile>) {
        // An empty list clears the cache entry instead of storing an empty one. RA progress is
        // still refreshed so stale values for the platform are reset.
        if (tiles.isEmpty()) {
            platformCache.clear(platformId)
            raProgressEngine.refreshForPlatform(platformId)
            return
        }
        platformCache.updateGames(platformId, tiles)
        // The staged list is recorded as complete by setting its count to its own size.
        platformCache.updateCount(platformId, tiles.size)
        raProgressEngine.refreshForPlatform(platformId)
    }

    /**
     * Appends one page after the tiles already held. It is skipped for a platform under refresh,
     * for the RecentlyPlayed kind, and while another page for the same platform is loading.
     */
    fun loadMoreGames(platformId: String) {
        // Skip pagination while this platform is being refreshed.
        if (_refreshingPlatformId.value == platformId) return

        val entry = platformContext(platformId)
        when (entry.kind) {
            PlatformGamesLoader.PlatformKind.RecentlyPlayed -> return
            else -> Unit
        }

        // Only the first caller gets null from `putIfAbsent`; concurrent calls for the same
        // platform return here.
        if (loadingMore.putIfAbsent(platformId, true) != null) return

        scope.launch {
            try {
                // Paging continues from the cached list, or from the shown list when nothing is
                // cached.
                val currentGames = platformCache.getGames(platformId)
                        ?: callbacks.getHomeUiState().games
                val offset = currentGames.size
                val totalCount = platformCache.getCount(platformId) ?: _totalGameCount.value

                // Example with 100 tiles held and a total of 250: the offset is 100 and 100 more
                // are fetched. Once 250 are held, or the total is 0, nothing is fetched.
                if (totalCount == 0 || offset >= totalCount) return@launch

                val pageLoadStartedAtMs = SystemClock.uptimeMillis()
                val newGames =
                        withContext(Dispatchers.IO) {
                            platformGamesLoader.getTiles(
                                    context = entry,
                                    limit = PAGE_CHUNK_SIZE,
                                    offset = offset,
                            )
                        }
                val pageLoadDurationMs = SystemClock.uptimeMillis() - pageLoadStartedAtMs
                BrowseLoadProbe.onPageLoad(
                        offset = offset,
                        received = newGames.size,
                        durationMs = pageLoadDurationMs,
                )

                if (newGames.isNotEmpty()) {
                    // `distinctBy` keeps the first copy of each id, so rows repeated across the
                    // page boundary are dropped. The combined list can therefore hold fewer than
                    // offset plus page size.
                    val combinedGames = (currentGames + newGames).distinctBy { it.id }

                    // The cache, snapshot and UI are updated together only while the platform is
                    // current; a page that arrives after the user has moved on is discarded.
                    callbacks.updateHomeUiState { current ->
                        if (current.currentPlatformId == platformId) {
                            platformCache.updateGames(platformId, combinedGames)
                            platformCache.updateCount(platformId, totalCount)
                            homeSessionStore.setGamesSnapshot(
                                games = combinedGames,
                                platformId = platformId,
                                totalCount = totalCount,
                            )
                            current.copy(
                                games = combinedGames,
                                isPlatformLoading = false,
                                totalGameCount = totalCount,
                            )
                        } else {
                            current
                        }
                    }
                    raProgressEngine.refreshForPlatform(platformId)
                }
            } catch (e: Exception) {
                Log.e("PlatformLoadingCtrl", "Failed to load more games", e)
            } finally {
                // Always clears the guard, so an empty page, a failure or a cancellation still
                // lets the next scroll request a page.
                loadingMore.remove(platformId)
            }
        }
    }

    /**
     * Brings the list up to the full total. It takes the count from the cache or the loader, seeds
     * from `LoadAllGamesPlanner`, fetches the remainder after the seeded tiles, and trims any
     * excess.
     */
    private suspend fun ensureAllGamesLoaded(platformId: String) {
        val entry = platformContext(platformId)
        val currentState = callbacks.getHomeUiState()
        val totalCount =
                platformCache.getCount(platformId)
                        ?: withContext(Dispatchers.IO) { platformGamesLoader.getTotalCount(entry) }
        _totalGameCount.value = totalCount
        platformCache.updateCount(platformId, totalCount)

        val currentGames = LoadAllGamesPlanner.seedGamesForFullLoad(
                requestedPlatformId = platformId,
                cachedGames = platformCache.getGames(platformId),
                currentState = currentState,
        ).toMutableList()

        val remainingCount = LoadAllGamesPlanner.remainderFetchLimit(totalCount, currentGames.size)

        // A null remainder from the planner means nothing needs fetching. RecentlyPlayed is never
        // extended.
        if (remainingCount != null && entry.kind != PlatformGamesLoader.PlatformKind.RecentlyPlayed) {
            val moreGames =
                    withContext(Dispatchers.IO) {
                        platformGamesLoader.getTiles(
                                context = entry,
                                limit = remainingCount,
                                offset = currentGames.size,
                        )
                    }
            currentGames.addAll(moreGames)
        }

        // Example: 230 tiles held against a total of 220 keeps the first 220.
        if (currentGames.size > totalCount) {
            val trimmed = currentGames.take(totalCount).toMutableList()
            currentGames.clear()
            currentGames.addAll(trimmed)
        }

        // The cache and snapshot take the full list even if the user has left the platform; only
        // the UI write is guarded.
        platformCache.updateGames(platformId, currentGames)
        homeSessionStore.setGamesSnapshot(
            games = currentGames,
            platformId = platformId,
            totalCount = totalCount,
        )
        callbacks.updateHomeUiState { state ->
            if (state.currentPlatformId == platformId) {
                state.copy(
                        games = currentGames,
                        isPlatformLoading = false,
                        totalGameCount = totalCount,
                )
            } else {
                state
            }
        }
        raProgressEngine.refreshForPlatform(platformId)
    }

    /**
     * Loads a platform's whole list, used by alphabet scrolling. It returns while a previous full
     * load is active instead of replacing it, and the planner decides whether a full load is
     * needed at all.
     */
    fun loadAllGames(platformId: String) {
        if (loadAllGamesJob?.isActive == true) return

        loadAllGamesJob =
                scope.launch {
                    if (_refreshingPlatformId.value == platformId) return@launch

                    val currentState = callbacks.getHomeUiState()
                    val cachedGames = platformCache.getGames(platformId)
                    val cachedCount = platformCache.getCount(platformId)

                    if (!LoadAllGamesPlanner.shouldLoadAllGames(
                                    requestedPlatformId = platformId,
                                    currentState = currentState,
                                    cachedGames = cachedGames,
                                    cachedTotalCount = cachedCount,
                            )
                    )
                            return@launch

                    // Shows the spinner only for the current platform. `ensureAllGamesLoaded`
                    // clears it on success.
                    callbacks.updateHomeUiState { state ->
                        if (state.currentPlatformId == platformId) {
                            state.copy(isPlatformLoading = true)
                        } else {
                            state
                        }
                    }

                    try {
                        ensureAllGamesLoaded(platformId)
                    } catch (e: Exception) {
                        // On cancellation the spinner is left to the request that superseded this
                        // one. On other failures it is cleared for the current platform.
                        if (e is CancellationException) throw e
                        Log.e("PlatformLoadingCtrl", "Failed to load all games for alphabet scroll", e)
                        callbacks.updateHomeUiState { state ->
                            if (state.currentPlatformId == platformId) {
                                state.copy(isPlatformLoading = false)
                            } else {
                                state
                            }
                        }
                    }
                }
    }

    /**
     * Preload ROM data for adjacent platforms in the background: ±1 platform, plus ±2 when the
     * preload depth allows it and enough platforms exist.
     */
    fun preloadAdjacentPlatforms(currentPlatformId: String) {
        // Only the newest preload runs; an older one is cancelled, including while in its debounce
        // delay.
        preloadJob?.cancel()
        val switchElapsedMs = elapsedSinceLastSwitchRequestMs()
        // Depth is taken from the switch timing at call time, before the debounce, so a burst of
        // switches limits the preload to ±1.
        val preloadDepth = adjacentPreloadDepth(switchElapsedMs)

        preloadJob =
                scope.launch(Dispatchers.IO) {
                    try {
                        delay(PRELOAD_DEBOUNCE_MS)

                        // One volatile read, so the whole pass works on a single list even if
                        // `setNavigablePlatforms` runs meanwhile.
                        val knownPlatformIds = navigablePlatformIds
                        val platformList =
                                if (knownPlatformIds.isEmpty()) {
                                    platformRepository.getAllPlatformsList().map { it.id }
                                } else {
                                    knownPlatformIds
                                }
                        if (platformList.isEmpty()) return@launch
                        val currentIndex = platformList.indexOf(currentPlatformId)

                        // A platform missing from the list gets no neighbour preload.
                        if (currentIndex == -1) return@launch

                        // Neighbours wrap around the ends: in 5 platforms, index 0 has previous 4
                        // and next 1. With one platform both neighbours are that platform itself.
                        val prevIndex = (currentIndex - 1 + platformList.size) % platformList.size
                        val nextIndex = (currentIndex + 1) % platformList.size
                        val neighbourIndices = listOf(prevIndex, nextIndex)

                        for (platformIndex in neighbourIndices) {
                            val platformId = platformList.getOrNull(platformIndex) ?: continue
                            // `"collections_platform"` is never preloaded.
                            if (platformId == "collections_platform") continue

                            // For a cached neighbour no query is made; its covers are re-warmed
                            // and the pass waits for them.
                            if (platformCache.containsGames(platformId)) {
                                // Already cached: only re-warm the cover images
                                try {
                                    val cachedGames = platformCache.getGames(platformId) ?: continue
                                    coverPrefetch.awaitPrefetchCovers(cachedGames)
                                } catch (e: Exception) {
                                    if (e is CancellationException) throw e
                                    Log.w("PlatformLoadingCtrl", "preloadAdjacentPlatforms: Failed to re-warm platform $platformId", e)
                                }
                                continue
                            }

                            try {
                                val entry = platformContext(platformId)
                                // The count is stored before the tiles, and only the first 50
                                // tiles are fetched. `loadRomsForPlatform` later serves these 50
                                // from the cache on a switch.
                                val count = platformGamesLoader.getTotalCount(entry)
                                platformCache.updateCount(platformId, count)

                                val roms =
                                        platformGamesLoader.getTiles(
                                                context = entry,
                                                limit = 50,
                                                offset = 0,
                                        )

                                // Does not cache an empty result when the count is positive, so a
                                // switch to that platform runs a full load instead of showing an
                                // empty cached list.
                                if (roms.isEmpty() && count > 0) {
                                    Log.e(
                                            "PlatformLoadingCtrl",
                                            "preloadAdjacentPlatforms: BUG - loaded 0 games but count=$count for $platformId, NOT caching"
                                    )
                                    continue
                                }

                                // For the ±1 neighbours the pass waits for overlays and then
                                // covers before moving on; blur variants are only started.
                                platformCache.updateGames(platformId, roms)
                                raProgressEngine.refreshForPlatform(platformId)
                                coverPrefetch.awaitPrefetchOverlays(roms)
                                coverPrefetch.awaitPrefetchCovers(roms)
                                coverPrefetch.prefetchBlurVariants(roms)
                            } catch (e: Exception) {
                                if (e is CancellationException) throw e
                                Log.w("PlatformLoadingCtrl", "preloadAdjacentPlatforms: Failed to preload platform $platformId", e)
                            }
                        }

                        // Runs only with more than four platforms and depth 2. Example with 5
                        // platforms and index 0: ±1 gives 4 and 1, ±2 gives 3 and 2. With 4
                        // platforms both ±2 indices would be the same platform.
                        if (platformList.size > 4 && preloadDepth > 1) {
                            val prevPrevIndex = (prevIndex - 1 + platformList.size) % platformList.size
                            val nextNextIndex = (nextIndex + 1) % platformList.size
                            for (platformIndex in listOf(prevPrevIndex, nextNextIndex)) {
                                // Skip indices already handled by the ±1 pass
                                if (platformIndex in neighbourIndices) continue
                                val platformId = platformList.getOrNull(platformIndex) ?: continue
                                if (platformId == "collections_platform") continue
                                // Cached ±2 platforms are skipped without re-warming, unlike the
                                // ±1 pass.
                                if (platformCache.containsGames(platformId)) continue

                                try {
                                    val entry = platformContext(platformId)
                                    val count = platformGamesLoader.getTotalCount(entry)
                                    platformCache.updateCount(platformId, count)

                                    val roms =
                                            platformGamesLoader.getTiles(
                                                    context = entry,
                                                    limit = 50,
                                                    offset = 0,
                                            )
                                    if (roms.isEmpty() && count > 0) continue

                                    platformCache.updateGames(platformId, roms)
                                    raProgressEngine.refreshForPlatform(platformId)
                                    // The ±2 pass starts image prefetch without waiting and passes
                                    // 10 as the covers call's second argument.
                                    coverPrefetch.prefetchOverlays(roms)
                                    coverPrefetch.prefetchCovers(roms, 10)
                                } catch (e: Exception) {
                                    if (e is CancellationException) throw e
                                    Log.w("PlatformLoadingCtrl", "preloadAdjacentPlatforms: Failed to preload extended platform $platformId", e)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Catches failures of the platform list lookup; per-platform failures are
                        // caught inside the loops.
                        if (e is CancellationException) throw e
                        Log.w("PlatformLoadingCtrl", "Preload job failed", e)
                    }
                }
    }

    /**
     * Fills the first page for a platform the browser is pointing at. Any earlier preload is
     * cancelled first, so a null id only cancels.
     */
    fun preloadPlatformForBrowser(platformId: String?, immediate: Boolean = false) {
        browserPreloadJob?.cancel()
        platformId ?: return

        // A platform already holding a full first page needs no preload.
        if ((platformCache.getGames(platformId)?.size ?: 0) >= PAGE_CHUNK_SIZE) {
            return
        }

        browserPreloadJob =
                scope.launch(Dispatchers.IO) {
                    try {
                        if (!immediate) {
                            delay(BROWSER_PRELOAD_DELAY_MS)
                        }

                        // Rechecked after the delay, since a switch or paging may have filled the
                        // cache meanwhile.
                        if ((platformCache.getGames(platformId)?.size ?: 0) >= PAGE_CHUNK_SIZE) {
                            return@launch
                        }

                        // Uses the cached count, else the repository's visible-game count. Zero or
                        // less means there is nothing to fetch.
                        val totalCount =
                                platformCache.getCount(platformId)
                                        ?: platformRepository.countVisibleGamesForPlatform(platformId)
                        if (totalCount <= 0) return@launch

                        val games =
                                platformGamesLoader.getTiles(
                                        context = platformContext(platformId),
                                        limit = PAGE_CHUNK_SIZE,
                                        offset = 0,
                                )

                        // The fetched page is kept only if the platform is still the shown or the
                        // active one; otherwise it is dropped without touching the cache.
                        if (platformId != 
                                        callbacks.getHomeUiState().currentPlatformId &&
                                        platformId != callbacks.getActivePlatformId()
                        ) {
                            return@launch
                        }

                        platformCache.updateCount(platformId, totalCount)
                        platformCache.updateGames(platformId, games)
                        coverPrefetch.prefetchOverlays(games)
                        coverPrefetch.prefetchCovers(games)
                        coverPrefetch.prefetchBlurVariants(games)
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        Log.d("PlatformLoadingCtrl", "Browser platform preload skipped for $platformId: ${e.message}")
                    }
                }
    }

    /**
     * Nulls the slot as well, so no reference to the finished or cancelled job remains.
     */
    fun cancelBrowserPreload() {
        browserPreloadJob?.cancel()
        browserPreloadJob = null
    }

    fun reprefetchPlatformBrowserImages() {
        platformBrowserImagePreloader.reprefetch()
    }

    /**
     * Enqueues slide images for the browser's center platform after 100 ms unless `immediate`. A
     * newer call cancels a pending one, so scrolling through platforms only warms where it stops.
     */
    fun warmBrowserSlideMedia(
        centerPlatformId: String?,
        previewGames: Map<String, List<GameTile>>,
        lastPlayedGames: Map<String, GameTile?>,
        immediate: Boolean = false,
    ) {
        slideMediaWarmJob?.cancel()
        centerPlatformId ?: return
        slideMediaWarmJob =
            scope.launch(Dispatchers.IO) {
                if (!immediate) delay(100)
                // The ordered set removes duplicate URLs and keeps the preview games' order, each
                // using its screenshot or else its cover.
                val media = linkedSetOf<String>()
                previewGames[centerPlatformId]
                    ?.mapNotNullTo(media) { game ->
                        // The screenshot, when present, wins over the cover.
                        game.screenshotUri ?: game.coverArtUri
                    }
                // The last-played game's cover goes after the previews, so it is cut first when
                // the 8-image limit applies.
                lastPlayedGames[centerPlatformId]
                    ?.coverArtUri?.let { media += it }
                // At most 8 unique URLs, each requested at 1280×720 with the URL as memory cache
                // key. `enqueue` only starts the requests, so the job ends without waiting for
                // them.
                media.take(8).forEach { url ->
                    imageLoader.enqueue(ImageRequest.Builder(appContext).data(url).size(1280, 720).memoryCacheKey(url).build())
                }
            }
    }

    /** Clear derived visual caches without invalidating ROM metadata. */
    fun invalidateVisualCaches() {
        getHomeDataUseCase.clearVisualCache()
        coverPrefetch.clearScheduledKeys()
        platformBrowserImagePreloader.clearDedup()
    }

    /** Clear every ROM-derived cache owned by the controller. */
    fun invalidateAllCaches() {
        platformCache.clearAll()
        raProgressEngine.clearAll()
        invalidateVisualCaches()
    }

    /**
     * Drops both the tile cache and RA progress for one id; the cover prefetch and visual caches
     * are untouched.
     */
    private fun invalidatePlatformEntry(platformId: String) {
        platformCache.clear(platformId)
        raProgressEngine.clear(platformId)
    }

    /** Invalidate the target ROM cache and the "All Games" cache. */
    fun invalidatePlatformAndAllGames(platformId: String) {
        invalidatePlatformEntry(platformId)
        invalidatePlatformEntry("all_collection")
    }

    /** Invalidate the caches of the system collections. */
    fun invalidateSystemCollections() {
        invalidatePlatformEntry("all_collection")
        invalidatePlatformEntry("favorites_collection")
        invalidatePlatformEntry("recent_collection")
    }

    /** Invalidate all ROM-derived caches and reload the visible platform. */
    fun invalidateAllGamesCache() {
        invalidateAllCaches()
        // Only the active platform is reloaded; the others reload from the loader on their next
        // switch because their caches are now empty.
        val platformId = callbacks.getActivePlatformId()
        if (platformId != null) {
            loadRomsForPlatform(platformId)
        }
    }

    /** Invalidate one platform cache and reconcile its visible ROM-backed state. */
    fun invalidatePlatformGamesCache(platformId: String) {
        invalidatePlatformAndAllGames(platformId)
        val activePlatform = callbacks.getActivePlatformId()
        if (activePlatform == platformId) {
            loadRomsForPlatform(platformId)
        } else if (activePlatform == "all_collection") {
            loadRomsForPlatform("all_collection")
        }
    }

    /**
     * Rescans one platform. Native Android platforms are synced; others are scanned, with art
     * resolved afterwards. The active list is then reloaded if affected. `_refreshingPlatformId`
     * names the platform throughout, and paging and full loads skip it.
     */
    fun refreshPlatformRoms(platformId: String, onComplete: (() -> Unit)? = null) {
        scope.launch {
            _refreshingPlatformId.value = platformId
            try {
                invalidateVisualCaches()
                // Caches are cleared before the scan so any load started during it queries the
                // database instead of reusing old tiles.
                invalidatePlatformAndAllGames(platformId)

                val platform =
                        withContext(Dispatchers.IO) {
                            platformRepository.getPlatformById(platformId)
                        }

                if (platform?.isNativeAndroid == true) {
                    withContext(Dispatchers.IO) {
                        syncAndroidGamesUseCase(platformId)
                    }
                } else {
                    withContext(Dispatchers.IO) {
                                runCatching {
                                    // A scan failure is returned as a failed `Result` and only
                                    // logged; the reload below still runs.
                                    scanRomsForPlatform(scanRomsUseCase, platformId).getOrThrow()
                                }
                            }
                            .onFailure { error ->
                                Log.e("PlatformLoadingCtrl", "Failed to refresh ROMs", error)
                            }
                            .onSuccess {
                                // Art resolution runs as a child of this refresh coroutine and is
                                // not awaited, so the `finally` block, including `onComplete`,
                                // runs before it ends.
                                launch(Dispatchers.IO) {
                                    try {
                                        scanRomsUseCase.resolveArtForPlatform(platformId)
                                    } catch (error: Exception) {
                                        if (error is CancellationException) throw error
                                        Log.e(
                                                "PlatformLoadingCtrl",
                                                "Post-scan art resolve failed for $platformId",
                                                error
                                        )
                                    }
                                }
                            }
                }

                // Reloads the platform if it is the active one, or `"all_collection"` if that is
                // shown, since both caches were cleared above.
                if (callbacks.getActivePlatformId() == platformId) {
                    loadRomsForPlatform(platformId)
                }
                if (callbacks.getActivePlatformId() == "all_collection") {
                    loadRomsForPlatform("all_collection")
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Log.e("PlatformLoadingCtrl", "Error during refreshPlatformRoms for $platformId", error)
            } finally {
                // Clears the refreshing flag and calls `onComplete` on success, failure and
                // cancellation alike.
                _refreshingPlatformId.value = null
                onComplete?.invoke()
            }
        }
    }

    /**
     * Rescans every platform except `"all_collection"`, one after another. `_refreshingPlatformId`
     * follows each platform in turn. All successfully scanned platforms then have their art
     * resolved in one background child job, and the active platform is reloaded.
     */
    fun refreshAllPlatforms(onComplete: (() -> Unit)? = null) {
        scope.launch {
            try {
                _isRefreshingAll.value = true
                // Every cache is cleared up front, so any list shown during the sweep is reloaded
                // from the database.
                invalidateAllCaches()

                val platforms =
                        withContext(Dispatchers.IO) { platformRepository.getAllPlatformsList() }

                val platformsNeedingArtResolve = mutableListOf<String>()
                platforms.forEach { platform ->
                    if (platform.id == "all_collection") return@forEach
                    _refreshingPlatformId.value = platform.id
                    if (platform.isNativeAndroid) {
                        withContext(Dispatchers.IO) {
                            syncAndroidGamesUseCase(platform.id)
                        }
                    } else {
                        val result =
                                withContext(Dispatchers.IO) {
                                    runCatching {
                                        scanRomsForPlatform(scanRomsUseCase, platform.id).getOrThrow()
                                    }
                                }
                        // A failed scan is logged and its platform is left out of art resolution;
                        // the sweep continues with the next platform.
                        if (result.isFailure) {
                            Log.e(
                                    "PlatformLoadingCtrl",
                                    "Failed to refresh ROMs for ${platform.displayName}",
                                    result.exceptionOrNull()
                            )
                        } else {
                            platformsNeedingArtResolve += platform.id
                        }
                    }
                }

                if (platformsNeedingArtResolve.isNotEmpty()) {
                    // Art is resolved one platform at a time in a child job that is not awaited.
                    // One platform's failure is logged and the rest continue.
                    launch(Dispatchers.IO) {
                        for (pid in platformsNeedingArtResolve) {
                            try {
                                scanRomsUseCase.resolveArtForPlatform(pid)
                            } catch (error: Exception) {
                                if (error is CancellationException) throw error
                                Log.e(
                                        "PlatformLoadingCtrl",
                                        "Post-scan art resolve failed for $pid",
                                        error
                                )
                            }
                        }
                    }
                }

                callbacks.getActivePlatformId()?.let { loadRomsForPlatform(it) }
                // Called inside `try`, so `onComplete` runs only when the sweep finishes without
                // an exception; the `finally` resets both flags either way.
                onComplete?.invoke()
            } finally {
                _refreshingPlatformId.value = null
                _isRefreshingAll.value = false
            }
        }
    }

    /**
     * Reloads a platform's list in place, for example after its contents change, and keeps focus
     * on the same game where possible. It supersedes switch and full loads through the shared job
     * slots.
     */
    fun refreshGamesPreservingPosition(platformId: String) {
        loadJob?.cancel()
        loadAllGamesJob?.cancel()

        loadJob =
                scope.launch {
                    val currentState = callbacks.getHomeUiState()
                    val oldPos = callbacks.getActiveGameIndex()
                    val oldGames = currentState.games
                    // The focused game's key is captured before the reload, so focus can follow
                    // the game if its position changes.
                    val oldKey = oldGames.getOrNull(oldPos)?.selectionKey()
                    val entry = platformContext(platformId)
                    // Rounds the fetch up to whole pages covering at least one page past focus and
                    // at least what was loaded. Example: focus 250 with 300 loaded gives max(350,
                    // 300) = 350, which becomes 4 pages, or 400.
                    val chunksNeeded =
                            ((PAGE_CHUNK_SIZE + oldPos).coerceAtLeast(oldGames.size) +
                                    PAGE_CHUNK_SIZE - 1) / PAGE_CHUNK_SIZE
                    try {
                        val fetchLimit = chunksNeeded * PAGE_CHUNK_SIZE

                        val freshTotal =
                                withContext(Dispatchers.IO) {
                                    platformGamesLoader.getTotalCount(entry)
                                }
                        _totalGameCount.value = freshTotal
                        platformCache.updateCount(platformId, freshTotal)

                        // Example: 400 requested with a fresh total of 320 fetches 320.
                        val actualFetchLimit = fetchLimit.coerceAtMost(freshTotal)

                        val freshGames =
                                withContext(Dispatchers.IO) {
                                    platformGamesLoader.getTiles(
                                            context = entry,
                                            limit = actualFetchLimit,
                                            offset = 0,
                                    )
                                }

                        platformCache.updateGames(platformId, freshGames)
                        // The `"all_collection"` cache is dropped so its list is requeried next
                        // time, unless the refreshed entry is itself the All kind.
                        if (entry.kind != PlatformGamesLoader.PlatformKind.All) {
                            platformCache.clear("all_collection")
                        }

                        // Unlike `applyLoadedTiles`, this write is unconditional and also sets
                        // `currentPlatformId`, so the refreshed platform becomes the shown one.
                        callbacks.updateHomeUiState {
                            it.copy(
                                    games = freshGames,
                                    currentPlatformId = platformId,
                                    isPlatformLoading = false,
                                    totalGameCount = freshTotal,
                            )
                        }
                        homeSessionStore.setGamesSnapshot(
                            games = freshGames,
                            platformId = platformId,
                            totalCount = freshTotal,
                        )

                        coverPrefetch.prefetchOverlays(freshGames)
                        coverPrefetch.prefetchCovers(freshGames)
                        coverPrefetch.prefetchBlurVariants(freshGames)

                        // Focus is re-resolved only if the user has not moved it during the
                        // refresh; otherwise their new position stands and only the dual screen is
                        // updated.
                        if (callbacks.getActiveGameIndex() == oldPos) {
                            val newPos =
                                    resolveRefreshedActiveGameIndex(
                                            oldPos,
                                            oldKey,
                                            freshGames
                                    )
                            val newKey = freshGames.getOrNull(newPos)?.selectionKey()

                            // A new position or a different game under the old position is pushed
                            // as a list mutation; if neither changed, only the dual-screen manager
                            // is updated.
                            if (newPos != oldPos || newKey != oldKey) {
                                callbacks.setActiveGameIndexExternally(
                                        newPos,
                                        ExternalIndexReason.ListMutation
                                )
                            } else {
                                callbacks.updateActiveGameInDualScreenManager()
                            }
                        } else {
                            callbacks.updateActiveGameInDualScreenManager()
                        }
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        Log.e("PlatformLoadingCtrl", "Failed to refresh games preserving position", e)
                    }
                }
    }
}
