package com.obnelia.launcher.data.retroachievements

/**
 * A [RaGameExtendedDto] paired with the user's progress on that game.
 */
data class RaGameInfoAndUserProgressDto(
    val extended: RaGameExtendedDto,
    val numAwardedToUser: Int,
    val numAwardedToUserHardcore: Int,
    val userCompletionPercent: Double?,
    val userCompletionHardcorePercent: Double?,
    val highestAwardKind: RaHighestAward?,
    val highestAwardDateEpochMillis: Long?,
    val userUnlocks: Map<Int, RaUserUnlockDto>,
)
