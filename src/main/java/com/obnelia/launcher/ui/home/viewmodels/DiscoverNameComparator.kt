/*
 * Orders library items by name, ignoring case.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.LibraryItem
import java.util.Locale

class DiscoverNameComparator : java.util.Comparator<LibraryItem> {
    override fun compare(a: LibraryItem, b: LibraryItem): Int {
        // Lowercasing with Locale.ROOT keeps the order the same on every device locale, so "Apple"
        // and "apple" tie.
        return compareValues(a.name.lowercase(Locale.ROOT), b.name.lowercase(Locale.ROOT))
    }
}
