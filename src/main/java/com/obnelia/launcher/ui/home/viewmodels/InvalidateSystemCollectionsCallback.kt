/*
 * Exposes the controller's system collection invalidation as a no-argument function.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class InvalidateSystemCollectionsCallback(private val controller: PlatformLoadingController) : () -> Unit {
    override fun invoke() = controller.invalidateSystemCollections()
}
