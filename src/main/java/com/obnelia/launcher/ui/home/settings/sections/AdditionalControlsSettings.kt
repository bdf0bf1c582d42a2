package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable

/**
 * Renders nothing.
 */
@Composable
fun AdditionalControlsSettings() {
}
