package com.obnelia.launcher.data.retroachievements

/**
 * Summary metadata of a game list entry, including its known hashes.
 */
data class RaGameListEntryDto(
    val id: Int,
    val title: String,
    val consoleId: Int,
    val consoleName: String,
    val imageIcon: String?,
    val numAchievements: Int,
    val numLeaderboards: Int,
    val points: Int,
    val dateModified: String?,
    val hashes: List<String>,
)
