/*
 * Fetches one page of a platform's tiles, sized by the controller's page chunk size and starting
 * at the constructor's offset.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

internal class LoadRomsForPlatformGameTiles(
    private val controller: PlatformLoadingController,
    private val context: PlatformGamesLoader.PlatformContext,
    private val initialOffset: Int,
) {
    suspend fun invoke(): List<GameTile> =
        controller.platformGamesLoader.getTiles(context, controller.pageChunkSize, initialOffset)
}
