package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

// Pull one fixed-size chunk starting at the given offset.
internal class LoadMoreGamesFetch(
    private val controller: PlatformLoadingController,
    private val context: PlatformGamesLoader.PlatformContext,
    private val offset: Int,
) {
    /**
     * Page size always comes from controller.pageChunkSize; callers choose only the offset.
     */
    suspend fun invoke(): List<GameTile> =
        controller.platformGamesLoader.getTiles(context, controller.pageChunkSize, offset)
}
