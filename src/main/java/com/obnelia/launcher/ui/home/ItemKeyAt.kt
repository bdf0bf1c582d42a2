/*
 * Turns an item-based key function into an index-based one by reading items[index].
 */
package com.obnelia.launcher.ui.home

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
