/*
 * Gives setup windows one shared width rule.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.overlay.overlayPanelWidth

/**
 * Passes 0.95 and the large overlay panel max width to overlayPanelWidth; it is composable because
 * that dimension is read from resources.
 */
@Composable
fun Modifier.setupWindowWidth(): Modifier =
    overlayPanelWidth(
        fraction = 0.95f,
        maxWidth = dimensionResource(R.dimen.overlay_window_large_panel_max_width),
    )
