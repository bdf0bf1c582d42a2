/*
 * Draws an icon button that clears the search by passing an empty query to the view model.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel

internal class SearchClearButton(
    private val viewModel: SearchViewModel,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = { viewModel.onQueryChanged("") },
            modifier = Modifier.focusProperties { canFocus = false },
        ) { Icon(Icons.Rounded.Close, contentDescription = "Clear") }
    }
}
