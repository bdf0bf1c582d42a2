/*
 * Orders ROM root items by their source's rank in the map, and a source missing from it ranks 3,
 * so it ties with rank 3.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.settings.RomRootItem
import kotlin.comparisons.compareValues

internal class SourceDisplayOrderComparator(
    private val sourceDisplayOrder: Map<*, Int>
) : Comparator<RomRootItem> {
    override fun compare(left: RomRootItem, right: RomRootItem): Int {
        return compareValues(
            sourceDisplayOrder[left.source] ?: 3,
            sourceDisplayOrder[right.source] ?: 3
        )
    }
}
