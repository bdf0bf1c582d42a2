/*
 * Renders a scrollable form for defining a custom launch platform and collects a display name, an
 * installed app, optional RetroArch core, ROM folders, window width and advanced launch settings
 * into local Compose state. Each field is a child composable that reports changes back through a
 * lambda, which writes the matching state variable. Picked folders come from the system
 * document-tree picker and are de-duplicated before being added. On save the form checks its
 * inputs, builds the launch arguments, passes everything to onSaveCustom and then calls onDismiss.
 */
package com.obnelia.launcher.ui.home

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.utils.RomFolderDetector

@Composable
fun CustomPlatformForm(
    onDismiss: () -> Unit,
    onBackToTemplates: () -> Unit,
    onSaveCustom: (String, String, String, String?, String?, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit,
    soundManager: SoundManager,
    existingPlatforms: List<String> = emptyList(),
    modifier: Modifier = Modifier
) {
    // Each value is held with remember, so it survives recomposition but resets when the form
    // leaves composition.
    var displayName by remember { mutableStateOf("") }
    var selectedApp by remember { mutableStateOf<AppPickerEntry?>(null) }
    var romFolders by remember { mutableStateOf<List<RomFolderDetector.RomFolderInfo>>(emptyList()) }
    // Window width is kept as a fraction, starting at two thirds.
    var width by remember { mutableFloatStateOf(2f / 3f) }
    var advancedExpanded by remember { mutableStateOf(false) }
    var activityName by remember { mutableStateOf("") }
    var customArgs by remember { mutableStateOf("") }
    var coreName by remember { mutableStateOf<String?>(null) }
    var errorVisible by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the selected app, so switching apps immediately shows
    // or hides the core selector and the custom arguments field.
    val isRetroArch = selectedApp?.packageName?.let { UserPlayerRepository.isRetroArchPackage(it) } == true
    val displayNameFocusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    val folderPickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri ->
        if (uri != null) {
            // Persisting the grant keeps read and write access to the chosen tree after the app
            // restarts, not only for this session.
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            val newDocId = RomFolderDetector.resolveEffectiveDocumentId(uri, null)
            // Document IDs are compared case-insensitively, so a tree resolving to "Roms/SNES"
            // matches an existing "roms/snes". If either ID is null, that pair never counts as a
            // duplicate.
            val isDuplicate = romFolders.any { folder ->
                val existingDocId = RomFolderDetector.resolveEffectiveDocumentId(folder.parentTreeUri, folder.subfolderDocId)
                newDocId != null && existingDocId != null && newDocId.lowercase() == existingDocId.lowercase()
            }
            if (!isDuplicate) {
                // A new entry covers the whole picked tree, which is why subfolderDocId is null.
                romFolders = romFolders + RomFolderDetector.RomFolderInfo(
                    parentTreeUri = uri,
                    subfolderDocId = null,
                    displayPath = RomFolderDetector.getDisplayPath(uri)
                )
            }
        }
    }
    val installedApps by rememberInstalledApps()

    // Keyed on Unit, so the focus request runs once, when the form first enters composition.
    LaunchedEffect(Unit) {
        // Esperamos un frame para que el campo esté adjunto antes de pedir el foco
        withFrameNanos { }
        displayNameFocusRequester.safeRequestFocus()
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {

        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                CustomPlatformBackButton(soundManager, onBackToTemplates)
            }

            item {
                CustomPlatformDisplayNameField(displayNameFocusRequester, displayName) { displayName = it }
            }

            item {
                AppPickerSection(installedApps, soundManager, selectedApp) { app ->
                    selectedApp = app
                }
            }

            // The core selector is only added as a list item while a RetroArch package is
            // selected.
            if (isRetroArch) {
                item {
                    CoreSelectorSection(existingPlatforms, soundManager, coreName) { core ->
                        coreName = core
                    }
                }
            }

            item {
                // Removal filters by display path, so every folder sharing that path is dropped
                // together.
                RomFoldersSection(
                    folders = romFolders.map { it.displayPath },
                    onAddFolder = { folderPickerLauncher.launch(null) },
                    onRemoveFolder = { path -> romFolders = romFolders.filter { it.displayPath != path } },
                    soundManager = soundManager,
                )
            }

            item {
                WindowWidthSection(soundManager, width) { f ->
                    width = f
                }
            }

            item {
                AdvancedOptionsToggle(soundManager, advancedExpanded) { expanded ->
                    advancedExpanded = expanded
                }
            }

            if (advancedExpanded) {
                item {
                    ActivityNameField(activityName) { activityName = it }
                }
                // For RetroArch the arguments come from the chosen core at save time, so free-form
                // arguments are not offered.
                if (!isRetroArch) {
                    item {
                        LaunchArgumentsField(soundManager, customArgs, selectedApp) { customArgs = it }
                    }
                }
            }
        }

        FormErrorMessage(errorVisible)
        FormActionButtons(
            onCancel = {
                soundManager.playBackSound()
                onDismiss()
            },
            onSave = {
                soundManager.playSelectionSound()
                val app = selectedApp
                val core = coreName
                if (displayName.isBlank() || app == null) {
                    // A blank name or a missing app shows the error and stops the save. Nothing in
                    // this form resets errorVisible afterwards.
                    errorVisible = true
                    return@FormActionButtons
                }
                val missingCore = UserPlayerRepository.isRetroArchCoreMissing(app.packageName, core)
                if (missingCore) {
                    errorVisible = true
                    return@FormActionButtons
                }
                val launchArgs = if (isRetroArch && core != null) {
                    UserPlayerRepository.buildRetroArchAmStartArguments(app.packageName, core)
                } else {
                    customArgs
                }
                onSaveCustom(
                    displayName,
                    "#6200EE",
                    app.packageName,
                    launchArgs,
                    activityName,
                    romFolders,
                    width
                )
                onDismiss()
            },
            saveButtonText = stringResource(R.string.dialog_add_platform_save),
            soundManager = soundManager
        )
    }
}
