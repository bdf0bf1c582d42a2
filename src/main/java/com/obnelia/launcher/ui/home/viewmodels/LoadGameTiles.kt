/*
 * Fetches the opening page of game tiles for a platform context from the games loader, with
 * initialPageSize as the page size.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

internal suspend fun PlatformLoadingController.loadGameTiles(
    platformContext: PlatformGamesLoader.PlatformContext,
    initialPageSize: Int,
): List<GameTile> {
    // Loads the first page, starting at offset 0
    return platformGamesLoader.getTiles(
        platformContext,
        initialPageSize,
        0,
    )
}
