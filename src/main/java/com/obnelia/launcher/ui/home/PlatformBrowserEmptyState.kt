/*
 * Shows one EmptyState, built from the settings_platforms_empty and settings_platforms_empty_hint
 * string resources, centered in a Box that fills all the space the caller's modifier allows.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

@Composable
fun PlatformBrowserEmptyState(
    modifier: Modifier = Modifier,
) {
    // fillMaxSize is chained after the caller's modifier, so a size the caller sets (say 100.dp)
    // bounds the box first, and the box then fills only that.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(
            title = stringResource(R.string.settings_platforms_empty),
            message = stringResource(R.string.settings_platforms_empty_hint),
        )
    }
}
