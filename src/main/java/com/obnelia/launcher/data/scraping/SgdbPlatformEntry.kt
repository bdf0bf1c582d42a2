package com.obnelia.launcher.data.scraping

/**
 * Platform entry for SteamGridDB queries.
 */
data class SgdbPlatformEntry(
    val query: String,
    val gameIds: List<Int> = emptyList()
)
