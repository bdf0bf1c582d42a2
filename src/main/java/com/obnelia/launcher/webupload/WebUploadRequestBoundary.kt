/*
 * Screens every HTTP request and WebSocket session the web upload server handles. install adds an
 * application-wide interceptor, which runs first. It sets security headers, takes a per-address
 * lease from a rate limiter, checks the Host header and screens upgrade attempts before letting
 * the pipeline continue. Route handlers then wrap their work in guard, which checks the session
 * cookie, Origin, mutation markers and body type against a profile. WebSocket handlers use
 * guardWebSocketSession instead, which repeats the origin and session checks and holds a separate
 * connection lease. onAuthenticatedActivity is invoked only after a request passes authorization.
 */
package com.obnelia.launcher.webupload

import android.util.Log
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.request.path
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.CloseReason
import io.ktor.websocket.close
import java.util.concurrent.CancellationException

/**
 * Three separate limiters keep the media endpoint, ordinary requests and open WebSocket sessions
 * from using up each other's allowance.
 */
internal class WebUploadRequestBoundary(
    private val policy: WebUploadRequestPolicy,
    private val limiter: WebUploadRequestLimiter,
    private val webSocketLimiter: WebUploadRequestLimiter,
    private val mediaLimiter: WebUploadRequestLimiter,
    private val sessions: WebUploadSessionStore,
    private val onAuthenticatedActivity: () -> Unit,
) {
    fun install(application: Application) {
        // The Setup phase runs before routing, so rejections here never reach a route handler or
        // guard.
        application.intercept(ApplicationCallPipeline.ApplicationPhase.Setup) {
            val call = context
            // Headers are added before any rejection, so 429, 403 and 400 responses carry them as
            // well.
            appendSecurityHeaders(call)
            val requestLimiter = limiterFor(call)
            // A null lease means the caller's address is over its limit. A non-null lease must be
            // closed, which the finally block below does on every exit path.
            val lease = requestLimiter.tryAcquire(call.request.local.remoteAddress)
            if (lease == null) {
                call.response.header(HttpHeaders.RetryAfter, RATE_LIMIT_RETRY_AFTER_SECONDS)
                call.respondText(
                    text = "too many requests",
                    contentType = ContentType.Text.Plain,
                    status = HttpStatusCode.TooManyRequests,
                )
                // finish stops the pipeline, so the request goes no further than the response
                // already sent.
                finish()
                return@intercept
            }

            try {
                val isHostAllowed = policy.isAllowedHost(call.request.headers[HttpHeaders.Host])
                if (!isHostAllowed) {
                    call.respondText(
                        text = "forbidden host",
                        contentType = ContentType.Text.Plain,
                        status = HttpStatusCode.Forbidden,
                    )
                    finish()
                    return@intercept
                }
                // The upgrade protocol is checked before admission, so a non-WebSocket Upgrade
                // value gets 400 without any origin or cookie check.
                if (isUpgradeAttempt(call)) {
                    if (hasInvalidWebSocketUpgradeProtocol(call)) {
                        call.respondText(
                            text = INVALID_WEB_SOCKET_UPGRADE_RESPONSE,
                            contentType = ContentType.Text.Plain,
                            status = HttpStatusCode.BadRequest,
                        )
                        finish()
                        return@intercept
                    }
                    if (!admitWebSocketUpgrade(call)) {
                        finish()
                        return@intercept
                    }
                }
                proceed()
            } finally {
                // The lease is released once proceed returns or throws. Its slot is therefore held
                // for the whole downstream handling of the request.
                lease.close()
            }
        }
    }

    /**
     * The checks run in a fixed order: session, Origin, mutation boundary, content type, then
     * activity notification and the handler. The first check that fails sends its response and
     * returns without running block.
     */
    suspend fun guard(
        context: RoutingContext,
        profile: WebUploadRequestProfile,
        block: suspend () -> Unit,
    ) {
        val call = context.call
        if (profile.requiresSession && !isAuthorized(call)) {
            rejectUnauthorized(call)
            return
        }
        // Requests without an Origin header are not rejected here.
        val origin = call.request.headers[HttpHeaders.Origin]
        if (origin != null && !policy.isAllowedOrigin(origin)) {
            call.respondText(
                text = "forbidden origin",
                contentType = ContentType.Text.Plain,
                status = HttpStatusCode.Forbidden,
            )
            return
        }
        // This runs after the plain Origin check, so a mutation without an Origin header still
        // fails, because hasValidMutationBoundary asks the policy about the null value.
        if (profile.isMutation && !hasValidMutationBoundary(call)) {
            call.respondText(
                text = "forbidden request",
                contentType = ContentType.Text.Plain,
                status = HttpStatusCode.Forbidden,
            )
            return
        }
        if (!hasExpectedContentType(call, profile.bodyType)) {
            call.respondText(
                text = "unsupported content type",
                contentType = ContentType.Text.Plain,
                status = HttpStatusCode.UnsupportedMediaType,
            )
            return
        }
        // Activity is reported only after all checks pass, so rejected requests do not count as
        // session use.
        if (profile.requiresSession) {
            onAuthenticatedActivity()
        }
        runHandler(call, block)
    }

    /**
     * This repeats the origin and session checks made at upgrade time, because the session is
     * checked again once it is open. It then limits concurrent sessions per address, closing with
     * VIOLATED_POLICY on failure.
     */
    suspend fun guardWebSocketSession(
        session: DefaultWebSocketServerSession,
        block: suspend () -> Unit,
    ) {
        if (!policy.isAllowedOrigin(session.call.request.headers[HttpHeaders.Origin]) ||
            !isAuthorized(session.call)
        ) {
            session.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "unauthorized"))
            return
        }
        val lease = webSocketLimiter.tryAcquire(session.call.request.local.remoteAddress)
        if (lease == null) {
            session.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "connection limit"))
            return
        }
        // The lease is held for as long as block runs, which is the lifetime of the session's
        // handling.
        try {
            block()
        } finally {
            lease.close()
        }
    }

    private suspend fun runHandler(
        call: ApplicationCall,
        block: suspend () -> Unit,
    ) {
        try {
            block()
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: Throwable) {
            // The log line carries no exception details.
            Log.e(TAG, "Web Upload request failed")
            // Responding may fail, for example if the handler already began its response.
            // runCatching keeps that second failure from escaping.
            runCatching {
                call.respondText(
                    text = "internal error",
                    contentType = ContentType.Text.Plain,
                    status = HttpStatusCode.InternalServerError,
                )
            }
        }
    }

    private fun isAuthorized(call: ApplicationCall): Boolean {
        // The token comes from the rhsession cookie. A missing cookie passes null to the store.
        return sessions.isValidToken(call.request.cookies["rhsession"])
    }

    private suspend fun rejectUnauthorized(call: ApplicationCall) {
        call.respondText(
            text = "unauthorized",
            contentType = ContentType.Text.Plain,
            status = HttpStatusCode.Unauthorized,
        )
    }

    /**
     * Returns false only after a 403 or 401 response has been sent, so the caller just needs to
     * finish the pipeline.
     */
    private suspend fun admitWebSocketUpgrade(call: ApplicationCall): Boolean {
        if (!policy.isAllowedOrigin(call.request.headers[HttpHeaders.Origin])) {
            call.respondText(
                text = "forbidden origin",
                contentType = ContentType.Text.Plain,
                status = HttpStatusCode.Forbidden,
            )
            return false
        }
        if (isAuthorized(call)) {
            onAuthenticatedActivity()
            return true
        }
        rejectUnauthorized(call)
        return false
    }

    private fun limiterFor(call: ApplicationCall): WebUploadRequestLimiter {
        // Only an exact path match picks the media limiter. A trailing slash or any other path
        // uses the general limiter.
        return if (call.request.path() == "/api/media/cover") {
            mediaLimiter
        } else {
            limiter
        }
    }

    private fun isUpgradeAttempt(call: ApplicationCall): Boolean {
        // Either signal is enough: a Connection token of upgrade or an Upgrade header with any
        // value.
        return hasHeaderToken(call, HttpHeaders.Connection, CONNECTION_UPGRADE) ||
            call.request.headers[HttpHeaders.Upgrade] != null
    }

    private fun hasInvalidWebSocketUpgradeProtocol(call: ApplicationCall): Boolean {
        // A missing Upgrade header is not treated as invalid. So Connection: upgrade alone goes on
        // to admission checks.
        val upgrade = call.request.headers[HttpHeaders.Upgrade] ?: return false
        // Surrounding spaces and case are ignored, so " WebSocket " is accepted.
        return !upgrade.trim().equals(WEBSOCKET_UPGRADE, ignoreCase = true)
    }

    /**
     * Repeated header lines and comma lists are both searched. For example, "keep-alive, Upgrade"
     * splits into "keep-alive" and "Upgrade", and the second matches "upgrade" ignoring case.
     */
    private fun hasHeaderToken(call: ApplicationCall, header: String, token: String): Boolean {
        return call.request.headers.getAll(header).orEmpty()
            .asSequence()
            .flatMap { value -> value.split(',').asSequence() }
            .map { entry -> entry.trim() }
            .any { entry -> entry.equals(token, ignoreCase = true) }
    }

    private fun appendSecurityHeaders(call: ApplicationCall) {
        call.response.header(HEADER_CONTENT_TYPE_OPTIONS, CONTENT_TYPE_OPTIONS_NOSNIFF)
        call.response.header(HEADER_REFERRER_POLICY, REFERRER_POLICY_NO_REFERRER)
        call.response.header(HEADER_FRAME_OPTIONS, FRAME_OPTIONS_DENY)
        call.response.header(HEADER_PERMISSIONS_POLICY, PERMISSIONS_POLICY_LOCKDOWN)
        call.response.header(
            HEADER_CROSS_ORIGIN_OPENER_POLICY,
            CROSS_ORIGIN_OPENER_POLICY_SAME_ORIGIN,
        )
        // no-store applies to every response, not only API paths.
        call.response.header(HttpHeaders.CacheControl, API_CACHE_CONTROL)
    }

    private fun hasValidMutationBoundary(call: ApplicationCall): Boolean {
        if (!policy.isAllowedOrigin(call.request.headers[HttpHeaders.Origin])) {
            return false
        }
        // The custom header must be exactly "1". A request cannot get a custom header like this
        // from a plain cross-site form post.
        if (call.request.headers["X-ObneLia-Request"] != "1") {
            return false
        }
        val fetchSite = call.request.headers[HEADER_SEC_FETCH_SITE]
        // An absent Sec-Fetch-Site header is accepted, while any value other than same-origin,
        // such as same-site, is rejected.
        return fetchSite == null || fetchSite == SEC_FETCH_SITE_SAME_ORIGIN
    }

    private fun hasExpectedContentType(
        call: ApplicationCall,
        bodyType: WebUploadRequestBodyType,
    ): Boolean {
        return when (bodyType) {
            WebUploadRequestBodyType.NONE -> hasNoRequestBody(call)
            WebUploadRequestBodyType.JSON -> hasContentType(call, ContentType.Application.Json)
            WebUploadRequestBodyType.MULTIPART -> hasContentType(call, ContentType.MultiPart.FormData)
        }
    }

    private fun hasNoRequestBody(call: ApplicationCall): Boolean {
        // An unparseable Content-Length such as "abc" becomes null and counts as no body. A value
        // of 5 fails the check.
        val contentLength = call.request.headers[HttpHeaders.ContentLength]?.toLongOrNull()
        // Any Transfer-Encoding or Content-Type header also counts as a body, even when the length
        // is zero.
        return (contentLength == null || contentLength == 0L) &&
            call.request.headers[HttpHeaders.TransferEncoding] == null &&
            call.request.headers[HttpHeaders.ContentType] == null
    }

    private fun hasContentType(call: ApplicationCall, expected: ContentType): Boolean {
        val value = call.request.headers[HttpHeaders.ContentType] ?: return false
        // A Content-Type that does not parse is rejected rather than thrown.
        val parsed = value.runCatching { ContentType.parse(this) }.getOrNull() ?: return false
        // Only type and subtype are compared, so "application/json; charset=utf-8" matches JSON.
        return parsed.contentType.equals(expected.contentType, ignoreCase = true) &&
            parsed.contentSubtype.equals(expected.contentSubtype, ignoreCase = true)
    }

    private companion object {
        const val TAG = "WebUploadServer"
        const val CONNECTION_UPGRADE = "upgrade"
        const val WEBSOCKET_UPGRADE = "websocket"
        const val INVALID_WEB_SOCKET_UPGRADE_RESPONSE = "invalid websocket upgrade"
        const val SEC_FETCH_SITE_SAME_ORIGIN = "same-origin"
        /**
         * Sent as the Retry-After header value on 429 responses, a count of seconds.
         */
        const val RATE_LIMIT_RETRY_AFTER_SECONDS = "60"
        const val HEADER_CONTENT_TYPE_OPTIONS = "X-Content-Type-Options"
        const val CONTENT_TYPE_OPTIONS_NOSNIFF = "nosniff"
        const val HEADER_REFERRER_POLICY = "Referrer-Policy"
        const val REFERRER_POLICY_NO_REFERRER = "no-referrer"
        const val HEADER_FRAME_OPTIONS = "X-Frame-Options"
        const val FRAME_OPTIONS_DENY = "DENY"
        const val HEADER_PERMISSIONS_POLICY = "Permissions-Policy"
        const val HEADER_CROSS_ORIGIN_OPENER_POLICY = "Cross-Origin-Opener-Policy"
        const val CROSS_ORIGIN_OPENER_POLICY_SAME_ORIGIN = "same-origin"
        const val API_CACHE_CONTROL = "no-store"
        const val HEADER_SEC_FETCH_SITE = "Sec-Fetch-Site"
        const val PERMISSIONS_POLICY_LOCKDOWN =
            "camera=(), microphone=(), geolocation=(), payment=(), usb=()"
    }
}
