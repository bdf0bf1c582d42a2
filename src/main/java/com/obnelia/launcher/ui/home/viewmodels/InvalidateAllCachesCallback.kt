/*
 * Exposes the controller's full cache invalidation as a no-argument function.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class InvalidateAllCachesCallback(private val controller: PlatformLoadingController) : () -> Unit {
    override fun invoke() = controller.invalidateAllCaches()
}
