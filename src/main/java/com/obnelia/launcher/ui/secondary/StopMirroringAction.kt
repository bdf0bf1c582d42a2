/*
 * Draws a stop icon for ending mirroring, sized to the home layout's action icon size, with the
 * caller's label as its accessibility description.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.home.HomeLayoutDefaults

@Composable
internal fun StopMirroringAction(
    label: String,
) {
    // The icon has no click handling of its own.
    Icon(
        imageVector = Icons.Filled.Stop,
        contentDescription = label,
        modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
    )
}
