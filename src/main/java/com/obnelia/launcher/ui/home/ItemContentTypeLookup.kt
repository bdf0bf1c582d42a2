package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomEntry

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLookup(
    private val contentType: (RomEntry) -> Any?,
    private val items: List<RomEntry>
) : (Int) -> Any? {
    /**
     * The index must lie within items; a null content type passes through unchanged.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
