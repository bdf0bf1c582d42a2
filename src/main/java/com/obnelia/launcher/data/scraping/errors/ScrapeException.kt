/*
 * Carries a typed ScrapeError along exception paths; the message is null, so callers read error
 * instead.
 */
package com.obnelia.launcher.data.scraping.errors

class ScrapeException(
    val error: ScrapeError,
    cause: Throwable? = null
) : Exception(null, cause)
