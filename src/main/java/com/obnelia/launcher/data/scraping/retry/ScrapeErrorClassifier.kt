package com.obnelia.launcher.data.scraping.retry

import java.io.IOException
import retrofit2.HttpException

/**
 * Determines whether a scrape failure came from the HTTP request layer (Retrofit/network)
 * as opposed to a failure processing the response afterward (parsing, file downloads, etc.).
 */
internal object ScrapeErrorClassifier {

    /**
     * Returns true for errors that count as request-layer failures:
     * - HTTP 5xx server errors
     * - 401/403 authentication and rate-limit (429) responses
     * - Network/IO failures
     *
     * Other [retrofit2.HttpException] status codes and ordinary exceptions are treated as
     * non-request failures.
     */
    fun isRequestFailure(t: Throwable): Boolean = when (t) {
        is HttpException ->
            t.code() == HTTP_UNAUTHORIZED ||
                t.code() == HTTP_FORBIDDEN ||
                t.code() == HTTP_TOO_MANY_REQUESTS ||
                t.code() in SERVER_ERROR_RANGE
        // Connection reset, timeouts, DNS failures, unreachable hosts.
        is IOException -> true
        else -> false
    }

    /**
     * Rethrows [t] when it is a request-layer failure (see [isRequestFailure]); otherwise
     * returns normally.
     */
    fun rethrowIfRequestFailure(t: Throwable) {
        // The throwable is rethrown unchanged, so whatever catches it higher up still sees its
        // original type, status code and stack trace. Any other failure is swallowed here.
        if (isRequestFailure(t)) throw t
    }

    /**
     * These are the same codes that the retry policy's auth, rate-limit and server-error checks
     * test for. Any IOException counts here, even though the policy retries only some of them.
     */
    private const val HTTP_UNAUTHORIZED = 401
    private const val HTTP_FORBIDDEN = 403
    private const val HTTP_TOO_MANY_REQUESTS = 429
    private val SERVER_ERROR_RANGE = 500..599
}
