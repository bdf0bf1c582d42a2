package com.obnelia.launcher.managers.scraping

/**
 * Request to start scraping.
 *
 * @param platformIds Platform IDs to scrape (e.g., ["nes", "snes"])
 * @param rescrapeAll If true, re-scrape all games
 */
data class ScrapingRequest(
    val platformIds: List<String>,
    val rescrapeAll: Boolean = false
)
