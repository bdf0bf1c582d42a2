package com.obnelia.launcher.ui.home

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.utils.RomFolderDetector

/**
 * Adds a platform from a known template: pick the platform, its display name, one of the
 * installed compatible emulators, the ROM folders and the cover aspect ratio. Platforms that are
 * already added are not offered again. [onSwitchToCustom] opens the custom-platform form; null
 * hides that entry.
 */
@Composable
internal fun TemplatePlatformForm(
    installedEmulators: List<EmulatorApp>,
    existingPlatformIds: Set<String>,
    repository: PlatformJsonRepository?,
    onCancel: () -> Unit,
    onSave: (String, String, String, String, String, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit,
    onSwitchToCustom: (() -> Unit)?,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
) {
    val templates = remember(installedEmulators, existingPlatformIds, repository) {
        (repository?.let { PlatformEmulatorCompatibility.getAvailablePlatformsFromJson(it, installedEmulators) }
            ?: PlatformEmulatorCompatibility.getAvailablePlatforms(installedEmulators))
            .filter { it.internalName !in existingPlatformIds }
    }
    var selectedTemplate by remember { mutableStateOf<PlatformEmulatorCompatibility.PlatformTemplate?>(null) }
    var displayName by remember { mutableStateOf("") }
    var selectedEmulator by remember { mutableStateOf<EmulatorOption?>(null) }
    var romFolders by remember { mutableStateOf<List<RomFolderDetector.RomFolderInfo>>(emptyList()) }
    val aspectRatioState = remember { mutableFloatStateOf(DefaultCoverAspectRatio) }
    var showError by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // The repository's players for the template come first (they carry the RetroArch core), then
    // any other installed package the template names.
    val emulatorOptions = remember(selectedTemplate, installedEmulators, repository) {
        val template = selectedTemplate ?: return@remember emptyList<EmulatorOption>()
        val installed = installedEmulators.filter { it.installed }
        val installedPackages = installed.map { it.packageName }.toSet()
        val fromPlayers = repository?.getAvailablePlayers(template.internalName, installedPackages).orEmpty()
            .mapNotNull { player ->
                player.packageName?.let { packageName ->
                    EmulatorOption(player.uniqueId, packageName, player.displayName, player.retroArchCoreName)
                }
            }
        val fromPackages = installed
            .filter { app ->
                app.packageName in template.compatibleEmulatorPackages &&
                    fromPlayers.none { it.packageName == app.packageName }
            }
            .map { app -> EmulatorOption(null, app.packageName, app.name) }
        fromPlayers + fromPackages
    }
    val folderPickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri ->
        if (uri != null) {
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            val newDocId = RomFolderDetector.resolveEffectiveDocumentId(uri, null)
            val isDuplicate = romFolders.any { folder ->
                val existingDocId = RomFolderDetector.resolveEffectiveDocumentId(folder.parentTreeUri, folder.subfolderDocId)
                newDocId != null && existingDocId != null && newDocId.lowercase() == existingDocId.lowercase()
            }
            if (!isDuplicate) {
                romFolders = romFolders + RomFolderDetector.RomFolderInfo(
                    parentTreeUri = uri,
                    subfolderDocId = null,
                    displayPath = RomFolderDetector.getDisplayPath(uri)
                )
            }
        }
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (templates.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.dialog_add_platform_all_added),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                item {
                    PlatformDropdown(
                        platforms = templates,
                        selectedPlatform = selectedTemplate,
                        onPlatformSelected = { template ->
                            selectedTemplate = template
                            displayName = template.displayName
                            selectedEmulator = null
                            showError = false
                        },
                        soundManager = soundManager,
                    )
                }
            }
            val template = selectedTemplate
            if (template != null) {
                item {
                    DisplayNameField(value = displayName, onValueChange = { displayName = it })
                }
                // Android apps need no emulator.
                if (template.internalName != "android") {
                    item {
                        UnifiedEmulatorSelectionSection(
                            emulators = emulatorOptions,
                            selectedEmulator = selectedEmulator,
                            onEmulatorSelected = { selectedEmulator = it },
                            soundManager = soundManager,
                        )
                    }
                }
                item {
                    RomFoldersSection(
                        folders = romFolders.map { it.displayPath },
                        onAddFolder = { folderPickerLauncher.launch(null) },
                        onRemoveFolder = { path -> romFolders = romFolders.filter { it.displayPath != path } },
                        soundManager = soundManager,
                    )
                }
                item {
                    val aspectRatioItem = remember(soundManager) {
                        TemplatePlatformFormAspectRatioItemContent(soundManager, aspectRatioState)
                    }
                    aspectRatioItem(this)
                }
            }
            if (onSwitchToCustom != null) {
                item {
                    val customItem = remember(onSwitchToCustom, soundManager) {
                        CustomPlatformItem(onSwitchToCustom, soundManager)
                    }
                    with(customItem) { invoke() }
                }
            }
        }

        FormErrorMessage(showError = showError)

        FormActionButtons(
            onCancel = onCancel,
            onSave = {
                val chosen = selectedTemplate
                val needsEmulator = chosen != null && chosen.internalName != "android"
                if (chosen == null || displayName.isBlank() || (needsEmulator && selectedEmulator == null)) {
                    showError = true
                } else {
                    onSave(
                        chosen.internalName,
                        displayName.trim(),
                        chosen.defaultColorHex,
                        selectedEmulator?.packageName.orEmpty(),
                        selectedEmulator?.coreName.orEmpty(),
                        romFolders,
                        aspectRatioState.floatValue,
                    )
                    // As the custom form does, a saved platform closes the form.
                    onCancel()
                }
            },
            saveButtonText = stringResource(R.string.dialog_add_platform_save),
            soundManager = soundManager,
        )
    }
}
