/*
 * Orders library items so the most recently applied comes first.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.LibraryItem

class LastAppliedDescendingComparator : java.util.Comparator<LibraryItem> {
    override fun compare(a: LibraryItem, b: LibraryItem): Int {
        // The arguments are swapped to get descending order, and a null timestamp becomes
        // Long.MIN_VALUE, so never-applied items sink to the end.
        return compareValues(
            b.lastAppliedEpochMs ?: Long.MIN_VALUE,
            a.lastAppliedEpochMs ?: Long.MIN_VALUE,
        )
    }
}
