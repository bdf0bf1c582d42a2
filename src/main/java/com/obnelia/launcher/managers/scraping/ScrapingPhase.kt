package com.obnelia.launcher.managers.scraping

/**
 * Current phase of the scraping process.
 */
sealed class ScrapingPhase {

    /** No scraping active */
    data object Idle : ScrapingPhase()

    /** Preparing to scrape */
    data object Preparing : ScrapingPhase()

    /**
     * Actively scraping games.
     * @param platformName Display name of the current platform being scraped
     * @param gameName Name of the game currently being scraped
     * @param current Number of games processed so far
     * @param total Total number of games to scrape
     * @param platformIndex Current platform index
     * @param totalPlatforms Total number of platforms to scrape
     */
    data class Scraping(
        val platformName: String,
        val gameName: String,
        val current: Int,
        val total: Int,
        val platformIndex: Int,
        val totalPlatforms: Int
    ) : ScrapingPhase() {
        /**
         * A zero total gives 0f instead of NaN. The result is not clamped, so a current above
         * total goes past 1. For example, 3 of 8 gives 0.375.
         */
        val progressFraction: Float
            get() = if (total > 0) current.toFloat() / total else 0f

        /**
         * Truncates rather than rounds, so 0.375 gives 37 and 2 of 3 gives 66. The value reaches
         * 100 only when current equals total.
         */
        val progressPercent: Int
            get() = (progressFraction * 100).toInt()
    }

    /**
     * Deleting media files for re-scrape.
     */
    data object Deleting : ScrapingPhase()

    /** Scraping completed successfully */
    data class Completed(val summary: ScrapingSummary) : ScrapingPhase()

    /** Scraping failed with an error */
    data class Error(val message: String) : ScrapingPhase()

    /** Scraping was cancelled */
    data object Cancelled : ScrapingPhase()
}
