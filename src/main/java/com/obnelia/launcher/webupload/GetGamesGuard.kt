/*
 * Sends a games request through the server's read-level guard, passing the games handler as the
 * block that guarded may run.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal class GetGamesGuard(
    private val server: WebUploadServer,
    private val context: RoutingContext,
) {
    suspend fun run() {
        server.guarded(context, WebUploadRequestProfile.AUTH_READ) {
            GetGamesHandler(server, context).run()
        }
    }
}
