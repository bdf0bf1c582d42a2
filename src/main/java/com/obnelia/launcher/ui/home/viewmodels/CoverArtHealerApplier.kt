/*
 * Adapts the controller's applyLoadedTiles to a suspending function of platform id, tiles and
 * total count, passing all three unchanged.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

internal class CoverArtHealerApplier(
    private val controller: PlatformLoadingController,
) : suspend (String, List<GameTile>, Int) -> Unit {
    override suspend fun invoke(platformId: String, tiles: List<GameTile>, totalCount: Int) =
        controller.applyLoadedTiles(platformId, tiles, totalCount)
}
