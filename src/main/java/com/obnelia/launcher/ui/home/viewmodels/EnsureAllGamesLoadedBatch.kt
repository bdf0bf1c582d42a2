package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

import kotlin.jvm.internal.Ref

// Fetches the remaining games, starting after the ones already held in the shared ref.
internal class EnsureAllGamesLoadedBatch(
    private val controller: PlatformLoadingController,
    private val context: PlatformGamesLoader.PlatformContext,
    private val remainder: Int,
    private val games: Ref.ObjectRef<List<GameTile>>,
) {
    /**
     * Offset is the ref's current size when invoked, so the fetch starts after every game already
     * held.
     */
    suspend fun invoke(): List<GameTile> =
        controller.platformGamesLoader.getTiles(context, remainder, games.element.size)
}
