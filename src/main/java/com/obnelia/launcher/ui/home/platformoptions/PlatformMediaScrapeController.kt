package com.obnelia.launcher.ui.home.platformoptions

import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.data.scraping.provider.PlatformMediaCategory
import com.obnelia.launcher.data.scraping.provider.PlatformMediaFetchResult
import com.obnelia.launcher.data.scraping.provider.PlatformMediaProvider
import com.obnelia.launcher.data.scraping.provider.PlatformMediaResult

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
 * Owns the platform media picker: opens the sheet, fetches media from each configured
 * platform-level [PlatformMediaProvider] in parallel, re-buckets results by the edited
 * slot's preferred order, tracks apply-download + persist state, and enforces a
 * session-scoped overall timeout.
 *
 * A plain, Activity-free class with an injectable dispatcher, a constructor-taken
 * persist [Host], and a session token so stale async completions can never apply in a
 * later session. The slot (BACKGROUND / LOGO / ICON) is fixed at open time.
 */
class PlatformMediaScrapeController(
    private val scope: CoroutineScope,
    private val providersMap: Map<String, CoverArtProvider>,
    private val getProviderOrder: () -> List<String>,
    private val isServiceEnabled: (String) -> Boolean,
    private val downloadMedia: (String) -> Result<MediaDownloadClient.DownloadedMedia>,
    private val host: Host,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /** Host callback for publishing the chosen media into the library. */
    interface Host {
        /** Persists [bytes] (with [mimeType], may be null) into the library for [mediaType]. */
        suspend fun persistBytes(bytes: ByteArray, mimeType: String?, mediaType: PlatformMediaType)
    }

    companion object {
        /** Per-provider fetch timeout. */
        private const val PROVIDER_TIMEOUT_MS = 60_000L

        /** Session-scoped overall timeout across all in-flight providers. */
        private const val OVERALL_TIMEOUT_MS = 90_000L

        /**
         * This is the fallback order appended after the slot's preferred categories.
         */
        private val DEFAULT_CATEGORY_ORDER: List<PlatformMediaCategory> = listOf(
            PlatformMediaCategory.BACKGROUND,
            PlatformMediaCategory.FANART,
            PlatformMediaCategory.CONSOLE_ART,
            PlatformMediaCategory.BANNER,
            PlatformMediaCategory.LOGO,
            PlatformMediaCategory.ICON,
            PlatformMediaCategory.BOXART,
            PlatformMediaCategory.OTHER,
        )

        private fun preferredCategories(editedSlot: PlatformMediaType): List<PlatformMediaCategory> =
            when (editedSlot) {
                PlatformMediaType.BACKGROUND -> listOf(
                    PlatformMediaCategory.BACKGROUND,
                    PlatformMediaCategory.FANART,
                )
                PlatformMediaType.LOGO -> listOf(
                    PlatformMediaCategory.LOGO,
                    PlatformMediaCategory.ICON,
                )
                PlatformMediaType.ICON -> listOf(
                    PlatformMediaCategory.ICON,
                    PlatformMediaCategory.LOGO,
                )
            }

        /**
         * The categories the picker may show for [editedSlot]. CONSOLE_ART is eligible
         * for every slot; BANNER only for BACKGROUND.
         */
        internal fun allowedPlatformMediaCategories(
            editedSlot: PlatformMediaType,
        ): Set<PlatformMediaCategory> = when (editedSlot) {
            PlatformMediaType.BACKGROUND -> setOf(
                PlatformMediaCategory.BACKGROUND,
                PlatformMediaCategory.FANART,
                PlatformMediaCategory.CONSOLE_ART,
                PlatformMediaCategory.BANNER,
            )
            PlatformMediaType.LOGO, PlatformMediaType.ICON -> setOf(
                PlatformMediaCategory.LOGO,
                PlatformMediaCategory.ICON,
                PlatformMediaCategory.CONSOLE_ART,
            )
        }

        /**
         * Flattens per-provider results into preferred-category sections for the edited
         * slot (provider order preserved within a category; duplicate URLs and empty
         * categories dropped). Pure so callers/tests can exercise it without coroutines.
         */
        internal fun orderPlatformMediaSections(
            resultsByProvider: Map<String, List<PlatformMediaResult>>,
            providerOrder: List<String>,
            editedSlot: PlatformMediaType,
        ): List<PlatformMediaSection> {
            // A result whose category isn't allowed for the edited slot is dropped before it is
            // bucketed.
            val allowedCategories = allowedPlatformMediaCategories(editedSlot)
            val byCategory = linkedMapOf<PlatformMediaCategory, MutableList<PlatformMediaResult>>()
            // Only ids in providerOrder are read, so results stored under any other id are
            // ignored. Within a category, entries keep provider order.
            for (providerId in providerOrder) {
                for (result in resultsByProvider[providerId].orEmpty()) {
                    // A category outside the edited slot's allowed set never reaches a
                    // section that can be applied to that slot.
                    if (result.category !in allowedCategories) continue
                    byCategory.getOrPut(result.category) { mutableListOf() }.add(result)
                }
            }
            // This gives the preferred categories first, then the defaults, deduplicated. For
            // LOGO: LOGO, ICON, BACKGROUND, FANART, CONSOLE_ART, BANNER, BOXART, OTHER. Filtered
            // by the allowed set, the sections come out as LOGO, ICON, CONSOLE_ART.
            val orderedCategories = (preferredCategories(editedSlot) + DEFAULT_CATEGORY_ORDER)
                .distinct()
            // Categories are taken in the preferred order here. They are not taken in the order
            // they were first seen in byCategory, which is the order providers returned them.
            return orderedCategories.mapNotNull { category ->
                val entries = byCategory[category]
                    ?.distinctBy { it.url }
                    .orEmpty()
                // The distinctBy above keeps the first occurrence of a URL, i.e. the one from the
                // earliest provider. A category left empty yields no section.
                if (entries.isEmpty()) null else PlatformMediaSection(category, entries)
            }
        }
    }

    private val _pickerState = MutableStateFlow(PlatformMediaPickerState())
    val pickerState: StateFlow<PlatformMediaPickerState> = _pickerState.asStateFlow()

    /** Session token: bumped on open/close so stale async completions can't apply. */
    private var sessionToken: Int = 0

    private var downloadJob: Job? = null
    private var overallTimeoutJob: Job? = null
    private val providerFetchJobs = mutableMapOf<String, Job>()

    /** Per-provider results for the open session, in provider order. */
    private val resultsByProvider = mutableMapOf<String, List<PlatformMediaResult>>()
    private var activeProviderOrder: List<String> = emptyList()

    /**
     * Opens the picker for one platform, editing [mediaType]. Fetches from every
     * enabled, configured [PlatformMediaProvider] that supports the platform, concurrently.
     */
    fun openMediaScrape(
        platformInternalName: String,
        platformDisplayName: String,
        mediaType: PlatformMediaType,
    ) {
        cancelActiveSession()

        // This runs after cancelActiveSession(), so completions from the previous session see a
        // different token and are ignored.
        val token = ++sessionToken
        resultsByProvider.clear()

        // Providers are kept in getProviderOrder() order. An id missing from providersMap,
        // disabled, unconfigured, not a PlatformMediaProvider or not supporting this platform is
        // skipped.
        val active = getProviderOrder().mapNotNull { providerId ->
            val provider = providersMap[providerId] ?: return@mapNotNull null
            if (!isServiceEnabled(providerId)) return@mapNotNull null
            if (!provider.isConfigured()) return@mapNotNull null
            if (provider !is PlatformMediaProvider) return@mapNotNull null
            if (!provider.supportsPlatformMedia(platformInternalName)) return@mapNotNull null
            PlatformMediaProviderFetch(
                providerId = providerId,
                providerName = provider.providerName,
                status = PlatformMediaProviderStatus.LOADING,
            )
        }
        // This is fixed at open time and drives section ordering for the whole session.
        activeProviderOrder = active.map { it.providerId }

        _pickerState.value = PlatformMediaPickerState(
            isOpen = true,
            platformInternalName = platformInternalName,
            editedSlot = mediaType,
            providerFetches = active,
            sections = emptyList(),
            isDownloading = false,
            downloadFailed = false,
        )

        // With no eligible provider the picker stays open with an empty fetch list, and no timeout
        // job is started.
        if (active.isEmpty()) {
            return
        }

        for (fetch in active) {
            // active only holds PlatformMediaProvider entries, so this cast matches the filter
            // above.
            val provider = providersMap[fetch.providerId] as? PlatformMediaProvider ?: continue
            providerFetchJobs[fetch.providerId] = scope.launch {
                fetchFromProvider(
                    token = token,
                    providerId = fetch.providerId,
                    provider = provider,
                    platformInternalName = platformInternalName,
                    platformDisplayName = platformDisplayName,
                )
            }
        }

        // This job only flips entries still LOADING to ERROR. It does not cancel the fetch jobs or
        // discard results already gathered.
        overallTimeoutJob = scope.launch {
            delay(OVERALL_TIMEOUT_MS)
            if (token != sessionToken) return@launch
            _pickerState.update { state ->
                state.copy(
                    providerFetches = state.providerFetches.map {
                        if (it.status == PlatformMediaProviderStatus.LOADING) {
                            it.copy(status = PlatformMediaProviderStatus.ERROR)
                        } else it
                    },
                )
            }
        }
    }

    private suspend fun fetchFromProvider(
        token: Int,
        providerId: String,
        provider: PlatformMediaProvider,
        platformInternalName: String,
        platformDisplayName: String,
    ) {
        val result = try {
            withContext(ioDispatcher) {
                withTimeout(PROVIDER_TIMEOUT_MS) {
                    provider.getPlatformMedia(platformInternalName, platformDisplayName)
                }
            }
        } catch (e: TimeoutCancellationException) {
            PlatformMediaFetchResult.Error(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            PlatformMediaFetchResult.Error(e)
        }
        // Both checks are needed after the suspension. close() bumps sessionToken, so a result
        // from an earlier or closed session is dropped here and never touches the state or results
        // of the current one.
        if (token != sessionToken || !_pickerState.value.isOpen) return

        when (result) {
            is PlatformMediaFetchResult.Success -> {
                resultsByProvider[providerId] = result.media
                setProviderStatus(providerId, PlatformMediaProviderStatus.LOADED)
                recomputeSections()
            }
            // Unsupported is not a failure. The provider is removed from both the results and the
            // fetch list, so it shows neither as ERROR nor as a section.
            PlatformMediaFetchResult.Unsupported -> {
                // Not a failure: drop the source from the fetch list entirely.
                resultsByProvider.remove(providerId)
                _pickerState.update { state ->
                    state.copy(providerFetches = state.providerFetches.filterNot {
                        it.providerId == providerId
                    })
                }
                recomputeSections()
            }
            is PlatformMediaFetchResult.Error -> {
                // On error, resultsByProvider is left untouched and no sections are recomputed.
                setProviderStatus(providerId, PlatformMediaProviderStatus.ERROR)
            }
        }
    }

    private fun setProviderStatus(providerId: String, status: PlatformMediaProviderStatus) {
        _pickerState.update { state ->
            state.copy(
                providerFetches = state.providerFetches.map { fetch ->
                    if (fetch.providerId == providerId) fetch.copy(status = status) else fetch
                },
            )
        }
    }

    private fun recomputeSections() {
        val sections = orderPlatformMediaSections(
            resultsByProvider = resultsByProvider,
            providerOrder = activeProviderOrder,
            editedSlot = _pickerState.value.editedSlot,
        )
        _pickerState.update { it.copy(sections = sections) }
    }

    /**
     * Apply-download flow: downloads the chosen artwork, then persists it into the
     * library for the edited slot via [host]. Nothing writes before download success.
     * Owns the downloading state; the picker closes on success ([downloadFailed] is
     * set on failure).
     */
    fun apply(url: String) {
        val snapshot = _pickerState.value
        // This ignores apply while closed or while a download is already in progress.
        if (!snapshot.isOpen || snapshot.isDownloading) return
        // The slot and token are captured now, so a later session can't redirect this download's
        // persist.
        val slot = snapshot.editedSlot
        val token = sessionToken
        downloadJob?.cancel()
        downloadJob = scope.launch {
            _pickerState.update { it.copy(isDownloading = true, downloadFailed = false) }
            val downloaded = try {
                withContext(ioDispatcher) { downloadMedia(url) }.getOrNull()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            // The download may finish after dismiss or a new open; a token mismatch means the
            // session is gone, so nothing is persisted or flagged.
            if (token != sessionToken) return@launch
            if (downloaded == null) {
                _pickerState.update { it.copy(isDownloading = false, downloadFailed = true) }
                return@launch
            }
            host.persistBytes(
                downloaded.bytes,
                downloaded.mimeType.ifBlank { null },
                slot,
            )
            // persistBytes can suspend; if the session changed meanwhile, the newer picker must
            // not be closed by this older apply.
            if (token != sessionToken) return@launch
            // close() cancels downloadJob, which is this coroutine. The rest of close() doesn't
            // suspend, so it still runs to completion.
            close()
        }
    }

    fun dismiss() {
        cancelActiveSession()
        close()
    }

    private fun close() {
        // The token is bumped before the jobs are cancelled, so any completion already past its
        // suspension point fails its token check.
        sessionToken++
        cancelActiveSession()
        resultsByProvider.clear()
        activeProviderOrder = emptyList()
        _pickerState.value = PlatformMediaPickerState()
    }

    private fun cancelActiveSession() {
        // The job list is copied before the map is cleared below.
        for (job in providerFetchJobs.values.toList()) {
            job.cancel()
        }
        providerFetchJobs.clear()
        overallTimeoutJob?.cancel()
        overallTimeoutJob = null
        downloadJob?.cancel()
        downloadJob = null
    }
}
