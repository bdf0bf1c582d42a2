/*
 * Answers a routed call with the asset at web/app.js through serveAsset, inside guarded with the
 * STATIC profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.serveAppJs(context: RoutingContext) {
    guarded(context, WebUploadRequestProfile.STATIC) {
        serveAsset(context.call, "web/app.js")
    }
}
