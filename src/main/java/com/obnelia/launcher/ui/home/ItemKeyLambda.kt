/*
 * Adapts an item-aware key function to an index-only one by reading items[index].
 */
package com.obnelia.launcher.ui.home

public class ItemKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    public override fun invoke(index: Int): Any = key(index, items[index])
}
