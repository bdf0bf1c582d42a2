package com.obnelia.launcher.ui.home.viewmodels

import coil.size.Size
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GameViewMode

private const val FIRST_SCREEN_OVERLAY_TILE_COUNT = 20

/** Coil decode target for the active gallery mode. */
internal fun coverPrefetchSize(mode: GameViewMode): Size {
    return when (mode) {
        GameViewMode.Grid -> CoverDecodeSize.grid
        // Carousel and List share the large decode size.
        GameViewMode.Carousel,
        GameViewMode.List -> CoverDecodeSize.large
    }
}

/**
 * Tiles with a null or blank cover are skipped. When two tiles share a URI the later tile wins,
 * but the key keeps its first position. For [a→u1, b→u2, c→u1] the result is {u1→c, u2→b}.
 */
internal fun gameByCoverUri(gameTiles: List<GameTile>): Map<String, GameTile> {
    val map = LinkedHashMap<String, GameTile>()
    for (tile in gameTiles.asSequence().filter { !it.coverArtUri.isNullOrBlank() }) {
        map[tile.coverArtUri!!] = tile
    }
    return map
}
