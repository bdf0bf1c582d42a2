/*
 * Forwards a platform id and an optional completion callback, which may be null, to the view
 * model's refreshPlatformRoms.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class RefreshPlatformRomsCallback(private val viewModel: HomeViewModel) : (String, (() -> Unit)?) -> Unit {
    override fun invoke(platformId: String, onDone: (() -> Unit)?) =
        viewModel.refreshPlatformRoms(platformId, onDone)
}
