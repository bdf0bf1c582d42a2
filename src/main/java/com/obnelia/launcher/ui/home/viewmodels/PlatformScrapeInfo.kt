package com.obnelia.launcher.ui.home.viewmodels

/** Game and missing-cover counts for a platform. */
data class PlatformScrapeInfo(
    val platformId: String?,
    val totalGames: Int,
    val gamesMissingCovers: Int
)
