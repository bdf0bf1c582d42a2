/*
 * Turns an (index, item) key function into an index-only key by reading items at that index.
 */
package com.obnelia.launcher.ui.home.search

private class SearchOverlayItemKey(
    private val key: Function2<Int, Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(index, items[index])
}
