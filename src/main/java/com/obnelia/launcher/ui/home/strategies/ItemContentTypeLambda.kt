/*
 * Returns one content type for all tiles, so the lazy grid can reuse compositions between them.
 */
package com.obnelia.launcher.ui.home.strategies

import com.obnelia.launcher.ui.home.GameTile

internal class ItemContentTypeLambda(
    private val items: List<GameTile>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // This lookup still throws for an index outside items.
        items[index]
        // Every tile shares one content type
        return "game-grid-tile"
    }
}
