package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Backfills the newest RA unlocks for games whose cached `userEarnedAchievements`
 * disagrees with the locally stored unlock count, by re-fetching each such game
 * through [SyncRaGameAchievementsUseCase] with `force` set.
 *
 * Games are walked one at a time in rom priority order and paced by [pace].
 * Progress is republished every [REPUBLISH_EVERY] fetched games, plus once for a
 * trailing partial batch.
 *
 * A game that still disagrees after its fetch is remembered together with its
 * `userProgressLastRefreshedAt` stamp and skipped by later runs until that stamp
 * changes.
 */
@Singleton
class BackfillRaLatestUnlocksUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val syncRaGameAchievements: SyncRaGameAchievementsUseCase,
) {
    /**
     * Throttle seam. Waits [REQUEST_INTERVAL_MS] after each fetched game except
     * the last one of a run.
     */
    internal var pace: suspend () -> Unit = { delay(REQUEST_INTERVAL_MS) }

    // Serializes whole runs so a second invocation waits for the first to finish
    // instead of walking the same games concurrently.
    private val backfillLock = Mutex()

    /**
     * RA game ids whose backfill fetch still disagreed with the cached count
     * afterwards. The value is the `userProgressLastRefreshedAt` stamp at the
     * time of that attempt — a later run only re-qualifies the game if the stamp
     * has moved since. In-memory only: a process death forgets it.
     */
    private val unconvergedStampByGame = ConcurrentHashMap<Int, Long>()

    /**
     * Walks [romIdsByPriority] in the given order and re-fetches every stale
     * game. [onBatchWritten] is invoked every [REPUBLISH_EVERY] fetched games and
     * once more for a trailing partial batch. Returns how many games were
     * re-fetched this run.
     */
    suspend operator fun invoke(
        romIdsByPriority: List<String>,
        onBatchWritten: suspend () -> Unit,
    ): Int {
        // Empty input returns before the configuration check and without taking the lock.
        if (romIdsByPriority.isEmpty()) return 0
        if (!repo.isConfigured()) return 0
        // Held for the entire walk, not just one iteration.
        return backfillLock.withLock { run(romIdsByPriority, onBatchWritten) }
    }

    /**
     * Reads are chunked to 900 ids, so 2000 roms take three queries of 900, 900 and 200.
     */
    private suspend fun run(
        romIdsByPriority: List<String>,
        onBatchWritten: suspend () -> Unit,
    ): Int {
        // Resolve each rom to the RA game of its first usable link.
        val links = romIdsByPriority.chunked(SQLITE_IN_CHUNK).flatMap { repo.getLinksForRomIds(it) }
        // The chosen link is the first usable one in the order the repository returns.
        val bestGameByRom = links
            .filter { it.linkedVia != LinkedVia.NONE && it.raGameId != null }
            .groupBy { it.romId }
            .mapValues { (_, byRom) -> byRom.first().raGameId }
        // distinct keeps the first occurrence, so a game linked from several roms takes the
        // position of its highest-priority rom.
        val orderedGameIds = romIdsByPriority.mapNotNull { bestGameByRom[it] }.distinct()
        if (orderedGameIds.isEmpty()) return 0

        val cacheById = orderedGameIds.chunked(SQLITE_IN_CHUNK)
            .flatMap { repo.getGameCachesForIds(it) }.associateBy { it.raGameId }
        // A null earned count becomes 0, and the staleness rule never selects a game with 0
        // earned.
        val earnedById = cacheById.mapValues { it.value.userEarnedAchievements ?: 0 }
        val progressStampById = cacheById.mapValues {
            it.value.userProgressLastRefreshedAt ?: NO_PROGRESS_STAMP
        }
        val unlockedById = orderedGameIds.chunked(SQLITE_IN_CHUNK)
            .flatMap { repo.getUnlockedCountsForGames(it) }
            .associate { it.raGameId to it.unlocked }

        val stale = staleGameIds(
            orderedGameIds = orderedGameIds,
            earnedById = earnedById,
            unlockedById = unlockedById,
            progressStampById = progressStampById,
            unconvergedStampById = unconvergedStampByGame,
        )
        if (stale.isEmpty()) return 0

        val total = stale.size
        var processed = 0
        var sinceWrite = 0
        for ((index, raGameId) in stale.withIndex()) {
            // Re-read the live count at fetch time (not just the plan): the game
            // may have converged since the plan was built, and then it is skipped
            // without pacing.
            val live = repo.getUnlockedCountsForGames(listOf(raGameId)).firstOrNull()?.unlocked ?: 0
            // Every id in the stale list has an entry in earnedById, because the rule requires
            // earned > 0, so getValue finds it.
            if (live == earnedById.getValue(raGameId)) continue
            // Exceptions thrown by the sync are folded into a failed Result, so both failure paths
            // end the run the same way.
            val outcome = try {
                syncRaGameAchievements(raGameId, true)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            if (outcome.isFailure) {
                // A failed game ends the run; games already fetched are still
                // flushed below.
                Log.w(TAG, "Latest-unlock backfill failed for RA game $raGameId; stopping this run", outcome.exceptionOrNull())
                break
            }
            processed++
            sinceWrite++
            // Remember a still-disagreeing attempt against the refreshed cache
            // stamp, so this game sits out until that stamp moves. A converged
            // game clears any earlier memo instead.
            rememberIfStillUnconverged(raGameId)
            if (sinceWrite >= REPUBLISH_EVERY) {
                onBatchWritten()
                sinceWrite = 0
            }
            // Pacing depends on the game's position in the stale plan, not on how many games were
            // fetched. With 4 stale games, indexes 0 to 2 pace and index 3 does not.
            if (index < total - 1) pace()
        }
        // Flush a trailing partial batch so the last few games' Latest rows still
        // land even when the loop ends off a batch boundary.
        if (sinceWrite > 0) onBatchWritten()
        // This count excludes games skipped as already converged and the game whose fetch failed.
        return processed
    }

    /** Records or clears the memo entry for [raGameId] based on its refreshed cache row. */
    private suspend fun rememberIfStillUnconverged(raGameId: Int) {
        // With no cache row after the fetch, any earlier memo entry is left unchanged.
        val refreshed = repo.getGameCache(raGameId) ?: return
        val live = repo.getUnlockedCountsForGames(listOf(raGameId)).firstOrNull()?.unlocked ?: 0
        if (live == (refreshed.userEarnedAchievements ?: 0)) {
            unconvergedStampByGame.remove(raGameId)
        } else {
            // This stores the stamp from the refreshed row, not from the plan, so the next run
            // compares against the stamp this fetch left behind.
            unconvergedStampByGame[raGameId] = refreshed.userProgressLastRefreshedAt
                ?: NO_PROGRESS_STAMP
        }
    }

    companion object {
        /** Minimum spacing between successive game fetches in this backfill. */
        const val REQUEST_INTERVAL_MS: Long = 1_100L

        /** Republish cadence: [invoke]'s `onBatchWritten` runs every this many fetched games. */
        const val REPUBLISH_EVERY: Int = 3

        /** Sentinel stamp for a game whose `userProgressLastRefreshedAt` is null —
         *  both the memo entry and the live lookup default resolve to it, so the
         *  two still compare cleanly when neither side has ever been written. */
        const val NO_PROGRESS_STAMP: Long = Long.MIN_VALUE

        /** Stay under SQLite's ~999 host-parameter ceiling for chunked `IN` reads. */
        private const val SQLITE_IN_CHUNK = 900

        private const val TAG = "BackfillRaLatestUnlocks"

        /**
         * The pure staleness rule. A game qualifies when its cached earned count
         * is positive and differs from the local unlocked count, unless it was
         * already recorded as unconverged at the same progress stamp. Missing
         * earned/unlocked entries count as 0, a missing progress stamp as
         * [NO_PROGRESS_STAMP]. The order of [orderedGameIds] is preserved.
         */
        fun staleGameIds(
            orderedGameIds: List<Int>,
            earnedById: Map<Int, Int>,
            unlockedById: Map<Int, Int>,
            progressStampById: Map<Int, Long> = emptyMap(),
            unconvergedStampById: Map<Int, Long> = emptyMap(),
        ): List<Int> = orderedGameIds.filter { raGameId ->
            val earned = earnedById[raGameId] ?: 0
            // A missing unlocked entry reads as null, which never equals a positive earned count,
            // so it acts like 0. With no memo entry the last check is always true, because the
            // stamp side is never null. For example, memo 500 and cache 500 skip the game, while
            // cache 620 makes it qualify again.
            earned > 0 &&
                unlockedById[raGameId] != earned &&
                unconvergedStampById[raGameId] != (progressStampById[raGameId] ?: NO_PROGRESS_STAMP)
        }
    }
}
