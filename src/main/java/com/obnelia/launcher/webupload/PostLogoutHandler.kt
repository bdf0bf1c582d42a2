/*
 * Delegates a logout request to the server's logout handling, passing the call from the routing
 * context.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal class PostLogoutHandler(
    private val server: WebUploadServer,
    private val context: RoutingContext,
) {
    suspend fun run() {
        server.handleLogout(context.call)
    }
}
