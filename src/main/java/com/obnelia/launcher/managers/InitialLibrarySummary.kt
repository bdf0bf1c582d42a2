package com.obnelia.launcher.managers

/**
 * Carries the totals found by an initial library scan.
 *
 * @param totalGames complete game count found during the scan.
 * @param systemsWithGames number of systems with one or more games.
 */
data class InitialLibrarySummary(
    val totalGames: Int,
    val systemsWithGames: Int,
)
