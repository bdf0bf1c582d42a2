/*
 * Builds one wall preview entry per ROM id from stored RetroAchievements progress snapshots and
 * unlock rows. The invoke method first removes duplicate ids. It then loads base snapshots and,
 * only in AllCompatibleSets mode, compatible snapshots, and merges the two through
 * aggregateCompatibleSnapshots. Next it loads the unlocks for every game id involved, picks the
 * newest unlock per ROM, and pairs it with the merged progress. The achievements mode is read once
 * per call from the current preference value.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.dao.RaProgressSnapshotRow
import com.obnelia.launcher.data.preferences.WallViewPreferences
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.retroachievements.RaMediaUrls
import com.obnelia.launcher.ui.home.RaProgressSummary
import com.obnelia.launcher.ui.home.WallGameAchievementsMode
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import com.obnelia.launcher.ui.home.viewmodels.WallPreviewCacheEntry

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Loads RetroAchievements progress for a list of ROM ids and turns it into wall preview entries.
 *
 * Rows that share a `romId` are collapsed into a single summary entry, so the Wall shows one
 * progress value per ROM.
 *
 * The latest unlock per ROM is resolved from the unlocks of the matching `raGameId`s.
 *
 * In AllCompatibleSets mode, the compatible progress snapshots are folded into the base ones.
 */
@Singleton
class LoadPlatformRaProgressUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val wallViewPreferences: WallViewPreferences,
) {

    internal suspend operator fun invoke(romIds: List<String>): Map<String, WallPreviewCacheEntry> {
        // Both early returns happen before any repository query.
        if (romIds.isEmpty()) return emptyMap()
        if (!repo.isConfigured()) return emptyMap()
        val norm = romIds.distinct()

        // Rows with zero total achievements are dropped, so an empty set neither shows progress
        // nor adds to the aggregated sums.
        val baseSnapshots = repo.getProgressSnapshotsForRomIds(norm).filter { it.totalAchievements > 0 }
        val mode = wallViewPreferences.settings.value.game.achievementsMode
        val compatibleSnapshots = if (mode == WallGameAchievementsMode.AllCompatibleSets) {
            repo.getCompatibleProgressSnapshotsForRomIds(norm).filter { it.totalAchievements > 0 }
        } else {
            emptyList()
        }
        val snapshots = aggregateCompatibleSnapshots(
            baseSnapshots = baseSnapshots,
            compatibleSnapshots = compatibleSnapshots,
        )
        // Returning here also skips the unlock query when nothing is left to show.
        if (snapshots.isEmpty()) return emptyMap()

        // In AllCompatibleSets mode use the unaggregated rows so "latest" picks the freshest unlock across all sets.
        val latestSnapshots =
            if (compatibleSnapshots.isNotEmpty()) {
                (baseSnapshots + compatibleSnapshots).distinctBy { it.romId to it.raGameId }
            } else {
                snapshots
            }

        // Duplicate game ids are removed so each game appears once in the unlock query.
        val raGameIds = latestSnapshots.map { it.raGameId }.distinct()
        // The first unlock row per game is taken as that game's latest unlock.
        val unlocks = repo.getUnlockedAchievementsForGames(raGameIds)
            .groupBy { it.raGameId }
            .mapValues { (_, rows) ->
                val r = rows.first()
                // The badge URL is built with RaMediaUrls.earnedBadge from the stored badge name.
                RetroAchievementsUiState.LatestUnlock(
                    achievementId = r.raAchievementId,
                    title = r.title,
                    description = r.description,
                    badgeUrl = RaMediaUrls.earnedBadge(r.badgeName),
                    points = r.points,
                    unlockedAtEpochMillis = r.unlockedAtEpochMillis,
                    hardcore = r.hardcore,
                )
            }

        // For example, if ROM r1 covers game 10 with its unlock at 500 and game 20 with its unlock
        // at 900, then 900 wins. Games without an unlock are skipped, and the value is null when
        // none of the games has one.
        val latestPerRom = latestSnapshots.groupBy { it.romId }.mapValues { (_, rows) ->
            rows.mapNotNull { unlocks[it.raGameId] }
                .maxByOrNull { it.unlockedAtEpochMillis }
        }

        // When several snapshots share a romId, associate keeps the last one. If no unlock was
        // resolved for the ROM, the fallback is the unlock of the snapshot's own game.
        return snapshots.associate { snap ->
            snap.romId to WallPreviewCacheEntry(
                progress = RaProgressSummary(
                    raGameId = snap.raGameId,
                    earned = snap.earnedAchievements,
                    earnedHardcore = snap.earnedHardcore,
                    total = snap.totalAchievements,
                    pointsEarned = snap.pointsEarned,
                    pointsTotal = snap.totalPoints,
                ),
                latestUnlock = latestPerRom[snap.romId] ?: unlocks[snap.raGameId],
            )
        }
    }

    private fun aggregateCompatibleSnapshots(
        baseSnapshots: List<RaProgressSnapshotRow>,
        compatibleSnapshots: List<RaProgressSnapshotRow>,
    ): List<RaProgressSnapshotRow> {
        if (compatibleSnapshots.isEmpty()) return baseSnapshots

        // distinctBy keeps the first occurrence, so a base row wins over a compatible row with the
        // same romId and raGameId.
        val all = (baseSnapshots + compatibleSnapshots).distinctBy { it.romId to it.raGameId }
        // Sorting fixes which row comes first in each group, and that row supplies every field
        // that is not summed.
        val grouped = all.sortedWith(compareBy<RaProgressSnapshotRow> { it.romId }.thenBy { it.raGameId }).groupBy { it.romId }
        val baseByRomId = baseSnapshots.associateBy { it.romId }
        // For example, base (r1, game 5, 10 total, 3 earned) plus compatible (r1, game 8, 20
        // total, 4 earned) gives one row for game 5 with 30 total and 7 earned. The base game id
        // is kept when one exists.
        val aggregatedByRomId = grouped.mapValues { (_, rows) ->
            val baseRow = baseByRomId[rows.first().romId]
            rows.first().copy(
                raGameId = baseRow?.raGameId ?: rows.first().raGameId,
                totalAchievements = rows.sumOf { it.totalAchievements },
                totalPoints = rows.sumOf { it.totalPoints },
                earnedAchievements = rows.sumOf { it.earnedAchievements },
                earnedHardcore = rows.sumOf { it.earnedHardcore },
                pointsEarned = rows.sumOf { it.pointsEarned },
            )
        }

        // The base order is preserved. Base rows sharing a romId all map to the same aggregated
        // row.
        val result = baseSnapshots.map { baseRow ->
            aggregatedByRomId[baseRow.romId] ?: baseRow
        }.toMutableList()
        // ROMs that appear only among the compatible snapshots are appended after the base rows,
        // in ascending romId order.
        result += aggregatedByRomId
            .filterKeys { romId -> romId !in baseByRomId.keys }
            .values
        return result
    }
}
