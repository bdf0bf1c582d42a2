/*
 * Services that extension routes receive: the shared session store, an authorization check,
 * session-cookie issuing, unauthorized and error responses, and guard wrappers that each take a
 * handler block for one kind of request.
 */
package com.obnelia.launcher.webupload

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.RoutingContext

interface WebUploadBuildRouteHost {
    val sessions: WebUploadSessionStore

    fun isAuthorized(call: RoutingCall): Boolean

    fun issueSessionCookie(call: RoutingCall, token: String)

    suspend fun rejectUnauthorized(call: RoutingCall)

    suspend fun respondError(call: RoutingCall, status: HttpStatusCode, error: String)

    /**
     * read, mutation, JSON mutation and static content each have their own guard, so a route picks
     * the one matching its request kind.
     */
    suspend fun guardRead(context: RoutingContext, block: suspend () -> Unit)

    suspend fun guardMutation(context: RoutingContext, block: suspend () -> Unit)

    suspend fun guardJsonMutation(context: RoutingContext, block: suspend () -> Unit)

    suspend fun guardStatic(context: RoutingContext, block: suspend () -> Unit)
}
