/*
 * Turns an optional library summary into Unknown when absent, Empty at zero or fewer games,
 * otherwise Found with counts.
 */
package com.obnelia.launcher.managers

fun selectBrowsingStyleSummary(
    summary: InitialLibrarySummary?,
): BrowsingStyleSummary = when {
    summary == null -> BrowsingStyleSummary.Unknown
    summary.totalGames <= 0 -> BrowsingStyleSummary.Empty
    else -> BrowsingStyleSummary.Found(
        summary.totalGames,
        summary.systemsWithGames,
    )
}
