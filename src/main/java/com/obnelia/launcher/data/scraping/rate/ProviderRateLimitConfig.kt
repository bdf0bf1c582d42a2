package com.obnelia.launcher.data.scraping.rate

/**
 * Rate limit configuration for each provider.
 */
data class ProviderRateLimitConfig(
    val providerId: String,
    val requestsPerSecond: Float,
    val burstSize: Int,
    val concurrentGames: Int,
    val retryDelayMs: Long,
)
