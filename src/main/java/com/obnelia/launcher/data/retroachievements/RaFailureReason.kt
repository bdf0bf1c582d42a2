/*
 * Closed set of failure categories, so a when over it needs no else branch; Server keeps a status
 * code, RateLimited a nullable retry delay.
 */
package com.obnelia.launcher.data.retroachievements

sealed class RaFailureReason {
    data object Network : RaFailureReason()
    data object InvalidResponse : RaFailureReason()
    data class Server(val statusCode: Int) : RaFailureReason()
    data class RateLimited(val retryAfterSeconds: Int?) : RaFailureReason()
    data object NotConfigured : RaFailureReason()
    data object Unknown : RaFailureReason()
}
