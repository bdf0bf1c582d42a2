package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomEntry

// Maps a list index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (RomEntry) -> Any,
    private val items: List<RomEntry>
) : (Int) -> Any {
    /**
     * An index outside 0 until items.size throws, so items must match the list.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
