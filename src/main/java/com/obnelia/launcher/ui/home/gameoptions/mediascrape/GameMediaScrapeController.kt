package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import androidx.compose.ui.unit.IntSize

import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.ProviderImage
import com.obnelia.launcher.ui.home.mediascrape.ImageSizeMemo
import com.obnelia.launcher.ui.home.viewmodels.buildProviderSearchContext
import com.obnelia.launcher.ui.home.viewmodels.defaultMediaSearchQuery
import com.obnelia.launcher.ui.home.viewmodels.resolveMediaSearchQuery
import com.obnelia.launcher.ui.home.viewmodels.resolveProviderCustomNameForSearch
import com.obnelia.launcher.ui.home.viewmodels.shouldComputeRomCrc
import com.obnelia.launcher.ui.home.viewmodels.sortedByAspectRatioMatch

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the media-scrape picker state and behavior: an instance-scoped [StateFlow] of
 * [GameMediaScrapePickerState] plus the methods that drive it.
 *
 * It owns the picker session ([open]/[close]), the per-provider fan-out ([startFetch] →
 * [fetchFromProvider]), the per-row ordering, candidate downloads ([apply] → [Host.downloadAndPersist]),
 * and the interaction bits (search override, measured sizes).
 */
class GameMediaScrapeController(
    private val scope: CoroutineScope,
    private val providersMap: Map<String, CoverArtProvider>,
    private val getProviderOrder: () -> List<String>,
    private val isServiceEnabled: (String) -> Boolean,
    /** Resolves the cover aspect-ratio window for a platform id. */
    private val resolveCoverWindow: suspend (String) -> Float,
    /** Computes the ROM CRC32 from `(romId, platformId, romUri, fileSizeHint)`. */
    private val computeRomCrc32: suspend (String, String, String, Long?) -> String?,
    /** Fetches a provider's candidates for a game id and window type. */
    private val fetchCandidates: suspend (CoverArtProvider, String, MediaPickerType) -> List<GameMediaCandidate>,
    /** The download + persist port. */
    private val host: Host,
    /** Shared measured-size memo. */
    private val imageSizeMemo: ImageSizeMemo,
    /** Dispatcher for provider fetches and downloads. */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * Port for downloading the selected candidate into app storage and persisting its entity path.
     * Returns `true` on success.
     */
    interface Host {
        suspend fun downloadAndPersist(mediaType: MediaPickerType, url: String, providerName: String): Boolean
    }

    private val _pickerState = MutableStateFlow(GameMediaScrapePickerState())
    internal val pickerState: StateFlow<GameMediaScrapePickerState> = _pickerState.asStateFlow()

    /** The request captured at [open], reused by [submitSearchQuery] / [startFetch] retries. Cleared on [close]. */
    private var request: GameMediaScrapeRequest? = null

    /** In-flight fan-out: resolves the cover window and launches the per-provider fetches. Cancelled on close. */
    private var fanOutJob: Job? = null

    /** Per-provider fetch coroutines, keyed by providerId. */
    private val providerFetchJobs = mutableMapOf<String, Job>()

    /** Marks every provider still LOADING as ERROR once [OVERALL_TIMEOUT_MS] elapses. Cancelled on close. */
    private var overallTimeoutJob: Job? = null

    /** Per-provider loaded candidates, keyed by providerId — the source the ordered rows are derived from. */
    private val resultsByProvider = mutableMapOf<String, List<GameMediaCandidate>>()

    /** Active providers for the current session, in [getProviderOrder] precedence. */
    private var activeProviderOrder: List<String> = emptyList()

    /** In-flight apply/download job, tracked so [dismiss]/[close] can cancel a pending download. */
    private var downloadJob: Job? = null

    /** Bump to invalidate every in-flight fetch/apply of the current session (see [startFetch] / [apply]). */
    private var sessionToken: Int = 0

    /**
     * Open the picker for [editedType], seeded with the request's default title query, and start
     * the provider fan-out.
     */
    fun open(request: GameMediaScrapeRequest, editedType: MediaPickerType) {
        this.request = request
        val seedQuery = defaultMediaSearchQuery(request.customName, request.displayName)
        // Replaces the whole state, so rows, measured sizes, downloadedUrls and error flags from
        // an earlier session all return to their defaults. The 2/3 ratio stands in until
        // resolveCoverWindow reports the platform's window.
        _pickerState.value = GameMediaScrapePickerState(
            isOpen = true,
            editedType = editedType,
            romId = request.romId,
            platformId = request.platformId,
            coverAspectRatio = 2f / 3f,
            searchQuery = seedQuery,
            isSearchQueryCustom = false,
            isSearchEditorOpen = false,
        )
        // Must run after the state is replaced above, because startFetch reads editedType from the
        // current picker state.
        startFetch()
    }

    /** The search-override pill was tapped — reveal the inline editor. */
    fun openSearchEditor() {
        _pickerState.update { if (it.isOpen) it.copy(isSearchEditorOpen = true) else it }
    }

    /** Collapse the search-override editor back to the pill (a "done" with no query change). */
    fun dismissSearchEditor() {
        _pickerState.update { if (it.isOpen) it.copy(isSearchEditorOpen = false) else it }
    }

    /**
     * Apply [query] as the new title search, resolved against the default title, and re-query.
     * Collapses the editor and re-runs the full fan-out under the edited query. A no-op while no
     * session is open or while a download is in flight.
     */
    fun submitSearchQuery(query: String) {
        val snapshot = _pickerState.value
        // startFetch cancels the download job, so re-querying mid-download would drop a pending
        // apply.
        if (!snapshot.isOpen || snapshot.isDownloading) return
        val activeRequest = request ?: return
        val defaultQuery = defaultMediaSearchQuery(activeRequest.customName, activeRequest.displayName)
        val (newQuery, newIsCustom) = resolveMediaSearchQuery(query, defaultQuery)
        _pickerState.update {
            it.copy(
                searchQuery = newQuery,
                isSearchQueryCustom = newIsCustom,
                isSearchEditorOpen = false,
            )
        }
        // Runs after the update because fetchFromProvider reads searchQuery and
        // isSearchQueryCustom from the live state.
        startFetch()
    }

    /**
     * (Re)build the provider roster and kick off the per-provider fan-out for the current session.
     * Called on [open] and again after a search-query edit ([submitSearchQuery]).
     * Stops at the empty state when no provider is enabled.
     */
    private fun startFetch() {
        // Cancels the previous session's fan-out, timeout and download before the roster is
        // rebuilt, so old jobs cannot write into the new rows.
        cancelActiveSession()
        val request = request ?: return
        val editedType = _pickerState.value.editedType
        // Any fetch launched under an earlier token now fails its token check and discards its
        // result.
        val token = ++sessionToken
        resultsByProvider.clear()

        val roster = getProviderOrder().mapNotNull { providerId ->
            val provider = providersMap[providerId] ?: return@mapNotNull null
            if (!isServiceEnabled(providerId) || !provider.isConfigured()) return@mapNotNull null
            // Skip providers that don't supply the edited media type.
            if (!gameMediaScrapeSupportsMediaType(providerId, editedType)) return@mapNotNull null
            GameMediaProviderFetch(
                providerId = providerId,
                providerName = provider.providerName,
                status = GameMediaProviderStatus.LOADING,
            )
        }
        activeProviderOrder = roster.map { it.providerId }
        _pickerState.update {
            it.copy(
                providerFetches = roster,
                rows = emptyList(),
                isDownloading = false,
                downloadFailed = false,
                measuredSizes = emptyMap(),
            )
        }
        // Every roster entry is LOADING here, so this emits placeholder rows for each category a
        // provider could fill.
        recomputeRows()

        // No overall timeout is launched in this case, so an empty roster leaves no pending job.
        if (roster.isEmpty()) {
            // Nothing to fetch and no in-flight work — terminal empty state.
            return
        }

        // Provider fetches are launched on the outer scope, not as children of this job, so
        // cancelling fanOutJob alone does not stop them. That is why they are tracked in
        // providerFetchJobs.
        fanOutJob = scope.launch {
            // Resolve the cover window first so every provider orders against it.
            val coverWindow = resolveCoverWindow(request.platformId)
            // Re-checked after the suspending cover-window lookup: a close or re-query during it
            // must not launch fetches for a retired session.
            if (token != sessionToken) return@launch
            _pickerState.update { it.copy(coverAspectRatio = coverWindow) }
            roster.forEach { fetch ->
                val provider = providersMap[fetch.providerId] ?: return@forEach
                providerFetchJobs[fetch.providerId] = scope.launch {
                    fetchFromProvider(token, fetch.providerId, provider, request, coverWindow)
                }
            }
        }
        // Overall fan-out timeout: after OVERALL_TIMEOUT_MS, any provider still LOADING is
        // collapsed to ERROR (its retry row), regardless of whether its own fetch hung.
        overallTimeoutJob = scope.launch {
            delay(OVERALL_TIMEOUT_MS)
            if (token != sessionToken) return@launch
            _pickerState.update { s ->
                s.copy(
                    providerFetches = s.providerFetches.map { fetch ->
                        if (fetch.status == GameMediaProviderStatus.LOADING) {
                            // The provider's job is not cancelled here. If it later returns under
                            // the same token, setProviderStatus overwrites ERROR with LOADED.
                            fetch.copy(status = GameMediaProviderStatus.ERROR)
                        } else {
                            fetch
                        }
                    },
                )
            }
            recomputeRows()
        }
    }

    /**
     * Fetch candidates from a single provider for the current session and stash them. Bounded by a
     * per-provider [withTimeout]; a thrown exception flips the provider to
     * [GameMediaProviderStatus.ERROR] (the retry row). Late results are guarded by a [sessionToken]
     * check so they can't touch a closed session.
     */
    private suspend fun fetchFromProvider(
        token: Int,
        providerId: String,
        provider: CoverArtProvider,
        req: GameMediaScrapeRequest,
        targetAspectRatio: Float,
    ) {
        // Snapshot the window type and query mode before switching to the IO dispatcher.
        val editedType = _pickerState.value.editedType
        val isCustomQuery = _pickerState.value.isSearchQueryCustom
        // CancellationException extends IllegalStateException, so its catch must come before the
        // Exception catch or cancellations and timeouts would be reported as provider errors.
        try {
            val candidates = withContext(ioDispatcher) {
                // On timeout this throws TimeoutCancellationException, which the first catch
                // settles as ERROR.
                withTimeout(PROVIDER_TIMEOUT_MS) {
                    val romCrc = if (shouldComputeRomCrc(providerId, isCustomQuery, req.romCrc32)) {
                        computeRomCrc32(req.romId, req.platformId, req.romUri, req.romFileSize)
                    } else {
                        req.romCrc32
                    }
                    val providerContext = buildProviderSearchContext(
                        displayName = req.displayName,
                        customNameForSearch = resolveProviderCustomNameForSearch(
                            mediaSearchQuery = _pickerState.value.searchQuery,
                            isMediaSearchQueryCustom = isCustomQuery,
                            gameCustomName = req.customName,
                        ),
                        platformInternalName = req.platformInternalName,
                        romFilename = req.romFileName,
                        romFileSize = req.romFileSize,
                        romCrc32 = romCrc,
                        targetAspectRatio = targetAspectRatio,
                        forceNameSearchOnly = isCustomQuery,
                    )
                    // No matching game yields an empty list, which still marks the provider
                    // LOADED. With no candidates and no longer pending, it then contributes no row
                    // at all.
                    val game = provider.findGame(providerContext) ?: return@withTimeout emptyList()
                    fetchCandidates(provider, game.id, editedType)
                }
            }
            // Checked after the IO work returns, since the session may have been re-queried or
            // closed while it ran.
            if (token != sessionToken || !_pickerState.value.isOpen) return
            resultsByProvider[providerId] = candidates
            setProviderStatus(providerId, GameMediaProviderStatus.LOADED)
        } catch (e: TimeoutCancellationException) {
            // A per-provider timeout settles the retry row like a provider error.
            if (token != sessionToken || !_pickerState.value.isOpen) return
            setProviderStatus(providerId, GameMediaProviderStatus.ERROR)
        } catch (e: CancellationException) {
            // Propagate cancellation so structured-concurrency teardown still works.
            throw e
        } catch (e: Exception) {
            // A provider error settles the retry row.
            if (token != sessionToken || !_pickerState.value.isOpen) return
            setProviderStatus(providerId, GameMediaProviderStatus.ERROR)
        }
    }

    /** Set one provider's status and recompute the ordered rows so the row set reflects it. */
    private fun setProviderStatus(providerId: String, status: GameMediaProviderStatus) {
        _pickerState.update { s ->
            s.copy(
                providerFetches = s.providerFetches.map {
                    // Only the matching entry changes. An id missing from the current roster
                    // leaves the list as is.
                    if (it.providerId == providerId) it.copy(status = status) else it
                },
            )
        }
        recomputeRows()
    }

    /**
     * Rebuild [GameMediaScrapePickerState.rows] from the current per-provider results for the
     * window type. Providers still loading get placeholder rows.
     */
    private fun recomputeRows() {
        val snapshot = _pickerState.value
        val editedType = snapshot.editedType
        val ordered = orderGameMediaRows(
            candidatesByProvider = resultsByProvider,
            providerOrder = activeProviderOrder,
            windowType = editedType,
            coverAspectRatio = snapshot.coverAspectRatio,
            pendingProviders = snapshot.providerFetches
                .filter { it.status == GameMediaProviderStatus.LOADING }
                .associate { it.providerId to it.providerName },
        )
        // Seed measured sizes for any candidate already measured this process.
        _pickerState.update { it.copy(rows = ordered, measuredSizes = seedMeasuredSizes(ordered)) }
    }

    /**
     * Pre-populate the measured-size map from the shared [imageSizeMemo] for every candidate in
     * [rows], so a freshly recomputed row set keeps any dimensions already measured this process.
     */
    private fun seedMeasuredSizes(rows: List<GameMediaRow>): Map<String, IntSize> = buildMap {
        for (row in rows) {
            for (candidate in row.items) {
                imageSizeMemo.get(candidate.url)?.let { put(candidate.url, it) }
            }
        }
    }

    /**
     * Download [url] (a picked candidate of [mediaType]) and persist it onto the edited entity.
     * A successful cover/logo apply closes the picker; other media types stay open and record the
     * applied URL in [GameMediaScrapePickerState.downloadedUrls]. On failure surfaces the inline
     * error row. A no-op while no session is open or while a download is already in flight.
     */
    fun apply(url: String, mediaType: MediaPickerType) {
        val snapshot = _pickerState.value
        if (!snapshot.isOpen || snapshot.isDownloading) return
        // Captured before launching so that a close or new session during the download makes the
        // result below a no-op.
        val token = sessionToken
        // Attribute the download to the provider that hosted the picked candidate.
        val providerName = providerNameForUrl(url) ?: "User Selection"
        // isDownloading is only set once the new coroutine runs, so two quick calls can both pass
        // the guard above. Cancelling the earlier job keeps only the latest download alive.
        downloadJob?.cancel()
        downloadJob = scope.launch {
            _pickerState.update { it.copy(isDownloading = true, downloadFailed = false) }
            val persisted = try {
                withContext(ioDispatcher) {
                    // Any non-cancellation exception from the host counts as a failed persist.
                    host.downloadAndPersist(mediaType, url, providerName)
                }
            } catch (e: CancellationException) {
                // Propagate cancellation so structured-concurrency teardown still works.
                throw e
            } catch (e: Exception) {
                false
            }
            if (token != sessionToken) return@launch
            if (!persisted) {
                _pickerState.update { it.copy(isDownloading = false, downloadFailed = true) }
            } else {
                // close() cancels this very job, but it has no suspension points, so it runs to
                // completion and the coroutine then simply ends.
                if (mediaType == MediaPickerType.COVER || mediaType == MediaPickerType.LOGO) {
                    // A successful cover/logo apply closes the picker.
                    close()
                } else {
                    // Other media types stay open: clear the busy/error flags and record the
                    // applied URL.
                    _pickerState.update {
                        it.copy(
                            isDownloading = false,
                            downloadFailed = false,
                            downloadedUrls = it.downloadedUrls + url,
                        )
                    }
                }
            }
        }
    }

    /**
     * Store a tile's decoded pixel size in [imageSizeMemo] and, when it changed and the candidate is
     * in a row, in [GameMediaScrapePickerState.measuredSizes]. Equal re-reports leave the state as is.
     */
    fun onCandidateMeasured(url: String, width: Int, height: Int) {
        // Non-positive sizes are ignored, so a failed or empty decode never enters the memo or the
        // state.
        if (width <= 0 || height <= 0) return
        val size = IntSize(width, height)
        // Stored even when the URL is in no current row, so a later recomputeRows can seed it via
        // seedMeasuredSizes.
        imageSizeMemo.put(url, size)
        _pickerState.update { s ->
            if (s.measuredSizes[url] == size) return@update s
            // Only react if this candidate is actually in a row.
            val known = s.rows.any { row -> row.items.any { it.url == url } }
            if (!known) return@update s
            s.copy(measuredSizes = s.measuredSizes + (url to size))
        }
    }

    /** Resolve the provider name behind [url] from the current rows (for apply attribution). */
    private fun providerNameForUrl(url: String): String? =
        _pickerState.value.rows.asSequence()
            .flatMap { it.items.asSequence() }
            .firstOrNull { it.url == url }
            ?.providerName

    /** Dismiss the picker without applying — cancels in-flight work and resets the state. */
    fun dismiss() {
        cancelActiveSession()
        close()
    }

    /** Reset all picker state as the picker closes. Bumps [sessionToken] to retire any in-flight fetch. */
    private fun close() {
        // Bumped before cancelling so any coroutine that resumes afterwards already sees a stale
        // token.
        sessionToken++
        cancelActiveSession()
        resultsByProvider.clear()
        activeProviderOrder = emptyList()
        request = null
        _pickerState.value = GameMediaScrapePickerState()
    }

    /** Cancel the in-flight fan-out, timeout and download jobs without resetting the visible picker state. */
    private fun cancelActiveSession() {
        fanOutJob?.cancel()
        fanOutJob = null
        providerFetchJobs.values.toList().forEach { it.cancel() }
        providerFetchJobs.clear()
        overallTimeoutJob?.cancel()
        overallTimeoutJob = null
        downloadJob?.cancel()
        downloadJob = null
    }

    companion object {
        /** Cap on candidate cards per cover row. */
        private const val MAX_COVERS = 60

        /** Cap for screenshots / fanart / logos. */
        private const val MAX_OTHER = 40

        /** Cap for videos. */
        private const val MAX_VIDEOS = 10

        /** Per-provider fetch timeout (ms). */
        private const val PROVIDER_TIMEOUT_MS = 60_000L

        /**
         * Overall fan-out timeout (ms). Regardless of individual providers, no loading spinner
         * survives past this — any provider still LOADING is collapsed to ERROR (retry row).
         * A safety net beyond [PROVIDER_TIMEOUT_MS].
         */
        private const val OVERALL_TIMEOUT_MS = 90_000L

        /**
         * The when has no else branch, so a new MediaPickerType value must be given a cap here
         * before this compiles.
         */
        private fun capFor(windowType: MediaPickerType): Int = when (windowType) {
            MediaPickerType.COVER -> MAX_COVERS
            MediaPickerType.VIDEO -> MAX_VIDEOS
            MediaPickerType.SCREENSHOT, MediaPickerType.FANART, MediaPickerType.LOGO -> MAX_OTHER
        }

        /** The row categories a window shows and where they go. */
        internal data class WindowRowLayout(
            /** Categories emitted for each provider, in provider order. */
            val inline: List<GameMediaRowCategory>,
            /** Categories emitted after all inline rows, each across every provider. */
            val trailing: List<GameMediaRowCategory>,
        )

        /** Per-window row layout. */
        internal fun rowLayoutFor(windowType: MediaPickerType): WindowRowLayout = when (windowType) {
            MediaPickerType.COVER -> WindowRowLayout(
                inline = listOf(GameMediaRowCategory.PRIMARY),
                trailing = listOf(
                    GameMediaRowCategory.BOX_3D,
                    GameMediaRowCategory.PHYSICAL_MEDIA,
                    GameMediaRowCategory.MIX,
                ),
            )
            MediaPickerType.VIDEO, MediaPickerType.SCREENSHOT -> WindowRowLayout(
                inline = listOf(GameMediaRowCategory.PRIMARY),
                trailing = emptyList(),
            )
            // Fanart: Primary + Hero + Banner rows per provider; a row with nothing to show drops.
            MediaPickerType.FANART -> WindowRowLayout(
                inline = listOf(
                    GameMediaRowCategory.PRIMARY,
                    GameMediaRowCategory.HERO,
                    GameMediaRowCategory.BANNER,
                ),
                trailing = emptyList(),
            )
            MediaPickerType.LOGO -> WindowRowLayout(
                inline = listOf(GameMediaRowCategory.PRIMARY),
                trailing = listOf(GameMediaRowCategory.MIX),
            )
        }

        /**
         * Assemble the picker's row sequence from per-provider candidates: the window's inline
         * categories for each provider in [providerOrder], then each trailing category across all
         * providers.
         *
         * @param providerOrder active providerIds in precedence order.
         * @param windowType selects which [GameMediaRowCategory] rows this window surfaces.
         * @param coverAspectRatio the target ratio for [sortedByAspectRatioMatch] in the primary cover row.
         * @param pendingProviders still-loading providers (id → name) that get placeholder rows.
         */
        internal fun orderGameMediaRows(
            candidatesByProvider: Map<String, List<GameMediaCandidate>>,
            providerOrder: List<String>,
            windowType: MediaPickerType,
            coverAspectRatio: Float,
            pendingProviders: Map<String, String> = emptyMap(),
        ): List<GameMediaRow> {
            val layout = rowLayoutFor(windowType)
            val rows = mutableListOf<GameMediaRow>()
            // Inline rows are provider-major. For COVER with providers [A, B] the result is
            // A·PRIMARY, B·PRIMARY, then A·BOX_3D, B·BOX_3D, A·PHYSICAL_MEDIA, B·PHYSICAL_MEDIA,
            // A·MIX, B·MIX.
            providerOrder.forEach { providerId ->
                layout.inline.forEach { category ->
                    rowFor(
                        candidatesByProvider,
                        windowType,
                        coverAspectRatio,
                        pendingProviders,
                        providerId,
                        category,
                    )?.let(rows::add)
                }
            }
            // Trailing rows are category-major: each category lists every provider before the next
            // category starts.
            layout.trailing.forEach { category ->
                providerOrder.forEach { providerId ->
                    rowFor(
                        candidatesByProvider,
                        windowType,
                        coverAspectRatio,
                        pendingProviders,
                        providerId,
                        category,
                    )?.let(rows::add)
                }
            }
            return rows
        }

        /**
         * Build the single row a provider contributes for [category], or `null` when it has nothing
         * to show there.
         *
         * A provider with candidates for [category] contributes its real row. A provider still in
         * flight (its id is in [pendingProviders]) for a category it could fill gets a placeholder
         * row in that position. Otherwise no row is produced.
         */
        private fun rowFor(
            candidatesByProvider: Map<String, List<GameMediaCandidate>>,
            windowType: MediaPickerType,
            coverAspectRatio: Float,
            pendingProviders: Map<String, String>,
            providerId: String,
            category: GameMediaRowCategory,
        ): GameMediaRow? {
            // Providers with no stored results, whether still loading or errored, yield an empty
            // list here.
            val raw = candidatesByProvider[providerId].orEmpty()
                .filter { it.category == category }
            val items = orderRowItems(raw, windowType, category, coverAspectRatio)
            // Real candidates always win over a placeholder, even if the provider is still listed
            // as pending.
            if (items.isNotEmpty()) {
                return GameMediaRow(
                    category = category,
                    providerId = providerId,
                    providerName = items.first().providerName,
                    items = items,
                )
            }
            // Placeholder only for a category this provider could actually fill.
            val providerName = pendingProviders[providerId] ?: return null
            // Placeholders are limited to categories this provider supplies for the window, so a
            // still-loading provider never reserves a slot it cannot fill.
            if (category !in gameMediaRowCategoriesFor(providerId, windowType)) return null
            return GameMediaRow(
                category = category,
                providerId = providerId,
                providerName = providerName,
                items = emptyList(),
                isPending = true,
            )
        }

        /**
         * Turn one provider's already-category-scoped candidate list into the on-screen row order:
         * deduped by exact URL and capped by [capFor]. The primary cover row is sorted by aspect-ratio
         * match to [coverAspectRatio].
         *
         * - Empty [raw] → empty (the row is dropped).
         */
        private fun orderRowItems(
            raw: List<GameMediaCandidate>,
            windowType: MediaPickerType,
            category: GameMediaRowCategory,
            coverAspectRatio: Float,
        ): List<GameMediaCandidate> {
            if (raw.isEmpty()) return emptyList()
            // distinctBy keeps the first occurrence of each URL, so provider order decides which
            // duplicate survives.
            val deduped = raw.distinctBy { it.url }
            val cap = capFor(windowType)
            // Only the primary cover row is reordered by aspect-ratio match; other rows keep
            // candidate order.
            if (windowType == MediaPickerType.COVER && category == GameMediaRowCategory.PRIMARY) {
                // URLs are unique after dedup, so this lookup maps each projected image back to
                // exactly one full candidate.
                val byUrl = deduped.associateBy { it.url }
                val projected = deduped.map { ProviderImage(url = it.url, width = it.width, height = it.height) }
                // Images are projected to ProviderImage only for sorting. The cap is handed to
                // sortedByAspectRatioMatch rather than applied here.
                return projected.sortedByAspectRatioMatch(coverAspectRatio, cap).mapNotNull { byUrl[it.url] }
            }
            // For example, 55 distinct screenshots keep their first 40 in provider order.
            return deduped.take(cap)
        }
    }
}
