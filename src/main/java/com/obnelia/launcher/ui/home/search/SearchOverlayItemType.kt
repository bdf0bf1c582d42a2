/*
 * Maps each lazy list index to a null content type, still indexing items.
 */
package com.obnelia.launcher.ui.home.search

// Items have no content type.
private class SearchOverlayItemType(private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int) = items[index]?.let { null }
}
