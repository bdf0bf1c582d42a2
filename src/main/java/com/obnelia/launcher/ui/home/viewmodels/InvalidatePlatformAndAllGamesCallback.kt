/*
 * Adapts the controller's invalidatePlatformAndAllGames to a function of one platform id.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class InvalidatePlatformAndAllGamesCallback(private val controller: PlatformLoadingController) : (String) -> Unit {
    override fun invoke(platformId: String) = controller.invalidatePlatformAndAllGames(platformId)
}
