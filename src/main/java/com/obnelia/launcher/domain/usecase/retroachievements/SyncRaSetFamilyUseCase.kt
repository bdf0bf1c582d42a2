/*
 * Refreshes the set metadata (parent game, set type with its confidence, and title) for each
 * compatible set stored for a ROM on a platform. For each entry, it either reuses a fresh cache
 * row or fetches extended game data, classifies it with RaSetClassifier, and upserts a rebuilt
 * cache row that carries over the user progress fields. The refined list then replaces the stored
 * compatible sets and is returned as a success. The clock is read once per call, so every entry
 * shares one timestamp.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaGameCache
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncRaSetFamilyUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository
) {
    companion object {
        private const val TAG = "SyncRaSetFamily"
        /**
         * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
         */
        const val DEFAULT_MAX_AGE_MILLIS: Long = 7L * 24L * 60L * 60L * 1000L
    }

    // Injectable clock so tests can simulate time passing between calls.
    // Defaults to System.currentTimeMillis.
    internal var clock: () -> Long = { System.currentTimeMillis() }

    suspend operator fun invoke(
        romId: String,
        platformId: String,
        force: Boolean = false,
        maxAgeMillis: Long = DEFAULT_MAX_AGE_MILLIS,
    ): Result<List<RaCompatibleSetEntry>> {
        // A single reading keeps every staleness check and every written
        // lastSetMetadataRefreshedAt on the same instant.
        val now = clock()
        val sets = repo.getCompatibleSetsForRom(romId, platformId)
        // With no sets, nothing is replaced in storage and the call succeeds with an empty list.
        if (sets.isEmpty()) return Result.success(emptyList())

        val refined = sets.map { entry: RaCompatibleSetEntry ->
            val cache = repo.getGameCache(entry.raGameId)
            // A missing cache row or a null refresh time counts as stale. Because the comparison
            // is >=, a row refreshed at 1,000 becomes stale once now reaches 604,801,000 under the
            // default age, and a maxAgeMillis of 0 makes every row stale.
            val isStale = cache?.lastSetMetadataRefreshedAt?.let { now - it >= maxAgeMillis } ?: true
            // Setting force skips the cache and refetches every entry, even fresh ones.
            if (!force && cache != null && !isStale) {
                // Cached set metadata is still fresh; reuse it.
                entry.copy(
                    parentGameId = cache.parentGameId,
                    setType = cache.setType,
                    setTypeConfidence = cache.setTypeConfidence,
                    title = cache.title
                )
            } else {
                // A failed fetch leaves the entry unchanged instead of
                // failing the whole sync.
                val result = repo.fetchGameExtended(entry.raGameId)
                // Only a failed fetch is absorbed here. An exception thrown while classifying or
                // upserting inside onSuccess is not caught by fold and leaves invoke.
                result.fold(
                    onSuccess = { dto ->
                        val classification = RaSetClassifier.classify(
                            title = dto.summary.title,
                            parentGameId = dto.summary.parentGameId
                        )
                        val updated = RaGameCache(
                            raGameId = entry.raGameId,
                            title = dto.summary.title,
                            raConsoleId = dto.summary.consoleId,
                            iconPath = dto.summary.imageIcon,
                            numAchievements = dto.numAchievements,
                            totalPoints = dto.totalPoints,
                            developer = dto.summary.developer,
                            publisher = dto.summary.publisher,
                            genre = dto.summary.genre,
                            released = dto.summary.released,
                            parentGameId = dto.summary.parentGameId,
                            setType = classification.type,
                            setTypeConfidence = classification.confidence,
                            lastSetMetadataRefreshedAt = now,
                            userEarnedAchievements = cache?.userEarnedAchievements,
                            userEarnedHardcore = cache?.userEarnedHardcore,
                            userPointsEarned = cache?.userPointsEarned,
                            userHighestAward = cache?.userHighestAward,
                            userProgressLastRefreshedAt = cache?.userProgressLastRefreshedAt,
                            // Preserve an existing lastRefreshedAt so this partial update
                            // does not mark the row fresh.
                            lastRefreshedAt = cache?.lastRefreshedAt ?: now
                        )
                        repo.upsertGameCache(updated)
                        entry.copy(
                            parentGameId = dto.summary.parentGameId,
                            setType = classification.type,
                            setTypeConfidence = classification.confidence,
                            title = dto.summary.title
                        )
                    },
                    onFailure = { err ->
                        // Per-entry failures don't escape this function: log a
                        // warning and leave the existing row unchanged.
                        Log.w(TAG, "Set metadata sync failed for ${entry.raGameId}", err)
                        entry
                    }
                )
            }
        }

        // Persist the refined list so the parentGameId/setType rewrites
        // survive the replace.
        repo.replaceCompatibleSetsForRom(romId, platformId, refined)
        // Every path that returns gives success, so per-entry fetch failures show up only as
        // unchanged entries in the list.
        return Result.success(refined)
    }
}
