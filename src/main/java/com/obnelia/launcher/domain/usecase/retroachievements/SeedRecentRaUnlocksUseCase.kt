package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.obnelia.launcher.data.entities.RaAchievement
import com.obnelia.launcher.data.entities.RaUserAchievement
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.retroachievements.RaRecentAchievementDto
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Seeds the achievement cache from the user's recent unlock feed.
 *
 * Rate-limited:
 *  - runs at most once per [SEED_TTL_MILLIS] after a successful fetch, and
 *  - waits [FAILURE_BACKOFF_MILLIS] after a failed fetch.
 *
 * Every achievement record it seeds carries [SEED_DISPLAY_ORDER].
 */
@Singleton
class SeedRecentRaUnlocksUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository
) {
    companion object {
        private const val TAG = "SeedRecentRaUnlocks"

        /** Window (minutes) of unlock history to seed: 90 days. */
        const val RECENT_WINDOW_MINUTES = 90 * 24 * 60

        /** How often the seed runs after a successful fetch. */
        const val SEED_TTL_MILLIS = 60 * 60 * 1000L

        /** Back-off after a failed fetch. */
        const val FAILURE_BACKOFF_MILLIS = 10 * 60 * 1000L

        /** Sentinel display_order for seed-created definitions. */
        const val SEED_DISPLAY_ORDER = Int.MAX_VALUE

        /**
         * How many game ids to resolve per cache query; keeps each IN query under
         * SQLite's host-parameter limit.
         */
        private const val SQLITE_IN_CHUNK = 900

        /**
         * Synthesize achievement + unlock rows from a feed. Drops games not in
         * [knownGameIds] and de-dupes by achievement id, filing each achievement under
         * the game of its first row. The hardcore date is the latest hardcore unlock;
         * the soft date is the latest softcore unlock, falling back to the hardcore one.
         */
        fun seedRows(recent: List<RaRecentAchievementDto>, knownGameIds: Set<Int>): SeedRows {
            // Filtering happens before grouping, so the representative row always comes from a
            // known game.
            val dtos = recent.filter { it.gameId in knownGameIds }
            val achievements = mutableListOf<RaAchievement>()
            val userAchievements = mutableListOf<RaUserAchievement>()
            // groupBy keeps feed order, so first() is the earliest row in the feed for that id.
            dtos.groupBy { it.achievementId }.forEach { (raId, group) ->
                val representative = group.first()
                achievements += RaAchievement(
                    raAchievementId = raId,
                    raGameId = representative.gameId,
                    title = representative.title,
                    description = representative.description,
                    points = representative.points,
                    trueRatio = representative.trueRatio,
                    badgeName = representative.badgeName,
                    displayOrder = SEED_DISPLAY_ORDER,
                    author = representative.author
                )
                // For example, a softcore unlock at 100 and a hardcore unlock at 200 give an
                // earned date of 100 and a hardcore date of 200. A single hardcore unlock at 300
                // gives 300 for both.
                val dateSoft = group.filterNot { it.hardcore }.maxOfOrNull { it.dateEpochMillis }
                val dateHardcore = group.filter { it.hardcore }.maxOfOrNull { it.dateEpochMillis }
                userAchievements += RaUserAchievement(
                    raAchievementId = raId,
                    dateEarnedSoftcore = dateSoft ?: dateHardcore,
                    dateEarnedHardcore = dateHardcore
                )
            }
            return SeedRows(achievements, userAchievements)
        }
    }

    /**
     * Wall-clock ms timestamp before which a seed should not run ([force] bypasses).
     * Armed on success (now + TTL) and on failure (now + back-off). In-memory only.
     */
    @Volatile
    private var nextAttemptAt: Long? = null

    /** Wall-clock source; replaceable so the back-off is testable without real time passing. */
    @VisibleForTesting
    internal var clock: () -> Long = System::currentTimeMillis

    /**
     * @param force when true, bypass [nextAttemptAt].
     * @return true if unlocks were seeded; false if skipped/failed.
     */
    suspend operator fun invoke(force: Boolean = false): Boolean {
        // The clock is read once, so both the back-off and the TTL are measured from the start of
        // the call, not from when the fetch returns.
        val now = clock()
        // A null gate never blocks. The comparison is strict, so a call at exactly nextAttemptAt
        // is allowed to run.
        if (!force && nextAttemptAt?.let { now < it } == true) return false
        if (!repo.isConfigured()) return false
        // Returning here leaves nextAttemptAt unchanged, so a missing configuration or username
        // never arms a back-off.
        val username = repo.getCredentials()?.username ?: return false // no RA username

        val fetched = repo.fetchUserRecentAchievements(username, RECENT_WINDOW_MINUTES)
        // A failure arms the back-off even on a forced call, because force only skips the check
        // above.
        val dtos = fetched.getOrElse { e ->
            // Back off rather than re-hit a failing endpoint on every call.
            nextAttemptAt = now + FAILURE_BACKOFF_MILLIS
            Log.w(TAG, "Recent unlocks feed failed; backing off", e)
            return false
        }
        // A successful fetch re-arms the full TTL even if nothing is seeded below.
        nextAttemptAt = now + SEED_TTL_MILLIS
        // Nothing is seeded here, but the TTL set above still holds.
        if (dtos.isEmpty()) return false

        // Resolve game ids to cached games in bounded chunks.
        val cachedIds = dtos.map { it.gameId }.distinct().chunked(SQLITE_IN_CHUNK)
            .flatMapTo(mutableSetOf()) { chunk -> repo.getGameCachesForIds(chunk).map { it.raGameId } }
        val (achievements, userAchievements) = seedRows(dtos, cachedIds)
        // The result is true only when at least one unlock belongs to a cached game.
        val seeded = if (userAchievements.isEmpty()) {
            false
        } else {
            repo.seedUnlockRows(achievements, userAchievements)
            // The game count is the number of distinct raGameId values among the seeded
            // achievements.
            Log.d(TAG, "Seeded ${userAchievements.size} unlocks across ${achievements.map { it.raGameId }.toSet().size} games")
            true
        }
        return seeded
    }

    /**
     * There is one entry per distinct achievement id in each list, in the same order.
     */
    data class SeedRows(
        val achievements: List<RaAchievement>,
        val userAchievements: List<RaUserAchievement>
    )
}
