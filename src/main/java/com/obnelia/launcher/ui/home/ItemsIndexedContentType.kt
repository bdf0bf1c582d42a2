package com.obnelia.launcher.ui.home

/**
 * A (Int) -> Any? content-type function for an indexed list of items.
 */
class ItemsIndexedContentType(private val items: List<Any?>) : Function1<Int, Any?> {
    // Items have no content type; the item is still read so an out-of-range index fails here.
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
