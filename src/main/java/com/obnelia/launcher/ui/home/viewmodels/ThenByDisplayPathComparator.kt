/*
 * Breaks the previous comparator's ties by lowercased display path, so "Roms/A" and "roms/a" tie,
 * while "b" sorts after "A".
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.settings.RomRootItem
import kotlin.comparisons.compareValues

internal class ThenByDisplayPathComparator(
    private val previous: Comparator<RomRootItem>
) : Comparator<RomRootItem> {
    override fun compare(left: RomRootItem, right: RomRootItem): Int {
        val previousCompare = previous.compare(left, right)
        if (previousCompare != 0) return previousCompare
        return compareValues(left.displayPath.lowercase(), right.displayPath.lowercase())
    }
}
