/*
 * Turns a ROM's RetroAchievements link, cached set data and per-achievement progress into one
 * RetroAchievementsUiState for the home screen. The invoke operator runs a chain of checks, and
 * any of them can return early: platform support, account setup, game resolution through
 * ResolveRaGameUseCase, then a sync of the active set through SyncRaGameAchievementsUseCase. Only
 * after the sync succeeds does it read the game cache, the achievement rows and one progress
 * snapshot from the repository. It then folds them into a header plus an achievement list. The
 * companion holds the two pure decisions, which set to show and which unlock is latest, and the
 * file-level extensions map data-layer enums and rows to UI types.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.dao.RaProgressRow
import com.obnelia.launcher.data.entities.AchievementType
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaSetDisplayMode
import com.obnelia.launcher.data.entities.RaSetType
import com.obnelia.launcher.data.entities.RaSetTypeConfidence
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.retroachievements.NotAuthenticatedException
import com.obnelia.launcher.data.retroachievements.RaMediaUrls
import com.obnelia.launcher.data.retroachievements.RetroAchievementsConsoleIds
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Reduces RetroAchievements data into a ready-to-render [RetroAchievementsUiState].
 */
@Singleton
class BuildRetroAchievementsUiStateUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val resolveRaGame: ResolveRaGameUseCase,
    private val syncRaGameAchievements: SyncRaGameAchievementsUseCase,
) {
    /**
     * Checks run in a fixed order, so a caller sees the first state that applies:
     * UnsupportedPlatform, NotConnected, an error from resolve, Unlinked, an error from sync,
     * NoAchievements, and finally Loaded. force is passed to both resolve and sync.
     * selectedRaGameId is a one-off choice that beats the persisted one only in SELECTED_SET mode.
     */
    suspend operator fun invoke(
        romId: String,
        platformId: String,
        platformInternalName: String,
        force: Boolean = false,
        selectedRaGameId: Int? = null,
    ): RetroAchievementsUiState {
        // Runs before the configuration check, so an unsupported platform reports
        // UnsupportedPlatform even when no account is set up.
        if (RetroAchievementsConsoleIds.getConsoleId(platformInternalName) == null) {
            return RetroAchievementsUiState.UnsupportedPlatform
        }
        if (!repo.isConfigured()) {
            return RetroAchievementsUiState.NotConnected
        }

        // Resolve the RA game linked to this ROM.
        val link = resolveRaGame(
            romId,
            platformId,
            force,
        ).getOrElse { e ->
            return toErrorState(e)
        }
        Log.d("BuildRaState", "rom=$romId platform=$platformId force=$force → linkedVia=${link.linkedVia} raGameId=${link.raGameId}")
        val baseRaGameId = link.raGameId
        // Both conditions return Unlinked. This guard also keeps LinkedVia.NONE from reaching
        // toUiLinkSource, which throws on it.
        if (link.linkedVia == LinkedVia.NONE || baseRaGameId == null) {
            return RetroAchievementsUiState.Unlinked
        }

        // The compatible sets serve twice: as the allow-list that selectActiveRaGameId checks a
        // requested id against, and as the set switcher list in the Loaded state.
        val compatibleSets = repo.getCompatibleSetsForRom(romId, platformId)
        val activeRaGameId = selectActiveRaGameId(
            baseRaGameId = baseRaGameId,
            selectedRaGameId = selectedRaGameId,
            persistedSelectedRaGameId = link.selectedRaGameId,
            displayMode = link.displayMode ?: RaSetDisplayMode.BASE_ONLY,
            compatibleRaGameIds = compatibleSets.map { it.raGameId }.toSet(),
        )

        // Sync the active set before reading its cached data.
        val syncResult = syncRaGameAchievements(activeRaGameId, force = force, maxAgeMillis = 0L)
        // maxAgeMillis is passed as 0 on every call. A failed sync returns an error state rather
        // than falling back to whatever is already cached.
        if (syncResult.isFailure) {
            // A failed Kotlin Result always carries its exception, so requireNotNull does not
            // throw here.
            val e = requireNotNull(syncResult.exceptionOrNull())
            return toErrorState(e)
        }

        val cache = repo.getGameCache(activeRaGameId)
        val achievements = repo.getAchievementsForGame(activeRaGameId)
        // A missing cache row and an empty achievement list both count as NoAchievements, since
        // the header below needs the cache for title, totals and award.
        if (cache == null || achievements.isEmpty()) {
            return RetroAchievementsUiState.NoAchievements
        }
        // first() takes one snapshot of the progress flow instead of observing it, so later
        // unlocks appear only on the next invoke.
        val progressRows = repo.observeProgressForGame(activeRaGameId).first()
        // If two rows share an achievement id, associateBy keeps the last one. Achievements with
        // no row get null dates and so render as locked.
        val progressByAchievementId = progressRows.associateBy { it.raAchievementId }

        val uiAchievements = achievements.map { entity ->
            val progress = progressByAchievementId[entity.raAchievementId]
            RetroAchievementsUiState.Achievement(
                id = entity.raAchievementId,
                title = entity.title,
                description = entity.description,
                points = entity.points,
                type = entity.type.toUiType(),
                badgeUrlEarned = RaMediaUrls.earnedBadge(entity.badgeName),
                badgeUrlLocked = RaMediaUrls.lockedBadge(entity.badgeName),
                earnedAtEpochMillis = progress?.dateEarnedSoftcore,
                earnedHardcoreAtEpochMillis = progress?.dateEarnedHardcore,
                displayOrder = entity.displayOrder,
            )
        }

        // Counts from the cache win when present; otherwise they are derived from the progress
        // rows. For example, with null cache counts and three rows earned softcore-only,
        // hardcore-only and not at all, earned is 2, earnedHardcore is 1, and pointsEarned sums
        // the points of the first two rows.
        val header = RetroAchievementsUiState.Header(
            raGameId = activeRaGameId,
            title = cache.title,
            iconUrl = RaMediaUrls.gameIcon(cache.iconPath),
            earned = cache.userEarnedAchievements ?: progressRows.count { it.isEarned() },
            earnedHardcore = cache.userEarnedHardcore ?: progressRows.count { it.isHardcoreEarned() },
            total = cache.numAchievements,
            pointsEarned = cache.userPointsEarned ?: progressRows.filter { it.isEarned() }.sumOf { it.points },
            pointsTotal = cache.totalPoints,
            highestAward = cache.userHighestAward.toUiAward(),
            latestUnlock = deriveLatestUnlock(uiAchievements),
            linkSource = link.linkedVia.toUiLinkSource(),
        )

        // displayMode falls back to BASE_ONLY the same way as in the set selection, so the mode
        // reported matches the one used to choose activeRaGameId.
        return RetroAchievementsUiState.Loaded(
            header = header,
            achievements = uiAchievements,
            compatibleSets = compatibleSets.toUiSetSummaries(baseRaGameId),
            activeRaGameId = activeRaGameId,
            displayMode = (link.displayMode ?: RaSetDisplayMode.BASE_ONLY).toUiDisplayMode(),
        )
    }

    /**
     * Only NotAuthenticatedException maps to NotConnected. Every other failure from resolve or
     * sync is reported as SyncFailed with the exception's message, which may be null.
     */
    private fun toErrorState(error: Throwable): RetroAchievementsUiState =
        if (error is NotAuthenticatedException) RetroAchievementsUiState.NotConnected
        else RetroAchievementsUiState.Error(RetroAchievementsUiState.ErrorReason.SyncFailed, error.message)

    companion object {
        // Each achievement gives at most one candidate: its hardcore date if set, else its
        // softcore date, else none. The candidate with the largest timestamp wins. E.g. A earned
        // hardcore at 500 and softcore at 900, B softcore at 700: A's candidate is 500, so B wins
        // at 700 even though A's softcore time is later. Returns null when nothing is earned, and
        // maxByOrNull keeps the first in list order on equal timestamps.
        internal fun deriveLatestUnlock(
            achievements: List<RetroAchievementsUiState.Achievement>,
        ): RetroAchievementsUiState.LatestUnlock? {
            return achievements.mapNotNull { achievement ->
                when {
                    achievement.earnedHardcoreAtEpochMillis != null -> RetroAchievementsUiState.LatestUnlock(
                        achievementId = achievement.id,
                        title = achievement.title,
                        description = achievement.description,
                        badgeUrl = achievement.badgeUrlEarned,
                        points = achievement.points,
                        unlockedAtEpochMillis = achievement.earnedHardcoreAtEpochMillis,
                        hardcore = true,
                    )
                    achievement.earnedAtEpochMillis != null -> RetroAchievementsUiState.LatestUnlock(
                        achievementId = achievement.id,
                        title = achievement.title,
                        description = achievement.description,
                        badgeUrl = achievement.badgeUrlEarned,
                        points = achievement.points,
                        unlockedAtEpochMillis = achievement.earnedAtEpochMillis,
                        hardcore = false,
                    )
                    else -> null
                }
            }.maxByOrNull { it.unlockedAtEpochMillis }
        }

        // Picks the set to sync and show. In SELECTED_SET mode the per-call choice beats the
        // persisted one, which beats the base id; BASE_ONLY ignores both selections.
        internal fun selectActiveRaGameId(
            baseRaGameId: Int,
            selectedRaGameId: Int?,
            persistedSelectedRaGameId: Int?,
            displayMode: RaSetDisplayMode,
            compatibleRaGameIds: Set<Int>,
        ): Int {
            val requestedId = when (displayMode) {
                RaSetDisplayMode.SELECTED_SET ->
                    selectedRaGameId ?: persistedSelectedRaGameId ?: baseRaGameId
                RaSetDisplayMode.BASE_ONLY -> baseRaGameId
            }
            // A requested id that is neither the base nor one of the compatible sets falls back to
            // the base. E.g. base 10, compatible {10, 25}: SELECTED_SET with selected 99 gives 10,
            // and selected null with persisted 25 gives 25.
            return requestedId.takeIf { it == baseRaGameId || it in compatibleRaGameIds } ?: baseRaGameId
        }
    }
}

