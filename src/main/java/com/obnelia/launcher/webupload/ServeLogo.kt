/*
 * Answers a routed call with the image at web/logo.webp through serveAsset, inside guarded with
 * the STATIC profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.serveLogo(context: RoutingContext) {
    guarded(context, WebUploadRequestProfile.STATIC) {
        serveAsset(context.call, "web/logo.webp")
    }
}
