/*
 * Lays out the ROM root folder section inside a caller's Column: an empty-state message or one
 * RomFolderItem per folder with its game count, then a scanning indicator while isScanning is
 * true, then an add button. Adding and removing are gated by the same condition,
 * romRootActionsEnabled and not scanning, so during a scan the list stays visible but no folder
 * can be added or removed. All state comes in through parameters, and changes are reported back
 * only through onAddRomRootFolder and onRemoveRomRootFolder.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton

/**
 * Declared as a ColumnScope extension so its separate blocks become direct siblings in the
 * caller's column.
 */
@Composable
internal fun ColumnScope.GeneralSettingsRomRootsItem(
    romRootFolders: List<RomRootItem>,
    isScanning: Boolean,
    romRootActionsEnabled: Boolean,
    onAddRomRootFolder: () -> Unit,
    soundManager: SoundManager,
    addRomRootFocusRequester: FocusRequester,
    romRootGameCounts: Map<String, Int>,
    onRemoveRomRootFolder: (RomRootItem) -> Unit
) {
    if (romRootFolders.isEmpty()) {
        Text(
            text = stringResource(R.string.settings_rom_folders_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            romRootFolders.forEach { item ->
                val gameCount = romRootGameCounts[item.treeUri]
                RomFolderItem(
                    item = item,
                    gameCount = gameCount,
                    // Removing folders is not offered while a scan is running
                    onRemoveRomRootFolder = if (romRootActionsEnabled && !isScanning) {
                        { onRemoveRomRootFolder(item) }
                    } else {
                        null
                    },
                    soundManager = soundManager
                )
            }
        }
    }

    // The indicator appears in addition to the list or the empty message, not in place of them.
    if (isScanning) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
            Text(
                text = stringResource(R.string.settings_rom_root_scanning),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    // The button is left out of composition rather than disabled, so while scanning or with
    // actions off, addRomRootFocusRequester has no node attached.
    if (romRootActionsEnabled && !isScanning) {
        SettingsFilledActionButton(
            text = stringResource(R.string.settings_rom_folders_add),
            onClick = onAddRomRootFolder,
            soundManager = soundManager,
            icon = Icons.Default.Folder,
            contentDescription = stringResource(R.string.settings_rom_folders_add_icon),
            focusLabel = "general.add_rom_root",
            requester = addRomRootFocusRequester
        )
    }
}
