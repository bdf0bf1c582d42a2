/*
 * Hook that installs extra routes on the upload server and is notified once it starts.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.routing.Route

interface WebUploadBuildExtension {
    val autoStartServer: Boolean

    fun installRoutes(route: Route, host: WebUploadBuildRouteHost)

    fun onServerStarted()
}
