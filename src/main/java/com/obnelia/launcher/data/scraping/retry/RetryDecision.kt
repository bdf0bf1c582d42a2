package com.obnelia.launcher.data.scraping.retry

/**
 * Decision to retry a failed request
 */
sealed class RetryDecision {

    /**
     * No retry - give up on this request
     */
    data object NoRetry : RetryDecision()


    /**
     * Retry after specified delay
     */
    data class RetryAfter(val delayMs: Long) : RetryDecision()

    /**
     * Stop entire scraping operation
     */
    data object StopScraping : RetryDecision()
}
