/*
 * Renders one ROM folder entry as a rounded, tinted card with the folder path on the left and a
 * remove button on the right. The composable keeps no state of its own: the path is shown as
 * given, and a click goes straight to the caller's onRemove.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton

@Composable
fun RomFolderItem(
    folderPath: String,
    onRemove: () -> Unit
) {
    val soundManager = LocalSoundManager.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 1.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the path only the width left after the button is measured, so a
            // long path wraps instead of pushing the button off the row.
            Text(
                text = folderPath,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f)
            )
            // For the entry to disappear, the caller must drop the folder from the list it renders
            // after onRemove runs.
            SettingsFilledActionButton(
                text = stringResource(R.string.dialog_rom_folders_remove),
                onClick = onRemove,
                color = MaterialTheme.colorScheme.error,
                soundManager = soundManager
            )
        }
    }
}
