/*
 * Sorts a Throwable into the error kinds that ScrapeRetryPolicy.evaluate tests, using the Retrofit
 * HTTP status, the socket exception type or the message text. evaluate checks isAuthError first,
 * so a message match stops scraping before any other kind applies.
 */
@file:JvmName("ScrapeRetryPolicyKt")

package com.obnelia.launcher.data.scraping.retry

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

internal fun Throwable.isRateLimitError(): Boolean =
    this is HttpException && code() == 429

internal fun Throwable.isAuthError(): Boolean = when {
    this is HttpException && (code() in listOf(401, 403)) -> true
    // IO failures never count as auth errors, even when their message contains one of the keywords
    // below.
    this is IOException -> false
    else -> {
        // A null message becomes empty and matches no keyword; lowercasing makes the match
        // case-insensitive.
        val msg = message?.lowercase() ?: ""
        msg.contains("api key") ||
        msg.contains("unauthorized") ||
        msg.contains("forbidden") ||
        msg.contains("invalid credentials") ||
        msg.contains("authentication")
    }
}

internal fun Throwable.isNetworkTimeout(): Boolean =
    this is SocketTimeoutException

internal fun Throwable.isConnectionError(): Boolean = when (this) {
    is ConnectException,
    is UnknownHostException -> true
    else -> false
}

internal fun Throwable.isServerError(): Boolean =
    this is HttpException && code() in 500..599
