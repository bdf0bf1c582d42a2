package com.obnelia.launcher.data.scanning

import android.os.DeadObjectException
import android.util.Log

/**
 * Runs a provider query and, if the document provider backing it dies mid-scan
 * ([DeadObjectException]), re-acquires the provider via [reacquire] and retries. The last
 * attempt lets the exception propagate.
 */
internal object ProviderQueryRetry {
    /** Total attempts: the original query, then one retry after re-acquiring. */
    const val DEFAULT_MAX_QUERY_ATTEMPTS: Int = 2

    internal inline fun <T> queryWithReacquire(
        maxAttempts: Int = DEFAULT_MAX_QUERY_ATTEMPTS,
        reacquire: () -> Unit,
        query: () -> T,
    ): T {
        // Counts failed attempts. With the default of 2, the first DeadObjectException triggers
        // one reacquire and a second is rethrown. With maxAttempts of 1 or less, the first failure
        // is rethrown without reacquiring. Any other exception propagates at once.
        var attempt = 0
        while (true) {
            try {
                return query()
            } catch (e: DeadObjectException) {
                attempt++
                if (attempt >= maxAttempts) throw e
                Log.w(TAG, "Document provider died mid-query; re-acquiring and retrying")
                reacquire()
            }
        }
    }
}

private const val TAG = "ProviderQueryRetry"
