/*
 * Wraps an (index, item) key function as an index-only key lookup over a fixed list.
 */
package com.obnelia.launcher.ui.home

private class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
