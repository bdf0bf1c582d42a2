/*
 * Sorts any Throwable into a RaFailureReason, so callers can react to a failure category rather
 * than to exception types.
 */
package com.obnelia.launcher.data.retroachievements

import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException

import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

/**
 * Branches are tried top to bottom, so the JSON and socket cases must stay above IOException,
 * which both MalformedJsonException and SocketException extend.
 */
fun Throwable.toRaFailureReason(): RaFailureReason = when (this) {
    is NotAuthenticatedException -> RaFailureReason.NotConfigured
    is RaRateLimitException -> RaFailureReason.RateLimited(retryAfterSeconds)
    is RaInvalidResponseException -> RaFailureReason.InvalidResponse
    is RaHttpException -> RaFailureReason.Server(statusCode)
    is JsonSyntaxException,
    is JsonParseException,
    is JsonIOException,
    is MalformedJsonException,
    -> RaFailureReason.InvalidResponse
    is UnknownHostException,
    is SocketTimeoutException,
    is SocketException,
    is SSLException,
    -> RaFailureReason.Network
    is IOException ->
        if (message?.contains("Use JsonReader.setLenient") == true) {
            // This message text is what Gson's JsonReader uses for malformed JSON, so the I/O
            // error is counted as a bad response.
            RaFailureReason.InvalidResponse
        } else {
            // Any other IOException counts as a network failure.
            RaFailureReason.Network
        }
    else -> RaFailureReason.Unknown
}
