/*
 * Wraps any throwable as a ScrapeException with the fallback error, but returns an existing
 * ScrapeException unchanged so its error is kept.
 */
@file:JvmName("ScrapeErrorKt")

package com.obnelia.launcher.data.scraping.errors

fun Throwable.toScrapeException(fallback: ScrapeError): ScrapeException {
    return when (this) {
        is ScrapeException -> this
        else -> ScrapeException(error = fallback, cause = this)
    }
}
