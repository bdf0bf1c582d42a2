/*
 * Hands the card's whole body to SettingsToggleRow, passing label, checked state, callback, sound
 * manager and optional description straight through.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.obnelia.launcher.audio.SoundManager

/** Switch card content: a single toggle row with a title-medium label and its description. */
@Composable
internal fun ColumnScope.SettingsSwitchCardContent(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    soundManager: SoundManager,
    description: String?,
) {
    // Only the text style is chosen here, so what a null description does is decided inside
    // SettingsToggleRow.
    SettingsToggleRow(
        label = label,
        checked = checked,
        onCheckedChange = onCheckedChange,
        soundManager = soundManager,
        description = description,
        textStyle = MaterialTheme.typography.titleMedium,
    )
}
