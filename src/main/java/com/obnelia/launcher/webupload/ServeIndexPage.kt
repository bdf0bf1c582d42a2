/*
 * Answers a routed call with the page at web/index.html through serveAsset, run inside guarded
 * with the STATIC profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.serveIndexPage(context: RoutingContext) {
    guarded(context, WebUploadRequestProfile.STATIC) {
        serveAsset(context.call, "web/index.html")
    }
}
