/*
 * Draws a stop icon for ending the trackpad, at the home layout's action icon size, with the
 * caller's label read out by accessibility services.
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
internal fun StopTrackpadAction(
    label: String,
) {
    // Uses the same stop glyph as StopMirroringAction, so only the label tells the two apart for
    // screen readers.
    Icon(
        imageVector = Icons.Filled.Stop,
        contentDescription = label,
        modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
    )
}
