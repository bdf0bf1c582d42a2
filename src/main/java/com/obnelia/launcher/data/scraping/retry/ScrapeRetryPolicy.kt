package com.obnelia.launcher.data.scraping.retry

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Retry policy for scraping errors
 * Implements different strategies for different error types
 */
@Singleton
class ScrapeRetryPolicy @Inject constructor() {

    companion object {
        private const val MAX_RATE_LIMIT_RETRIES = 3
        private const val MAX_NETWORK_RETRIES = 1
        private const val MAX_CONNECTION_RETRIES = 1
        private const val MAX_SERVER_RETRIES = 2

        private const val BASE_BACKOFF_MS = 2000L  // 2 seconds
        private const val MAX_BACKOFF_MS = 30000L   // 30 seconds
        private const val NETWORK_RETRY_DELAY_MS = 1000L
        private const val CONNECTION_RETRY_DELAY_MS = 2000L
        private const val SERVER_RETRY_DELAY_MS = 5000L
    }

    /**
     * Evaluate whether to retry based on error type and attempt number
     */
    fun evaluate(error: Throwable, attemptNumber: Int): RetryDecision {
        // Branch order matters. The auth check runs first because it can also match non-HTTP
        // errors by message, and a 401 or 403 must stop scraping before any retry rule is tried.
        return when {
            // Auth errors - stop immediately
            error.isAuthError() -> RetryDecision.StopScraping

            // Rate limit - exponential backoff
            error.isRateLimitError() -> {
                // Attempts 1 to 3 back off, at 2000, 4000 and 8000 ms. A fourth evaluation gives
                // up.
                if (attemptNumber > MAX_RATE_LIMIT_RETRIES) RetryDecision.NoRetry
                else RetryDecision.RetryAfter(calculateExponentialBackoff(attemptNumber))
            }

            // Network/timeout - 1 retry with 1s delay
            error.isNetworkTimeout() -> {
                // With a limit of 1, only attemptNumber 0 is retried here. Every later attempt
                // gets NoRetry. The connection and server branches follow the same comparison.
                if (attemptNumber >= MAX_NETWORK_RETRIES) RetryDecision.NoRetry
                else RetryDecision.RetryAfter(NETWORK_RETRY_DELAY_MS)
            }

            // Connection errors - 1 retry with 2s delay
            error.isConnectionError() -> {
                if (attemptNumber >= MAX_CONNECTION_RETRIES) RetryDecision.NoRetry
                else RetryDecision.RetryAfter(CONNECTION_RETRY_DELAY_MS)
            }

            // Server errors - 2 retries with 5s delay
            error.isServerError() -> {
                if (attemptNumber >= MAX_SERVER_RETRIES) RetryDecision.NoRetry
                else RetryDecision.RetryAfter(SERVER_RETRY_DELAY_MS)
            }

            // All other errors - no retry
            else -> RetryDecision.NoRetry
        }
    }

    /**
     * Calculate exponential backoff with max cap
     */
    private fun calculateExponentialBackoff(attempt: Int): Long {
        // attempt 1 gives 2000 ms and attempt 3 gives 8000 ms. Attempt 5 would give 32000 ms,
        // which is capped to 30000.
        val backoff = BASE_BACKOFF_MS * (1L shl (attempt - 1)) // 2^(attempt-1) * base
        return backoff.coerceAtMost(MAX_BACKOFF_MS)
    }
}
