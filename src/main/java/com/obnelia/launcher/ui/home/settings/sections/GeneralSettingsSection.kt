package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.BackupUiState
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.settings.GeneralTab
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.SettingsTab
import com.obnelia.launcher.ui.home.settings.SettingsTabbedSection

/** The General settings group: ROM folders and assets, emulators and backup, one tab each. */
@Suppress("LongParameterList")
@Composable
fun GeneralSettingsSection(
    tab: GeneralTab,
    onTabSelected: (GeneralTab) -> Unit,
    settingsTabNavigationButtons: SettingsTabNavigationButtons,
    romRootFolders: List<RomRootItem>,
    romRootGameCounts: Map<String, Int>,
    assetsBasePath: String,
    onSelectAssetsFolder: () -> Unit,
    onAddRomRootFolder: () -> Unit,
    onRemoveRomRootFolder: (RomRootItem) -> Unit,
    romRootActionsEnabled: Boolean,
    isScanning: Boolean,
    soundManager: SoundManager,
    emulators: List<EmulatorApp>,
    backupUiState: BackupUiState,
    onExportBackup: () -> Unit,
    onSelectBackupFile: () -> Unit,
    onConfirmRestore: () -> Unit,
    onCancelRestore: () -> Unit,
    onRestoreModeChanged: (RestoreMode) -> Unit,
    onCreateBackupBeforeRestoreChanged: (Boolean) -> Unit,
    onDismissRestoreSummary: () -> Unit,
) {
    val tabs = listOf(
        SettingsTab(stringResource(R.string.settings_section_general), tab == GeneralTab.General) {
            onTabSelected(GeneralTab.General)
        },
        SettingsTab(stringResource(R.string.app_drawer_emulators), tab == GeneralTab.Emulators) {
            onTabSelected(GeneralTab.Emulators)
        },
        SettingsTab(stringResource(R.string.settings_backup_actions_title), tab == GeneralTab.Backup) {
            onTabSelected(GeneralTab.Backup)
        },
    )
    val tabContent = GeneralSettingsTabContent(
        romRootFolders = romRootFolders,
        romRootGameCounts = romRootGameCounts,
        assetsBasePath = assetsBasePath,
        onSelectAssetsFolder = onSelectAssetsFolder,
        onAddRomRootFolder = onAddRomRootFolder,
        onRemoveRomRootFolder = onRemoveRomRootFolder,
        romRootActionsEnabled = romRootActionsEnabled,
        isScanning = isScanning,
        soundManager = soundManager,
        emulators = emulators,
        backupUiState = backupUiState,
        onExportBackup = onExportBackup,
        onSelectBackupFile = onSelectBackupFile,
        onConfirmRestore = onConfirmRestore,
        onCancelRestore = onCancelRestore,
        onRestoreModeChanged = onRestoreModeChanged,
        onCreateBackupBeforeRestoreChanged = onCreateBackupBeforeRestoreChanged,
        onDismissRestoreSummary = onDismissRestoreSummary,
    )
    SettingsTabbedSection(
        selectedTab = tab,
        tabs = tabs,
        tabNavigationButtons = settingsTabNavigationButtons,
    ) { activeTab ->
        tabContent(activeTab)
    }
}
