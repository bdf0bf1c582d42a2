/*
 * Runs handleDelete on the call inside guarded under the AUTH_MUTATION request profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.deleteRoute(context: RoutingContext) = guarded(
    context,
    WebUploadRequestProfile.AUTH_MUTATION,
) { handleDelete(context.call) }
