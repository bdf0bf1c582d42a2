/*
 * Draws the wall settings icon at the home action icon size, labelled for accessibility by the
 * caller.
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
internal fun WallSettingsAction(
    wallSettingsLabel: String,
) {
    // Reuses the Tune glyph that TuneAction also draws, so the two icons look identical and differ
    // only in description.
    Icon(
        imageVector = Icons.Filled.Tune,
        contentDescription = wallSettingsLabel,
        modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
    )
}
