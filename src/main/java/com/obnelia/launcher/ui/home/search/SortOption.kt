/*
 * Pairs a SearchSort with a descending flag and a label string resource.
 */
package com.obnelia.launcher.ui.home.search

import androidx.annotation.StringRes
import com.obnelia.launcher.domain.usecase.SearchSort

internal data class SortOption(
    val sort: SearchSort,
    val descending: Boolean,
    @get:StringRes val labelRes: Int,
)
