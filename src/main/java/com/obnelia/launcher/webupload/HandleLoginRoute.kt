/*
 * Passes a routed call to handleLogin, run inside guarded with the LOGIN request profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.handleLoginRoute(context: RoutingContext) {
    guarded(context, WebUploadRequestProfile.LOGIN) {
        handleLogin(context.call)
    }
}
