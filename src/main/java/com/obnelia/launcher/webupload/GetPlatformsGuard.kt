/*
 * Sends a platforms request through the server's read-level guard, passing the platforms handler
 * as the block that guarded may run.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal class GetPlatformsGuard(
    private val server: WebUploadServer,
    private val context: RoutingContext,
) {
    suspend fun run() {
        server.guarded(context, WebUploadRequestProfile.AUTH_READ) {
            GetPlatformsHandler(server, context).run()
        }
    }
}
