package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Applies the picked color and closes the picker
internal fun onCustomColorPicked(
    onCustomAccentColorChanged: (Color) -> Unit,
    showColorPicker: MutableState<Boolean>
): (Color) -> Unit = { color ->
    onCustomAccentColorChanged(color)
    showColorPicker.value = false
}
