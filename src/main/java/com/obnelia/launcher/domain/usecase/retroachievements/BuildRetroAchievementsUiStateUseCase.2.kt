package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.dao.RaProgressRow
import com.obnelia.launcher.data.entities.AchievementType
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaSetDisplayMode
import com.obnelia.launcher.data.entities.RaSetType
import com.obnelia.launcher.data.entities.RaSetTypeConfidence
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState

/**
 * Constant is file-private, so the tag appears on this file's log lines only.
 */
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
    // The `when` has to cover every enum value, so NONE is kept here but throws
    // IllegalStateException; callers must drop unlinked rows before mapping.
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
        setType = entry.setType.toUiSetType(),
        isInferredClassification = entry.setTypeConfidence == RaSetTypeConfidence.INFERRED,
        parentGameId = entry.parentGameId,
    )
}

/**
 * No `else` branch, so adding a RaSetType constant stops compilation here and in displayOrder
 * until it is mapped.
 */
private fun RaSetType.toUiSetType(): RetroAchievementsUiState.SetType = when (this) {
    RaSetType.BASE -> RetroAchievementsUiState.SetType.BASE
    RaSetType.BONUS -> RetroAchievementsUiState.SetType.BONUS
    RaSetType.CHALLENGE -> RetroAchievementsUiState.SetType.CHALLENGE
    RaSetType.SPECIALTY -> RetroAchievementsUiState.SetType.SPECIALTY
    RaSetType.EXCLUSIVE -> RetroAchievementsUiState.SetType.EXCLUSIVE
    RaSetType.UNKNOWN -> RetroAchievementsUiState.SetType.UNKNOWN
}

/**
 * One-to-one mapping; the exhaustive `when` keeps both enums in step.
 */
private fun RaSetDisplayMode.toUiDisplayMode(): RetroAchievementsUiState.SetDisplayMode = when (this) {
    RaSetDisplayMode.BASE_ONLY -> RetroAchievementsUiState.SetDisplayMode.BASE_ONLY
    RaSetDisplayMode.SELECTED_SET -> RetroAchievementsUiState.SetDisplayMode.SELECTED_SET
}

/**
 * Second sort key, used after the base-first key. Example: a BONUS set titled "Zeta" sorts before
 * a CHALLENGE set titled "Alpha" (1 < 2). The lowercased title only breaks ties within the same
 * type.
 */
private fun RaSetType.displayOrder(): Int = when (this) {
    RaSetType.BASE -> 0
    RaSetType.BONUS -> 1
    RaSetType.CHALLENGE -> 2
    RaSetType.SPECIALTY -> 3
    RaSetType.EXCLUSIVE -> 4
    RaSetType.UNKNOWN -> 5
}
