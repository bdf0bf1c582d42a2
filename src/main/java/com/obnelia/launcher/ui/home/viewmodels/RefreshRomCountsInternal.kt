/*
 * Gathers per-platform visible and hidden ROM counts, plus overall favorites and recently played
 * totals, into one CountsResult.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails

internal suspend fun SettingsViewModel.buildRomCounts(
    platforms: List<PlatformWithDetails>,
    hideMultiDiscParts: Boolean
): SettingsViewModel.CountsResult {
    val hideDiscParts = hideMultiDiscParts
    // Map plus a pair appends the "all_collection" total. A platform whose id equals that key
    // would have its count overwritten.
    val counts = platforms.associate { it.platform.id to romRepository.countVisibleForPlatform(it.platform.id, hideDiscParts) } +
        ("all_collection" to romRepository.countVisibleAll(hideDiscParts))

    // Hidden counts ignore the multi-disc flag, and favorites and recently played are counted
    // once, not per platform.
    val hiddenCounts = platforms.associate { it.platform.id to romRepository.countHiddenGamesForPlatform(it.platform.id) }
    val favoritesCount = romRepository.countFavorites()
    val recentlyPlayedCount = romRepository.countRecentlyPlayed()

    return SettingsViewModel.CountsResult(
        romCounts = counts,
        hiddenCounts = hiddenCounts,
        favoritesCount = favoritesCount,
        recentlyPlayedCount = recentlyPlayedCount
    )
}
