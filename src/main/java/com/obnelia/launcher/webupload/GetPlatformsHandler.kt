/*
 * Delegates a platforms request to the server, passing the call taken from the routing context.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal class GetPlatformsHandler(
    private val server: WebUploadServer,
    private val context: RoutingContext,
) {
    suspend fun run() {
        server.handlePlatforms(context.call)
    }
}
