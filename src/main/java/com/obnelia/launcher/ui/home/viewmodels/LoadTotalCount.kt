/*
 * Returns the total count that the games loader reports for a platform context.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal suspend fun PlatformLoadingController.loadTotalCount(
    platformContext: PlatformGamesLoader.PlatformContext,
): Int {
    return platformGamesLoader.getTotalCount(platformContext)
}
