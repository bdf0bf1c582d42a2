/*
 * Runs handleCover on the call inside guarded under the AUTH_READ request profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.coverRoute(context: RoutingContext) =
    guarded(context, WebUploadRequestProfile.AUTH_READ) { handleCover(context.call) }
