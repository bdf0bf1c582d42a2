package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.entities.AchievementType
import com.obnelia.launcher.data.entities.RaAchievement
import com.obnelia.launcher.data.entities.RaGameCache
import com.obnelia.launcher.data.entities.RaUserAchievement
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.retroachievements.NotAuthenticatedException
import com.obnelia.launcher.data.retroachievements.RaAchievementDto
import com.obnelia.launcher.data.retroachievements.RaGameInfoAndUserProgressDto
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex

/** Maps an API DTO to a cache [RaAchievement] for [raGameId]. */
private fun RaAchievementDto.toEntity(raGameId: Int) = RaAchievement(
    raAchievementId = id,
    raGameId = raGameId,
    title = title,
    description = description,
    points = points,
    trueRatio = trueRatio,
    badgeName = badgeName,
    displayOrder = displayOrder,
    type = typeToEnum(type),
    author = author
)

/**
 * The value is lowercased, then trimmed, so " Missable " maps to MISSABLE. Null or unrecognised
 * values become STANDARD.
 */
private fun typeToEnum(raw: String?): AchievementType = when (raw?.lowercase()?.trim()) {
    "progression" -> AchievementType.PROGRESSION
    "win-condition", "win_condition", "wincondition" -> AchievementType.WIN_CONDITION
    "missable" -> AchievementType.MISSABLE
    else -> AchievementType.STANDARD
}

/**
 * Per-game sync driver. Pulls the full achievement list **and** the
 * user's per-achievement unlock timestamps in a single round trip
 * via `API_GetGameInfoAndUserProgress`, then persists catalog + per-user
 * progress and optionally emits [DataEvent.RaProgressRefreshed]
 * so UI can pick up the new state.
 *
 * Rate-limit discipline:
 *  - Caller can pass `force = false` to honor a freshness window based on
 *    [RaGameCache.lastRefreshedAt]; a missing or stale cache row is treated
 *    as a cache miss and fetched.
 *  - Per-game in-flight Mutex so two concurrent calls can't both
 *    call RA for the same game.
 *
 * Failure modes:
 *  - No credentials → [NotAuthenticatedException].
 *  - Network / RA error → returns a failed [Result].
 *
 * The main constructor is injected; an auxiliary constructor accepts an
 * explicit clock.
 */
