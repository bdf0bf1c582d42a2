/*
 * Wraps a ScrapingPhase and reports whether a session is still running, treating Idle and finished
 * phases as inactive.
 */
package com.obnelia.launcher.managers.scraping

/**
 * State of the current scraping session.
 */
data class ScrapingSessionState(
    val phase: ScrapingPhase = ScrapingPhase.Idle
) {
    /**
     * True only for Preparing, Scraping and Deleting; a new phase counts as active unless excluded
     * here.
     */
    val isActive: Boolean
        get() = phase !is ScrapingPhase.Idle &&
                phase !is ScrapingPhase.Completed &&
                phase !is ScrapingPhase.Error &&
                phase !is ScrapingPhase.Cancelled

    val isInProgress: Boolean
        get() = isActive
}
