package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaHashIndexEntry

/**
 * Applies [thenBy] first and, on a tie, orders candidates alphabetically by
 * their lowercased `titleHint`.
 */
class PrimaryMatchTitleComparator(
    private val thenBy: Comparator<RaHashIndexEntry>
) : Comparator<RaHashIndexEntry> {
    override fun compare(a: RaHashIndexEntry, b: RaHashIndexEntry): Int {
        // A nonzero result from thenBy always wins; titles only break its ties.
        val byCategoryThenBase = thenBy.compare(a, b)
        if (byCategoryThenBase != 0) return byCategoryThenBase
        // Case-insensitive, so titles differing only in case compare equal.
        return compareValues(a.titleHint.lowercase(), b.titleHint.lowercase())
    }
}
