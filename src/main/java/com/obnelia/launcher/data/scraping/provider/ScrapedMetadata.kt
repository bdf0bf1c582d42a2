package com.obnelia.launcher.data.scraping.provider

/**
 * Metadata returned from a scraping source.
 */
data class ScrapedMetadata(
    val title: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val publisher: String? = null,
    val developer: String? = null,
    val description: String? = null
)
