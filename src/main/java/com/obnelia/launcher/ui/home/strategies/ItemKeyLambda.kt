/*
 * Adapts a key function taking index and tile into the index-only key lambda the lazy grid
 * expects.
 */
package com.obnelia.launcher.ui.home.strategies

import com.obnelia.launcher.ui.home.GameTile

internal class ItemKeyLambda(
    private val key: (Int, GameTile) -> Any,
    private val items: List<GameTile>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
