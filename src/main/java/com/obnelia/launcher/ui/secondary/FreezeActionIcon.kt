/*
 * Draws the mirror widget's freeze toggle: a video-off icon labelled unfreeze while frozen,
 * otherwise a camera icon labelled freeze.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.home.HomeLayoutDefaults

@Composable
internal fun freezeAction(
    mirrorWidgetState: MirrorWidgetState,
    unfreezeLabel: String,
    freezeLabel: String,
) {
    // The icon and the content description come from the same isFrozen read, so they always match.
    Icon(
        if (mirrorWidgetState.isFrozen) Icons.Filled.VideocamOff else Icons.Filled.CameraAlt,
        if (mirrorWidgetState.isFrozen) unfreezeLabel else freezeLabel,
        Modifier.size(HomeLayoutDefaults.actionIconSize),
    )
}
