package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.obnelia.launcher.data.dao.RaGameTitleHintRow
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaGameCache
import com.obnelia.launcher.data.entities.RaLinkEntry
import com.obnelia.launcher.data.entities.RaSetType
import com.obnelia.launcher.data.preferences.WallViewPreferences
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.ui.home.WallGameAchievementsMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Background prefetch of RetroAchievements data for a set of ROMs.
 *
 * 1. ROM-level resolve: ROMs without a link, NONE placeholders whose `retryAfter` has
 *    elapsed, and links whose compatible-set mapping needs a one-time backfill are
 *    resolved through [ResolveRaGameUseCase], at most [BULK_RESOLVE_CONCURRENCY] at a time.
 * 2. User-progress fetch: one bulk `getUserProgress` call for the stale linked games
 *    writes the aggregate counters into `ra_game_cache`.
 *
 * No-op when:
 * - the user hasn't connected RetroAchievements;
 * - there are no ROMs to process;
 * - the bulk user-progress refresh fails.
 */
@Singleton
class PrefetchPlatformRaDataUseCase @Inject constructor(
    internal val repo: RetroAchievementsRepository,
    internal val resolveRaGame: ResolveRaGameUseCase,
    private val wallViewPreferences: WallViewPreferences,
) {
    /**
     * Clock override for tests. Production reads `System.currentTimeMillis()`. Tests
     * freeze time so the active/stale TTL comparisons are deterministic regardless
     * of when the suite runs.
     */
    @VisibleForTesting
    internal var clock: () -> Long = { System.currentTimeMillis() }

    /** Caps the number of concurrent per-ROM resolves. */
    internal val resolvePermits = Semaphore(BULK_RESOLVE_CONCURRENCY)

    /**
     * Resolves the ROMs in [romPlatformIds] that need it, then refreshes user progress for
     * the linked games. The clock is read exactly once and threaded through every
     * downstream decision so the batch shares one consistent view of "now".
     * Returns true when either step wrote data.
     */
    suspend operator fun invoke(romPlatformIds: Map<String, String>): Boolean {
        if (romPlatformIds.isEmpty()) return false
        if (!repo.isConfigured()) return false
        val now = clock()

        val (resolveDidWork, postResolveLinks) = bulkResolveUnlinkedRoms(romPlatformIds, now)
        val progressDidWork = bulkFetchUserProgress(postResolveLinks, now)
        // Both steps always run, so progress is refreshed even when no resolve changed a link.
        return resolveDidWork || progressDidWork
    }

    /**
     * Builds the resolve batch — every unlinked ROM, every NONE-linked ROM whose
     * `retryAfter` has elapsed, and every link that needs a compatible-set backfill — and
     * resolves it concurrently (≤[BULK_RESOLVE_CONCURRENCY] lanes). Returns true when at
     * least one resolve changed a link, together with the current links (re-read in that case).
     */
    private suspend fun bulkResolveUnlinkedRoms(
        romPlatformIds: Map<String, String>,
        now: Long,
    ): Pair<Boolean, List<RaLinkEntry>> {
        val romIds = romPlatformIds.keys.toList()
        val existingLinks = chunkedFetch(romIds) { repo.getLinksForRomIds(it) }
        val existingCompatibleRows = chunkedFetch(romIds) { repo.getCompatibleSetsForRomIds(it) }
        val compatibleRowsByRomPlatform =
            existingCompatibleRows.groupBy { it.romId to it.platformId }
        // A link recorded for a different platform than the one requested counts as no link, so
        // that ROM is picked up by needsResolution and resolved again.
        val linksByRom = existingLinks
            .filter { romPlatformIds[it.romId] == it.platformId }
            .associateBy { it.romId }

        val resolveTargets = romIds.filter { romId ->
            val link = linksByRom[romId]
            needsResolution(link, now) ||
                needsCompatibleSetBackfill(
                    link,
                    compatibleRowsByRomPlatform[romId to romPlatformIds.getValue(romId)] ?: emptyList(),
                )
        }

        if (resolveTargets.isEmpty()) {
            // Nothing needed resolving, so the links read above are passed on unchanged.
            return false to existingLinks
        }

        // Inside coroutineScope, a resolve that throws cancels the remaining lanes and the
        // exception propagates out of invoke, so the progress step is skipped.
        val perRomWrote = coroutineScope {
            resolveTargets.map { romId ->
                async {
                    // The semaphore belongs to this singleton, so the cap of
                    // BULK_RESOLVE_CONCURRENCY lanes is shared by every concurrent invoke call,
                    // not applied per call.
                    resolvePermits.withPermit {
                        val platformId = romPlatformIds.getValue(romId)
                        val before = linksByRom[romId]
                        // The force-rescan flag is set only for backfill targets; unlinked ROMs
                        // and NONE retries resolve without forcing a rescan.
                        val backfill = needsCompatibleSetBackfill(
                            before,
                            compatibleRowsByRomPlatform[romId to platformId] ?: emptyList(),
                        )
                        val after = resolveRaGame(romId, platformId, force = backfill).getOrNull()
                        // A null result, or a link identical to the one read before, counts as no
                        // work.
                        after != null && !sameLink(before, after)
                    }
                }
            }.awaitAll()
        }

        val anySucceeded = perRomWrote.any { it }
        // Re-read links so the user-progress step sees the new game IDs.
        val links = if (anySucceeded) chunkedFetch(romIds) { repo.getLinksForRomIds(it) } else existingLinks
        return anySucceeded to links
    }

    /**
     * Only game ID, link source and hash are compared, so a NONE placeholder re-stamped with a new
     * retryAfter does not count as a change and does not trigger the link re-read.
     */
    internal fun sameLink(before: RaLinkEntry?, after: RaLinkEntry): Boolean =
        before != null &&
            before.raGameId == after.raGameId &&
            before.linkedVia == after.linkedVia &&
            before.raHash == after.raHash

    /** True for a ROM without a link, or with a NONE placeholder whose `retryAfter` has passed. */
    private fun needsResolution(link: RaLinkEntry?, now: Long): Boolean {
        if (link == null) return true
        return when (link.linkedVia) {
            // Links of these types are never re-resolved here; needsCompatibleSetBackfill can
            // still select HASH and NAME links.
            LinkedVia.MANUAL, LinkedVia.HASH, LinkedVia.NAME -> false
            // A NONE placeholder with a null retryAfter is never retried here.
            LinkedVia.NONE -> link.retryAfter != null && now >= link.retryAfter
        }
    }

    /**
     * Predicate for "this link's compatible-set mapping is incomplete and needs a backfill".
     *
     * Only HASH/NAME links with a game ID qualify. Fires when the linked game has no
     * compatible-set row, or when the only non-BASE sets are absent and the linked game's
     * row was discovered before [SHARED_SUBSET_DISCOVERY_FIX_EPOCH_MILLIS].
     */
    internal fun needsCompatibleSetBackfill(
        link: RaLinkEntry?,
        compatibleRows: List<RaCompatibleSetEntry>,
    ): Boolean {
        if (link?.raGameId == null) return false
        if (link.linkedVia != LinkedVia.HASH && link.linkedVia != LinkedVia.NAME) return false
        // If the linked game has no row of its own, its mapping was never written, so a backfill
        // is always needed.
        val ownRow = compatibleRows.firstOrNull { it.raGameId == link.raGameId } ?: return true
        val hasOtherNonBaseSet = compatibleRows.any {
            it.raGameId != link.raGameId &&
                RaSetClassifier.classify(it.title, it.parentGameId).type != RaSetType.BASE
        }
        // If any other non-BASE set is already mapped, the mapping is treated as complete
        // regardless of when the row was discovered.
        if (hasOtherNonBaseSet) return false
        return ownRow.discoveredAt < SHARED_SUBSET_DISCOVERY_FIX_EPOCH_MILLIS
    }

    /**
     * One bulk `getUserProgress` round-trip per call for the entire linked game set.
     *
     * **Per-game TTL.** Each game's `ra_game_cache.userProgressLastRefreshedAt` is stamped
     * independently. Only games whose stamp is older than [USER_PROGRESS_TTL_MILLIS]
     * (1 hour) are refreshed. When every linked game is inside the TTL we skip the API
     * call entirely.
     *
     * Upserts the aggregate counts on the existing `ra_game_cache` row when present
     * (preserving title / catalog metadata), else seeds a fresh row from the title hint
     * rows so the Wall still has data for never-before-touched games.
     */
    private suspend fun bulkFetchUserProgress(
        links: List<RaLinkEntry>,
        now: Long,
    ): Boolean {
        val credentials = repo.getCredentials() ?: return false
        val linkedGameIds = links
            .asSequence()
            .filter { it.linkedVia != LinkedVia.NONE }
            .mapNotNull { it.raGameId }
            .toMutableSet()
        // With All Compatible Sets enabled, also refresh progress for every
        // compatible-set game of the linked ROMs.
        val achievementsMode = wallViewPreferences.settings.value
            .game
            .achievementsMode
        if (achievementsMode == WallGameAchievementsMode.AllCompatibleSets) {
            val allCompatibleRows = chunkedFetch(links.map { it.romId }) {
                repo.getCompatibleSetsForRomIds(it)
            }
            // Compatible-set rows are read for every passed link, including NONE placeholders, and
            // their games are added to the same set.
            allCompatibleRows.forEach { linkedGameIds.add(it.raGameId) }
        }
        if (linkedGameIds.isEmpty()) return false
        val linkedIdsList = linkedGameIds.toList()

        val existingCaches = chunkedFetch(linkedIdsList) { repo.getGameCachesForIds(it) }
        val cachesByGameId = existingCaches.associateBy { it.raGameId }

        // Per-game TTL filter. Games whose `userProgressLastRefreshedAt` is still inside
        // [USER_PROGRESS_TTL_MILLIS] don't get re-fetched — the cached row is good enough.
        val staleIds = linkedIdsList.filter { raGameId ->
            val cached = cachesByGameId[raGameId]
            // A row stamped recently but with a null userEarnedAchievements still counts as stale.
            // For example, with a one-hour TTL, a game stamped 30 minutes ago is skipped, while
            // one stamped 60 or 61 minutes ago is fetched, because the comparison is strict.
            !(cached != null &&
                cached.userProgressLastRefreshedAt != null &&
                cached.userEarnedAchievements != null &&
                now - cached.userProgressLastRefreshedAt < USER_PROGRESS_TTL_MILLIS)
        }
        if (staleIds.isEmpty()) return false

        val result = repo.fetchUserProgress(credentials.username, staleIds)
        result.onFailure {
            Log.w(TAG, "Bulk getUserProgress failed for ${staleIds.size} games", it)
        }
        // On failure nothing is written, so the affected games stay stale and are requested again
        // on the next call.
        val dtos = result.getOrNull() ?: return false
        if (dtos.isEmpty()) return false

        // Only join NEW gameIds (not already in ra_game_cache) with the catalog hint
        // query. Stale entries already carry their title.
        val newIds = staleIds.filterNot { cachesByGameId.containsKey(it) }
        val hintsById: Map<Int, RaGameTitleHintRow> =
            if (newIds.isEmpty()) {
                emptyMap()
            } else {
                chunkedFetch(newIds) { repo.getTitleHintsForRaGameIds(it) }.associateBy { it.raGameId }
            }

        val merged = dtos.mapNotNull { dto ->
            val existing = cachesByGameId[dto.raGameId]
            if (existing != null) {
                // Copying the existing row keeps its title and catalog fields and replaces only
                // the progress counters and timestamps.
                existing.copy(
                    numAchievements = dto.totalAchievements,
                    totalPoints = dto.totalPoints,
                    userEarnedAchievements = dto.earnedAchievements,
                    userEarnedHardcore = dto.earnedHardcore,
                    userPointsEarned = dto.pointsEarned,
                    userProgressLastRefreshedAt = now,
                    lastRefreshedAt = now,
                )
            } else {
                // Seed row — needs the title hint to populate `title` (NOT NULL).
                hintsById[dto.raGameId]?.let { hint ->
                    RaGameCache(
                        raGameId = dto.raGameId,
                        title = hint.titleHint,
                        raConsoleId = hint.raConsoleId,
                        numAchievements = dto.totalAchievements,
                        totalPoints = dto.totalPoints,
                        userEarnedAchievements = dto.earnedAchievements,
                        userEarnedHardcore = dto.earnedHardcore,
                        userPointsEarned = dto.pointsEarned,
                        userProgressLastRefreshedAt = now,
                        lastRefreshedAt = now,
                    )
                }
            }
        }

        if (merged.isEmpty()) return false
        repo.upsertGameCaches(merged)
        Log.d(TAG, "Wrote ${merged.size} ra_game_cache rows (stale=${staleIds.size})")
        return true
    }

    /**
     * Runs [fetch] on the IO dispatcher against every SQLITE_IN_CHUNK-sized slice of [ids]
     * and concatenates the result lists. SQLite's variable limit is 999; 900 leaves
     * headroom for the surrounding WHERE clause.
     */
    private suspend inline fun <Id, T> chunkedFetch(
        ids: List<Id>,
        crossinline fetch: suspend (List<Id>) -> List<T>,
    ): List<T> = withContext(Dispatchers.IO) {
        // For example, 2,000 IDs are fetched as chunks of 900, 900 and 200, making three queries.
        // An empty list makes no query and returns an empty list.
        ids.chunked(SQLITE_IN_CHUNK).flatMap { fetch(it) }
    }

    companion object {
        private const val TAG = "PrefetchPlatformRaData"

        /** Max concurrent resolve calls in [bulkResolveUnlinkedRoms]. */
        const val BULK_RESOLVE_CONCURRENCY = 2

        /**
         * Links whose own compatible-set row was discovered before this instant get a
         * one-time backfill re-resolve (see [needsCompatibleSetBackfill]).
         */
        const val SHARED_SUBSET_DISCOVERY_FIX_EPOCH_MILLIS: Long = 1778716800000L // 2026-05-14

        /**
         * Bulk-refresh stale window. Per-launch prefetch only re-fetches a game's
         * `getUserProgress` counters when the cache hasn't been touched in the last hour.
         * The cached aggregate counts continue to drive the Wall + selector immediately —
         * only the HTTP round trip is skipped for games inside the window.
         */
        const val USER_PROGRESS_TTL_MILLIS: Long = 60 * 60 * 1000L // 1 hour

        private const val SQLITE_IN_CHUNK = 900
    }
}
