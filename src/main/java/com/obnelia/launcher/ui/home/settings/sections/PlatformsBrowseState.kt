/*
 * Holds one immutable snapshot of a platform list, per-key ROM and hidden counts, refresh and
 * detection flags, and the toggles and counts for the built-in collections.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * Every field is a val, so a change means building a new instance with the data class's copy. The
 * generated equals compares all fields, including the nullable refreshingPlatformId.
 */
data class PlatformsBrowseState(
    val platforms: List<PlatformWithDetails>,
    val romCounts: Map<String, Int>,
    val hiddenCounts: Map<String, Int>,
    val refreshingPlatformId: String?,
    val isRefreshingAll: Boolean,
    val isDetectingPlatforms: Boolean,
    val enableAllCollection: Boolean,
    val enableFavoritesCollection: Boolean,
    val enableRecentlyPlayedCollection: Boolean,
    val enableCollectionsPlatform: Boolean,
    val favoritesCount: Int,
    val recentlyPlayedCount: Int,
    val collectionsCount: Int,
)
