/*
 * Turns a ROM and platform pair into a live stream of achievement progress. invoke builds a
 * trigger stream that fires once at once and again on each matching link-change event.
 * flatMapLatest cancels the previous inner stream and asks progressFlowForCurrentLink to look up
 * the link and game cache again. That inner stream maps each emitted row list through
 * buildProgress.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.dao.RaProgressRow
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Emits the current [RaProgress] for a (romId, platformId), or null when
 * no usable RA link or cached game data exists. Re-emits whenever the link
 * changes (RaLinkChanged data event).
 */
@Singleton
class ObserveRaProgressFlow @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val eventBus: AppEventBus,
) {

    /**
     * Collecting the trigger stream never finishes, so this stream stays live until its collector
     * is cancelled.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    operator fun invoke(romId: String, platformId: String): Flow<RaProgress?> = flow {
        // Emit a trigger immediately, then again on every matching link change,
        // so the inner stream re-resolves raGameId and re-collects the table.
        emit(Unit)
        eventBus.dataEvents
            .filter { it is DataEvent.RaLinkChanged && it.romId == romId && it.platformId == platformId }
            .collect { emit(Unit) }
    }.flatMapLatest {
        progressFlowForCurrentLink(romId, platformId)
    }

    private suspend fun progressFlowForCurrentLink(romId: String, platformId: String): Flow<RaProgress?> {
        val link = repo.getLink(romId, platformId)
        val raGameId = link?.raGameId
        // A link marked NONE counts as unlinked even when it still holds a game id.
        if (link == null || raGameId == null || link.linkedVia == LinkedVia.NONE) {
            return flowOf(null)
        }
        // The null from here is emitted once; a cache stored later is only read after the next
        // matching link-change event.
        val cache = repo.getGameCache(raGameId) ?: return flowOf(null)
        return repo.observeProgressForGame(raGameId).map { rows ->
            buildProgress(raGameId, rows, cache.numAchievements, cache.totalPoints)
        }
    }

    internal fun buildProgress(
        raGameId: Int,
        rows: List<RaProgressRow>,
        totalFromCache: Int,
        pointsTotal: Int,
    ): RaProgress {
        var earnedCount = 0
        var earnedHardcoreCount = 0
        var earnedPoints = 0
        for (row in rows) {
            // An achievement earned in either mode counts once and adds its points once.
            if (row.dateEarnedSoftcore != null || row.dateEarnedHardcore != null) {
                earnedCount++
                earnedPoints += row.points
            }
            if (row.dateEarnedHardcore != null) earnedHardcoreCount++
        }
        // With no rows and a cache count of 40, total is 40 and nothing is earned.
        val total = if (rows.isNotEmpty()) rows.size else totalFromCache
        val award: RaProgress.HighestAward? = when {
            // The total > 0 guards stop an empty game from counting as mastered. With 10 rows: 10
            // hardcore gives MASTERED, 10 earned with 7 hardcore gives COMPLETED, and 3 earned
            // with 1 hardcore gives BEATEN_HARDCORE.
            total > 0 && earnedHardcoreCount == total -> RaProgress.HighestAward.MASTERED
            total > 0 && earnedCount == total -> RaProgress.HighestAward.COMPLETED
            earnedHardcoreCount > 0 -> RaProgress.HighestAward.BEATEN_HARDCORE
            earnedCount > 0 -> RaProgress.HighestAward.BEATEN_SOFTCORE
            else -> null
        }
        // pointsTotal comes from the cache, not from summing row points.
        return RaProgress(
            raGameId,
            earnedCount,
            earnedHardcoreCount,
            total,
            earnedPoints,
            pointsTotal,
            award,
        )
    }
}
