/*
 * Exposes the preview controller's refreshAll as a no-argument function.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class RefreshAllPreviewsCallback(private val controller: PlatformBrowserPreviewController) : () -> Unit {
    override fun invoke() = controller.refreshAll()
}
