/*
 * Asks the controller's games loader for a platform's total game count in the given context.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class LoadRomsForPlatformTotalCount(
    private val controller: PlatformLoadingController,
    private val context: PlatformGamesLoader.PlatformContext,
) {
    suspend fun invoke(): Int =
        controller.platformGamesLoader.getTotalCount(context)
}
