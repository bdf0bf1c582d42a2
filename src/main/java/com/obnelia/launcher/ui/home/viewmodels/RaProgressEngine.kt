package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import com.obnelia.launcher.domain.usecase.retroachievements.BackfillRaLatestUnlocksUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.LoadPlatformRaProgressUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.PrefetchPlatformRaDataUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.SeedRecentRaUnlocksUseCase
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.SystemCollections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads RetroAchievements progress per platform into a [RaProgressCache] and
 * owns the per-platform enrichment jobs that fill it.
 *
 * Scope-injected so cancellation follows the owner; dispatchers injected so
 * tests can run deterministically.
 */
class RaProgressEngine(
    private val scope: CoroutineScope,
    private val loadPlatformRaProgress: LoadPlatformRaProgressUseCase,
    private val prefetchPlatformRaData: PrefetchPlatformRaDataUseCase,
    /** Platform-id → that platform's ROM tiles. */
    private val tilesFor: (platformId: String) -> List<GameTile>?,
    private val onProgressUpdated: () -> Unit,
    maxCachedPlatforms: Int,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    /** Account-wide recent-unlock seed used for real platform surfaces. */
    private val seedRecentUnlocks: SeedRecentRaUnlocksUseCase,
    /** Latest-unlock backfill used for real platform surfaces. */
    private val backfillLatestUnlocks: BackfillRaLatestUnlocksUseCase,
    /** Current tile focus, used to order the latest-unlock backfill. */
    private val focusedIndex: () -> Int = { 0 },
    /** User-collection ids; these are not treated as real platform surfaces. */
    private val userCollectionIds: () -> Set<String> = { emptySet() },
) {
    private val cache = RaProgressCache(maxCachedPlatforms)

    /**
     * Platform-id → enrichment job. A newer refresh for the same platform
     * cancels the previous job instead of letting it keep writing into the cache.
     */
    private val enrichmentJobs = ConcurrentHashMap<String, Job>()

    /** Cached progress entry for a ROM on the given platform. */
    fun lookup(romId: String, platformId: String): WallPreviewCacheEntry? =
        cache.lookup(romId, platformId)

    /** Whether this platform's progress has landed in the cache (even with zero entries). */
    fun isLoadedForPlatform(platformId: String): Boolean =
        cache.getForPlatform(platformId) != null

    /** Reloads the platform's progress into the cache and notifies on the main dispatcher. */
    private suspend fun republish(platformId: String, romIds: List<String>) {
        // Reloads the full map for all romIds rather than merging, so each republish replaces the
        // platform's cache entry.
        val progressMap = loadPlatformRaProgress(romIds)
        cache.setForPlatform(platformId, progressMap)
        withContext(mainDispatcher) { onProgressUpdated() }
    }

    /**
     * Fetches the `{romId → progress}` map for every tile on [platformId] and
     * publishes it, then prefetches RA data and, for real platform surfaces,
     * seeds recent unlocks and backfills the latest unlocks, republishing
     * whenever one of those steps reports new data. With no tiles the
     * platform's cache entry is dropped and its job cancelled.
     */
    fun refreshForPlatform(platformId: String) {
        val tiles = tilesFor(platformId)
        // Null and empty are handled alike: nothing to show, so stale progress and any running job
        // are dropped.
        if (tiles.isNullOrEmpty()) {
            cache.clear(platformId)
            enrichmentJobs.remove(platformId)?.cancel()
            return
        }
        // Cancel the previous job first so only the newest refresh for this platform writes to the
        // cache; the put below replaces the map entry, which would otherwise leave the old job
        // running untracked.
        enrichmentJobs[platformId]?.cancel()
        enrichmentJobs[platformId] = scope.launch(ioDispatcher) {
            try {
                val romIds = tiles.map { it.id }
                val progressMap = loadPlatformRaProgress(romIds)
                cache.setForPlatform(platformId, progressMap)
                // Publish the base progress before the enrichment steps so the wall can show it
                // without waiting for them.
                withContext(mainDispatcher) { onProgressUpdated() }
                // A tile's own platformId wins when set; tiles without one fall back to the
                // refreshed id.
                val prefetchByRomId = tiles.associate { it.id to (it.platformId ?: platformId) }
                val prefetchPublished = prefetchPlatformRaData(prefetchByRomId)
                if (prefetchPublished) {
                    republish(platformId, romIds)
                }
                // Collection ids are read when the job runs, not when the refresh was requested.
                if (isRealPlatformSurface(platformId, userCollectionIds())) {
                    if (seedRecentUnlocks()) {
                        republish(platformId, romIds)
                    }
                    backfillLatestUnlocks(orderByProximity(romIds, focusedIndex())) {
                        republish(platformId, romIds)
                    }
                }
            } catch (expected: CancellationException) {
                // Cancellation must stay cooperative: rethrow instead of logging.
                throw expected
            } catch (expected: Exception) {
                // Broad catch is intentional: the enrichment is best-effort, so any
                // failure should leave the wall as it was. Log so it stays visible.
                Log.w(TAG, "RA progress enrichment failed for $platformId", expected)
            }
        }
    }

    /** Refreshes every RA target derived from the platform and the selected collection. */
    fun refreshForActiveSurfaces(platformId: String, selectedCollectionId: String?) {
        // Each target gets its own job, and a failure in one leaves the others running.
        raRefreshTargets(platformId, selectedCollectionId).forEach(::refreshForPlatform)
    }

    /** Cancel all enrichment except the given platform's. */
    fun cancelEnrichmentExcept(keepPlatformId: String?) {
        // Keys are copied into a list before any removal; a null keep id matches no key, so every
        // job is cancelled.
        val stale = enrichmentJobs.keys.filter { it != keepPlatformId }
        stale.forEach { enrichmentJobs.remove(it)?.cancel() }
    }

    /**
     * Drop a platform's cached entries AND cancel its in-flight enrichment, so
     * the job cannot write stale progress back into the cache.
     */
    fun clear(platformId: String) {
        cache.clear(platformId)
        enrichmentJobs.remove(platformId)?.cancel()
    }

    /** Clear every cached RA progress entry and cancel all enrichment jobs. */
    fun clearAll() {
        cache.clearAll()
        // Cancel before clearing so no job is lost from the map while still able to write.
        enrichmentJobs.values.forEach { it.cancel() }
        enrichmentJobs.clear()
    }

    companion object {
        private const val TAG = "RaProgressEngine"

        fun isRealPlatformSurface(
            platformId: String,
            userCollectionIds: Set<String>,
        ): Boolean =
            !SystemCollections.isSystemCollection(platformId) &&
                platformId !in userCollectionIds

        /**
         * Orders items by absolute distance from the focused index (clamped to
         * the list bounds), nearest first; ties go to the lower index.
         */
        fun <T> orderByProximity(items: List<T>, focusedIndex: Int): List<T> {
            if (items.isEmpty()) return items
            // Clamp keeps an out-of-range focus usable: focus 7 on 5 items acts as index 4. With 5
            // items and focus 2 the order is indices 2, 1, 3, 0, 4.
            val focused = focusedIndex.coerceIn(0, items.lastIndex)
            return items.indices
                .sortedWith(compareBy({ kotlin.math.abs(it - focused) }, { it }))
                .map { items[it] }
        }
    }
}
