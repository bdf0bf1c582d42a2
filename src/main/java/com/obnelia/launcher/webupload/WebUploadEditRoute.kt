/*
 * Runs handleEdit on the call inside guarded under the AUTH_JSON_MUTATION request profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.editRoute(context: RoutingContext) = guarded(
    context,
    WebUploadRequestProfile.AUTH_JSON_MUTATION,
) { handleEdit(context.call) }
