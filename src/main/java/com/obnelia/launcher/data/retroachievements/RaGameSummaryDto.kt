package com.obnelia.launcher.data.retroachievements

/** Summary of a RetroAchievements game. */
data class RaGameSummaryDto(
    val id: Int,
    val title: String,
    val consoleId: Int,
    val consoleName: String,
    val imageIcon: String?,
    val developer: String?,
    val publisher: String?,
    val genre: String?,
    val released: String?,
    val parentGameId: Int? = null,
)
