/*
 * Routes the selected general-settings tab to the composable that draws it, while holding every
 * value and callback that any of those tabs needs. The class is itself a composable function of
 * GeneralTab. A caller builds it once with the current state and handlers, then invokes it with
 * the active tab. Each invocation forwards only the fields the chosen section uses. Nothing is
 * stored or changed here; every user action flows back out through the supplied lambdas.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.ui.home.BackupUiState
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.settings.GeneralTab
import com.obnelia.launcher.ui.home.settings.RomRootItem

/**
 * All fields are immutable vals, so showing newer state means building a new instance rather than
 * updating this one.
 */
internal class GeneralSettingsTabContent(
    private val romRootFolders: List<RomRootItem>,
    private val romRootGameCounts: Map<String, Int>,
    private val assetsBasePath: String,
    private val onSelectAssetsFolder: () -> Unit,
    private val onAddRomRootFolder: () -> Unit,
    private val onRemoveRomRootFolder: (RomRootItem) -> Unit,
    private val romRootActionsEnabled: Boolean,
    private val isScanning: Boolean,
    private val soundManager: SoundManager,
    private val emulators: List<EmulatorApp>,
    private val backupUiState: BackupUiState,
    private val onExportBackup: () -> Unit,
    private val onSelectBackupFile: () -> Unit,
    private val onConfirmRestore: () -> Unit,
    private val onCancelRestore: () -> Unit,
    private val onRestoreModeChanged: (RestoreMode) -> Unit,
    private val onCreateBackupBeforeRestoreChanged: (Boolean) -> Unit,
    private val onDismissRestoreSummary: () -> Unit,
) : @Composable (GeneralTab) -> Unit {

    @Composable
    override fun invoke(tab: GeneralTab) {
        // Each branch passes only what its section reads. General gets the folder, asset and scan
        // values, Emulators gets just the emulator list, and Backup gets the backup state and
        // restore callbacks.
        when (tab) {
            GeneralTab.General -> GeneralSettingsContent(
                romRootFolders = romRootFolders,
                romRootGameCounts = romRootGameCounts,
                assetsBasePath = assetsBasePath,
                onSelectAssetsFolder = onSelectAssetsFolder,
                onAddRomRootFolder = onAddRomRootFolder,
                onRemoveRomRootFolder = onRemoveRomRootFolder,
                romRootActionsEnabled = romRootActionsEnabled,
                isScanning = isScanning,
                soundManager = soundManager,
            )
            // The Backup title is resolved with stringResource at this point, so it is re-read on
            // recomposition under the current configuration.
            GeneralTab.Emulators -> EmulatorsSection(
                emulators = emulators,
            )
            // soundManager is the same value the General branch receives, so
            // both tabs stay consistent.
            GeneralTab.Backup -> BackupSettingsSection(
                title = stringResource(R.string.settings_backup_actions_title),
                backupUiState = backupUiState,
                onExportBackup = onExportBackup,
                onSelectBackupFile = onSelectBackupFile,
                onConfirmRestore = onConfirmRestore,
                onCancelRestore = onCancelRestore,
                onRestoreModeChanged = onRestoreModeChanged,
                onCreateBackupBeforeRestoreChanged = onCreateBackupBeforeRestoreChanged,
                onDismissRestoreSummary = onDismissRestoreSummary,
                soundManager = soundManager,
            )
        }
    }
}
