/*
 * Forwards a platform id to the view model's loadRomsForPlatform, as a plain function.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class LoadRomsForPlatformCallback(private val viewModel: HomeViewModel) : (String) -> Unit {
    override fun invoke(platformId: String) = viewModel.loadRomsForPlatform(platformId)
}
