/*
 * Forwards each text-field query change to the view model as a reusable callback object.
 */
package com.obnelia.launcher.ui.home.search

import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel

internal class SearchQueryChangedHandler(
    private val viewModel: SearchViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.onQueryChanged(query)
    }
}
