package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.modifiers.settingsSectionScroll

/** The General tab: the media (assets) folder card and the game folders card. */
@Composable
internal fun GeneralSettingsContent(
    romRootFolders: List<RomRootItem>,
    romRootGameCounts: Map<String, Int>,
    assetsBasePath: String,
    onSelectAssetsFolder: () -> Unit,
    onAddRomRootFolder: () -> Unit,
    onRemoveRomRootFolder: (RomRootItem) -> Unit,
    romRootActionsEnabled: Boolean,
    isScanning: Boolean,
    soundManager: SoundManager,
) {
    val assetsFocusRequester = remember { FocusRequester() }
    val addRomRootFocusRequester = remember { FocusRequester() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .settingsSectionScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        GeneralSettingsAssetsItem(
            assetsBasePath = assetsBasePath.ifBlank { null },
            onSelectAssetsFolder = onSelectAssetsFolder,
            soundManager = soundManager,
            primaryActionFocusRequester = assetsFocusRequester,
        )
        SettingsSectionCard(
            title = stringResource(R.string.settings_rom_folders_title),
            description = stringResource(R.string.settings_rom_folders_description),
            modifier = Modifier.fillMaxWidth(),
        ) {
            GeneralSettingsRomRootsItem(
                romRootFolders = romRootFolders,
                isScanning = isScanning,
                romRootActionsEnabled = romRootActionsEnabled,
                onAddRomRootFolder = onAddRomRootFolder,
                soundManager = soundManager,
                addRomRootFocusRequester = addRomRootFocusRequester,
                romRootGameCounts = romRootGameCounts,
                onRemoveRomRootFolder = onRemoveRomRootFolder,
            )
        }
    }
}

/** One game folder: its path, its game count when known, and a remove button when allowed. */
@Composable
internal fun RomFolderItem(
    item: RomRootItem,
    gameCount: Int?,
    onRemoveRomRootFolder: (() -> Unit)?,
    soundManager: SoundManager,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.displayPath,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (gameCount != null) {
                Text(
                    text = pluralStringResource(R.plurals.platform_games_count, gameCount, gameCount),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        if (onRemoveRomRootFolder != null) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.dialog_rom_folders_remove),
                onClick = onRemoveRomRootFolder,
                soundManager = soundManager,
                icon = Icons.Filled.Delete,
            )
        }
    }
}

/** The Emulators tab: the known emulators, installed ones first. */
@Composable
internal fun EmulatorsSection(emulators: List<EmulatorApp>) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .settingsSectionScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SettingsSectionCard(
            title = stringResource(R.string.app_drawer_emulators),
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (emulators.isEmpty()) {
                Text(
                    text = stringResource(R.string.platform_options_no_emulators),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            emulators.sortedByDescending { it.installed }.forEach { emulator ->
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = emulator.name,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (emulator.installed) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = emulator.packageName,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
