/*
 * Draws a tune icon at the home layout's action icon size, described by the given label for
 * accessibility services.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.home.HomeLayoutDefaults

@Composable
internal fun TuneAction(
    tuneLabel: String,
) {
    // Takes no click or state arguments, so it only renders.
    Icon(
        imageVector = Icons.Filled.Tune,
        contentDescription = tuneLabel,
        modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
    )
}
