/*
 * Carries one game's progress row: console, icon, achievements awarded out of the maximum,
 * percentage won and hardcore mode.
 */
package com.obnelia.launcher.data.retroachievements

data class RaCompletedGameDto(
    val gameId: Int,
    val title: String,
    val consoleId: Int,
    val consoleName: String?,
    val imageIcon: String?,
    val numAwarded: Int,
    val maxPossible: Int,
    val pctWon: Double,
    val hardcoreMode: Boolean,
)
