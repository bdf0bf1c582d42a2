package com.obnelia.launcher.webupload

import io.ktor.server.routing.Route
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The release build's [WebUploadBuildExtension]: the server is not started automatically and
 * no extra routes are installed.
 */
@Singleton
class ReleaseWebUploadBuildExtension @Inject constructor() : WebUploadBuildExtension {
    /**
     * Behaves like EmptyWebUploadBuildExtension, but is an injectable singleton so Hilt can bind
     * it.
     */
    override val autoStartServer: Boolean = false

    override fun installRoutes(
        route: Route,
        host: WebUploadBuildRouteHost,
    ) = Unit

    override fun onServerStarted() = Unit
}
