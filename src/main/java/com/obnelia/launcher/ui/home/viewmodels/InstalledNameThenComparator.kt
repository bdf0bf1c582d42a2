/*
 * Wraps another library-item comparator and breaks only its ties by lowercase name, so the wrapped
 * ordering always takes precedence.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.LibraryItem
import java.util.Comparator

class InstalledNameThenComparator(private val previous: Comparator<LibraryItem>) : Comparator<LibraryItem> {
    override fun compare(a: LibraryItem, b: LibraryItem): Int {
        val byPrevious = previous.compare(a, b)
        if (byPrevious != 0) return byPrevious
        // Reached only on a tie from previous; e.g. equal ranks, then "beta" sorts before "Gamma".
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