private const val BUILD_RA_STATE_TAG = "BuildRaState"

/** Maps the Room-layer [AchievementType] to the UI layer's presentation enum. */
private fun AchievementType.toUiType(): RetroAchievementsUiState.AchievementTypeLabel = when (this) {
    AchievementType.PROGRESSION  -> RetroAchievementsUiState.AchievementTypeLabel.PROGRESSION
    AchievementType.WIN_CONDITION -> RetroAchievementsUiState.AchievementTypeLabel.WIN_CONDITION
    AchievementType.MISSABLE     -> RetroAchievementsUiState.AchievementTypeLabel.MISSABLE
    AchievementType.STANDARD     -> RetroAchievementsUiState.AchievementTypeLabel.STANDARD
}

/** Maps the persisted highest-award string to the UI's award enum. */
private fun String?.toUiAward(): RetroAchievementsUiState.HighestAward? = when (this) {
    "BEATEN_HARDCORE" -> RetroAchievementsUiState.HighestAward.BEATEN_HARDCORE
    "BEATEN_SOFTCORE" -> RetroAchievementsUiState.HighestAward.BEATEN_SOFTCORE
    "MASTERED"        -> RetroAchievementsUiState.HighestAward.MASTERED
    "COMPLETED"       -> RetroAchievementsUiState.HighestAward.COMPLETED
    else              -> null
}

