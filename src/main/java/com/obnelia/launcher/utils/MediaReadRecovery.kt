package com.obnelia.launcher.utils

import java.io.IOException

/**
 * Indexed by retry attempt from 0. Attempt 0 waits 500 ms and attempt 3 waits 10 s, about 16 s in
 * all. Attempt 4 gets null.
 */
private val MEDIA_READ_RETRY_DELAYS_MS: List<Long> = listOf(
    500L,
    1_500L,
    4_000L,
    10_000L
)

/**
 * The delay before retry number [attempt] from a fixed schedule, or null once the
 * schedule is exhausted.
 */
fun mediaReadRetryDelayMs(attempt: Int): Long? = MEDIA_READ_RETRY_DELAYS_MS.getOrNull(attempt)

/**
 * Whether a failed read is worth retrying at all: any IOException, except one caused
 * by a SecurityException (a missing permission grant).
 */
fun canRetryMediaRead(error: Throwable): Boolean =
    error is IOException && error.cause !is SecurityException
