package com.obnelia.launcher.webupload

import io.ktor.server.routing.Route

/**
 * A [WebUploadBuildExtension] that does nothing: the server is not started automatically and
 * no extra routes are installed.
 */
object EmptyWebUploadBuildExtension : WebUploadBuildExtension {

    override val autoStartServer: Boolean = false

    /**
     * Adds no routes to the given route, and host is never used.
     */
    override fun installRoutes(
        route: Route,
        host: WebUploadBuildRouteHost,
    ) = Unit

    override fun onServerStarted() = Unit
}
