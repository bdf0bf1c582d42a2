package com.obnelia.launcher.managers

/**
 * Summary of the game library: game counts when found, an empty library,
 * or unknown.
 */
sealed interface BrowsingStyleSummary {
    data class Found(val totalGames: Int, val systemsWithGames: Int) : BrowsingStyleSummary
    data object Empty : BrowsingStyleSummary
    /**
     * Unknown is separate from Empty: no count was established.
     */
    data object Unknown : BrowsingStyleSummary
}
