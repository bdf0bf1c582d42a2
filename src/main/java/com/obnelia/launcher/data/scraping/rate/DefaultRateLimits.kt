package com.obnelia.launcher.data.scraping.rate

object DefaultRateLimits {
    /**
     * 0.8 requests per second is one request every 1.25 seconds, with bursts of up to two.
     */
    val SCREENSCRAPER = ProviderRateLimitConfig(
        providerId = "screenscraper",
        requestsPerSecond = 0.8f,
        burstSize = 2,
        concurrentGames = 3,
        retryDelayMs = 2000,
    )

    val STEAMGRIDDB = ProviderRateLimitConfig(
        providerId = "steamgriddb",
        requestsPerSecond = 10f,
        burstSize = 20,
        concurrentGames = 5,
        retryDelayMs = 1000,
    )

    /**
     * TheGamesDB is limited to one request every ten seconds.
     */
    val THEGAMESDB = ProviderRateLimitConfig(
        providerId = "thegamesdb",
        requestsPerSecond = 0.1f,
        burstSize = 1,
        concurrentGames = 1,
        retryDelayMs = 5000,
    )

    val IGDB = ProviderRateLimitConfig(
        providerId = "igdb",
        requestsPerSecond = 4f,
        burstSize = 8,
        concurrentGames = 4,
        retryDelayMs = 500,
    )

    /**
     * Keys come from each config's providerId, so the ids used for lookup always match the stored
     * configs.
     */
    val all: Map<String, ProviderRateLimitConfig> = mapOf(
        SCREENSCRAPER.providerId to SCREENSCRAPER,
        STEAMGRIDDB.providerId to STEAMGRIDDB,
        THEGAMESDB.providerId to THEGAMESDB,
        IGDB.providerId to IGDB,
    )

    fun getConfig(providerId: String): ProviderRateLimitConfig? = all[providerId]

    fun getConfigOrDefault(providerId: String): ProviderRateLimitConfig {
        // Unknown ids get ScreenScraper's limits instead of null.
        return all[providerId] ?: SCREENSCRAPER
    }

    /**
     * Return the concurrency setting of the first provider in the list,
     * falling back to ScreenScraper's value when the list is empty or the
     * provider is unknown.
     */
    fun getOptimalConcurrency(providerOrder: List<String>): Int {
        // An unknown first id still yields 3 through getConfigOrDefault, so the fallback after the
        // elvis only applies to an empty list.
        return providerOrder.firstOrNull()?.let { getConfigOrDefault(it).concurrentGames }
            ?: SCREENSCRAPER.concurrentGames
    }
}
