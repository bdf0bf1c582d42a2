package com.obnelia.launcher.ui.secondary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

@Composable
internal fun hideWallSettingsEffect(
    currentWidget: SecondaryWidget,
    showWallSettingsPopup: MutableState<Boolean>,
) {
    // Only ever closes the popup; returning to Wall leaves it closed.
    LaunchedEffect(currentWidget) {
        if (currentWidget != SecondaryWidget.Wall) {
            showWallSettingsPopup.value = false
        }
    }
}
