/*
 * Runs handleCoverUpload on the call inside guarded under the AUTH_MULTIPART_MUTATION request
 * profile.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.RoutingContext

internal suspend fun WebUploadServer.coverUploadRoute(context: RoutingContext) = guarded(
    context,
    WebUploadRequestProfile.AUTH_MULTIPART_MUTATION,
) { handleCoverUpload(context.call) }
