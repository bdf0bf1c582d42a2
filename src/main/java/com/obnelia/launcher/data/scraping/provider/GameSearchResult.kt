package com.obnelia.launcher.data.scraping.provider

/** Lightweight search result. */
data class GameSearchResult(
    val id: String,
    val name: String,
    val verified: Boolean = false,
)
