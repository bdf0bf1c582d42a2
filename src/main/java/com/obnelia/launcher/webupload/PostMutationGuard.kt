/*
 * Sends a logout request through the server's mutation-level guard, passing the logout handler as
 * the block that guarded may run.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal class PostMutationGuard(
    private val server: WebUploadServer,
    private val context: RoutingContext,
) {
    suspend fun run() {
        server.guarded(context, WebUploadRequestProfile.AUTH_MUTATION) {
            PostLogoutHandler(server, context).run()
        }
    }
}
