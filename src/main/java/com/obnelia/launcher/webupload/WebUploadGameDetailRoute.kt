/*
 * Runs handleGameDetail on the call inside guarded under the AUTH_READ request profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.gameDetailRoute(context: RoutingContext) =
    guarded(context, WebUploadRequestProfile.AUTH_READ) { handleGameDetail(context.call) }