/**
 * Maps the Room-layer [LinkedVia] to the UI layer's [LinkSource].
 * Only call for non-NONE values; NONE must be filtered out before reaching here.
 */
private fun LinkedVia.toUiLinkSource(): RetroAchievementsUiState.LinkSource = when (this) {
    LinkedVia.HASH   -> RetroAchievementsUiState.LinkSource.HASH
    LinkedVia.NAME   -> RetroAchievementsUiState.LinkSource.NAME
    LinkedVia.MANUAL -> RetroAchievementsUiState.LinkSource.MANUAL
    // Throws IllegalStateException. invoke returns Unlinked for NONE before building the header,
    // so this branch is not reached from there.
    LinkedVia.NONE   -> error("LinkedVia.NONE filtered before toUiLinkSource — see Unlinked guard")
}

/** `true` when the row represents an earned achievement. */
private fun RaProgressRow.isEarned(): Boolean =
    dateEarnedSoftcore != null || dateEarnedHardcore != null

/** `true` when the row was earned in Hardcore mode. */
private fun RaProgressRow.isHardcoreEarned(): Boolean = dateEarnedHardcore != null

/** Pure mapper — converts cached set rows into the UI switcher's summary list. */
private fun List<RaCompatibleSetEntry>.toUiSetSummaries(
    baseRaGameId: Int,
): List<RetroAchievementsUiState.SetSummary> = sortedWith(
    compareBy<RaCompatibleSetEntry> { if (it.raGameId == baseRaGameId || it.setType == RaSetType.BASE) 0 else 1 }
        .thenBy { it.setType.displayOrder() }
        .thenBy { it.title.lowercase() },
).map { entry ->
    RetroAchievementsUiState.SetSummary(
        raGameId = entry.raGameId,
        title = entry.title,
        type = entry.setType.toUiSetType(),
        inferred = entry.setTypeConfidence == RaSetTypeConfidence.INFERRED,
        parentGameId = entry.parentGameId,
    )
}

private fun RaSetType.toUiSetType(): RetroAchievementsUiState.SetType = when (this) {
    RaSetType.BASE -> RetroAchievementsUiState.SetType.BASE
    RaSetType.BONUS -> RetroAchievementsUiState.SetType.BONUS
    RaSetType.CHALLENGE -> RetroAchievementsUiState.SetType.CHALLENGE
    RaSetType.SPECIALTY -> RetroAchievementsUiState.SetType.SPECIALTY
    RaSetType.EXCLUSIVE -> RetroAchievementsUiState.SetType.EXCLUSIVE
    RaSetType.UNKNOWN -> RetroAchievementsUiState.SetType.UNKNOWN
}

private fun RaSetDisplayMode.toUiDisplayMode(): RetroAchievementsUiState.SetDisplayMode = when (this) {
    RaSetDisplayMode.BASE_ONLY -> RetroAchievementsUiState.SetDisplayMode.BASE_ONLY
    RaSetDisplayMode.SELECTED_SET -> RetroAchievementsUiState.SetDisplayMode.SELECTED_SET
}

/**
 * Secondary sort key for toUiSetSummaries. The primary key there puts first any entry that either
 * matches the base id or is typed BASE. This rank then orders BASE, BONUS, CHALLENGE, SPECIALTY,
 * EXCLUSIVE, UNKNOWN, and lowercase titles break the remaining ties. E.g. a BONUS entry whose id
 * equals the base id sorts ahead of a CHALLENGE entry titled "A".
 */
private fun RaSetType.displayOrder(): Int = when (this) {
    RaSetType.BASE -> 0
    RaSetType.BONUS -> 1
    RaSetType.CHALLENGE -> 2
    RaSetType.SPECIALTY -> 3
    RaSetType.EXCLUSIVE -> 4
    RaSetType.UNKNOWN -> 5
}