@Singleton
class SyncRaGameAchievementsUseCase
    @Inject
    constructor(
        private val repo: RetroAchievementsRepository,
        private val appEventBus: AppEventBus,
    ) {
        // Defaults to System.currentTimeMillis; replaced via the auxiliary constructor.
        private var clock: () -> Long = { System.currentTimeMillis() }

        // Per-game in-flight Mutex keyed by raGameId. Prevents two overlapping
        // calls from both hitting the network for the same game.
        private val syncLocks = ConcurrentHashMap<Int, Mutex>()

        /**
         * Auxiliary constructor allowing a `() -> Long` clock to be supplied.
         */
        constructor(
            repo: RetroAchievementsRepository,
            appEventBus: AppEventBus,
            clock: () -> Long,
        ) : this(repo, appEventBus) {
            this.clock = clock
        }

        /**
         * Sync a single game. Returns success unless a credentials / network
         * issue blocks it from completing.
         *
         * @param raGameId RA canonical game id.
         * @param force If true, skip the freshness window and always fetch.
         * @param maxAgeMillis Freshness window.
         * @param emitEvents If true, emit [DataEvent.RaProgressRefreshed] for
         *   every local link to the refreshed game so the UI hydrates.
         */
        suspend operator fun invoke(
            raGameId: Int,
            force: Boolean = false,
            maxAgeMillis: Long = DEFAULT_MAX_AGE_MILLIS,
            emitEvents: Boolean = false,
        ): Result<Unit> {
            // Locks are never removed, so the map keeps one Mutex per game id ever synced;
            // getOrPut on a ConcurrentMap gives racing callers the same instance.
            val mutex = syncLocks.getOrPut(raGameId) { Mutex() }
            // Locked before the try so the finally only unlocks a lock this call holds. Mutex is
            // not reentrant, so nothing below may call invoke for the same game.
            mutex.lock()
            try {
                // One timestamp serves both the freshness check and every time field written by
                // persistAuthenticated, so they always match.
                val now = clock()
                if (!force) {
                    val existing = repo.getGameCache(raGameId)
                    // Strict comparison: with the 3,600,000 ms default, a row 1,800,000 ms old is
                    // fresh but one exactly 3,600,000 ms old is refetched.
                    if (existing != null && now - existing.lastRefreshedAt < maxAgeMillis) {
                        // Honor the freshness window only if the game has no
                        // achievements or the cached catalog holds at least one
                        // achievement with a real display order; otherwise the
                        // full catalog is still missing and must be fetched.
                        val alreadyHasAchievements =
                            existing.numAchievements == 0 ||
                                repo.getAchievementsForGame(raGameId).any {
                                    // Rows with displayOrder Int.MAX_VALUE do not count as a full
                                    // catalog.
                                    it.displayOrder != Int.MAX_VALUE
                                }
                        if (alreadyHasAchievements) {
                            // Integer division truncates the age to whole seconds, e.g. 1,799,999
                            // ms logs as 1799s.
                            Log.d(TAG, "Skipping RA game $raGameId refresh — cache is fresh (${(now - existing.lastRefreshedAt) / 1000}s old).")
                            return Result.success(Unit)
                        }
                        Log.d(TAG, "RA game $raGameId cache is fresh but missing a full catalog; forcing detail refresh.")
                    }
                }

                // Checked only after the freshness skip, so a fresh cache succeeds even with no
                // credentials. The exception is returned inside the Result, not thrown.
                val creds = repo.getCredentials() ?: return Result.failure(NotAuthenticatedException())

                val fetchResult = repo.fetchGameInfoAndUserProgress(creds.username, raGameId)
                if (fetchResult.isFailure) {
                    // Keeps the original exception while changing the value type to Unit.
                    return fetchResult.map { }
                }
                // Reached only when the fetch succeeded.
                val dto = fetchResult.getOrNull()!!
                persistAuthenticated(raGameId, dto, now)
                // Events go out after the write, so listeners read the new rows, and while the
                // lock is still held.
                if (emitEvents) emitRefreshEvents(raGameId)
                return Result.success(Unit)
            } finally {
                mutex.unlock()
            }
        }

        private suspend fun persistAuthenticated(
            raGameId: Int,
            dto: RaGameInfoAndUserProgressDto,
            now: Long,
        ) {
            // Achievements with a non-null softcore OR hardcore epoch have been
            // unlocked by the authed user. NULL for both fields means locked.
            val userUnlocked = dto.extended.achievements.filter { ach ->
                val progress = dto.userUnlocks[ach.id]
                // An achievement absent from userUnlocks counts as locked. Either epoch is enough,
                // so softcore-only unlocks add to the points.
                progress != null &&
                    (
                        progress.dateEarnedSoftcoreEpochMillis != null ||
                            progress.dateEarnedHardcoreEpochMillis != null
                    )
            }
            // Example: achievements worth 5, 10 and 25 with the first and last unlocked give 30.
            val pointsUnlocked = userUnlocked.sumOf { it.points }

            // Read again here because a forced call skips the earlier read.
            val existing = repo.getGameCache(raGameId)
            val classification = RaSetClassifier.classify(
                title = dto.extended.summary.title,
                parentGameId = dto.extended.summary.parentGameId,
            )
            // Prefer the DTO's parent id when set; otherwise preserve any
            // parent id already cached for this game.
            val resolvedParent =
                dto.extended.summary.parentGameId
                    ?: existing?.parentGameId

            val cache = RaGameCache(
                raGameId = raGameId,
                title = dto.extended.summary.title,
                raConsoleId = dto.extended.summary.consoleId,
                iconPath = dto.extended.summary.imageIcon,
                numAchievements = dto.extended.numAchievements,
                totalPoints = dto.extended.totalPoints,
                developer = dto.extended.summary.developer,
                publisher = dto.extended.summary.publisher,
                genre = dto.extended.summary.genre,
                released = dto.extended.summary.released,
                parentGameId = resolvedParent,
                setType = classification.type,
                setTypeConfidence = classification.confidence,
                lastRefreshedAt = now,
                userEarnedHardcore = dto.numAwardedToUserHardcore,
                userEarnedAchievements = dto.numAwardedToUser,
                userPointsEarned = pointsUnlocked,
                userHighestAward = dto.highestAwardKind?.name ?: existing?.userHighestAward,
                userProgressLastRefreshedAt = now,
            )

            val achievements = dto.extended.achievements.map { it.toEntity(raGameId) }

            // Every progress entry is stored, including ones with both epochs null.
            val userAchievements = dto.userUnlocks.values.map { progress ->
                RaUserAchievement(
                    raAchievementId = progress.raAchievementId,
                    dateEarnedSoftcore = progress.dateEarnedSoftcoreEpochMillis,
                    dateEarnedHardcore = progress.dateEarnedHardcoreEpochMillis,
                )
            }

            repo.persistGameCatalogAndProgress(cache, achievements, userAchievements)
        }

        private suspend fun emitRefreshEvents(raGameId: Int) {
            // With no links for the game, no event is emitted.
            val links = repo.getLinksForGameId(raGameId)
            for (link in links) {
                appEventBus.tryEmitData(
                    DataEvent.RaProgressRefreshed(
                        romId = link.romId,
                        platformId = link.platformId,
                        raGameId = raGameId,
                    ),
                )
            }
        }

        companion object {
            private const val TAG = "SyncRaGameAchievements"

            /** Default freshness window — 1 hour. */
            const val DEFAULT_MAX_AGE_MILLIS = 60_000L * 60L
        }
    }
