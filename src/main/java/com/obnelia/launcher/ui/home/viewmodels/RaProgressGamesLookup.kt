/*
 * Wraps the games cache as a function from platform ID to game tiles, giving an empty list when
 * the cache returns null.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

internal class RaProgressGamesLookup(
    private val source: PlatformGamesCache,
) : (String) -> List<GameTile> {
    override fun invoke(platformId: String): List<GameTile> = source.getGames(platformId).orEmpty()
}
