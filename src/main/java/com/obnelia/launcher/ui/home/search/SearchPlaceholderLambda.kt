/*
 * Shows the search field's placeholder as one line of localized text in the field's own style, in
 * the onSurface color at 60% opacity.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import com.obnelia.launcher.R

private class SearchPlaceholderLambda(
    private val fieldTextStyle: TextStyle,
) {
    @Composable
    operator fun invoke() {
        // Capped at one line whatever the string's length.
        Text(
            text = stringResource(R.string.search_placeholder),
            color = MaterialTheme.colorScheme.onSurface.copy(
                alpha = 0.6f,
            ),
            maxLines = 1,
            style = fieldTextStyle,
        )
    }
}
