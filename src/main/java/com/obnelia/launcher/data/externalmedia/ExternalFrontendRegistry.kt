/*
 * Keeps a fixed list of frontend handlers, finds one by id, and reports which supported frontends
 * are installed.
 */
package com.obnelia.launcher.data.externalmedia

import android.content.pm.PackageManager
import com.obnelia.launcher.data.entities.ExternalFrontendId
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExternalFrontendRegistry @Inject constructor() {

    private val handlers: List<ExternalFrontendHandler> = listOf(
        EsdeFrontendHandler(),
        BeaconFrontendHandler(),
        DaijishouFrontendHandler()
    )

    val all: List<ExternalFrontendHandler> get() = handlers

    fun getById(frontendId: ExternalFrontendId): ExternalFrontendHandler? {
        return handlers.find { it.frontendId == frontendId }
    }

    fun getInstalledSupportedFrontends(
        packageManager: PackageManager
    ): List<ExternalFrontendHandler> {
        // A handler counts only when it is supported, has a package name and the package manager
        // finds that package. A NameNotFoundException means not installed. Of the three handlers,
        // only ES-DE passes the first two checks.
        return handlers.filter { handler ->
            if (!handler.isSupported) return@filter false
            val packageName = handler.packageName ?: return@filter false
            try {
                packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
