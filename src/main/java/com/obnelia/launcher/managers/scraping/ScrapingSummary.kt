package com.obnelia.launcher.managers.scraping

/**
 * Summary of a completed scraping session.
 */
data class ScrapingSummary(
    val total: Int,
    val successful: Int,
    val noResults: Int,
    val errors: Int,
    val platformsProcessed: Int
)
