/*
 * Renders the add-platform screen, which switches between a template form and a custom-platform
 * form. AddPlatformScreen only sets the outer size and padding and hands every argument to
 * AddPlatformForm. AddPlatformForm keeps a remembered flag that picks the form. The template form
 * is shown first and gets a switch-to-custom callback only when a custom save handler was
 * supplied. The custom form can switch back and is offered the known cores read from the optional
 * repository.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.utils.RomFolderDetector

// Default cover aspect ratio (2:3)
const val DefaultCoverAspectRatio = 0.6666667f

@Composable
fun AddPlatformScreen(
    installedEmulators: List<EmulatorApp>,
    existingPlatformIds: Set<String> = emptySet(),
    repository: PlatformJsonRepository? = null,
    onSave: (
        emulatorId: String,
        platformName: String,
        platformId: String,
        romsPath: String,
        systemImageFolder: String,
        selectedFolders: List<RomFolderDetector.RomFolderInfo>,
        coverAspectRatio: Float
    ) -> Unit,
    onSaveCustom: ((
        emulatorId: String,
        platformName: String,
        platformId: String,
        romsPath: String,
        systemImageFolder: String,
        selectedFolders: List<RomFolderDetector.RomFolderInfo>,
        coverAspectRatio: Float
    ) -> Unit)? = null,
    onCancel: () -> Unit,
    soundManager: SoundManager
) {
    // Fills the available space with 10dp horizontal and 6dp vertical padding; the inner forms
    // receive this modifier rather than building their own.
    AddPlatformForm(
        installedEmulators = installedEmulators,
        existingPlatformIds = existingPlatformIds,
        repository = repository,
        onSave = onSave,
        onSaveCustom = onSaveCustom,
        onCancel = onCancel,
        soundManager = soundManager,
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp, vertical = 6.dp)
    )
}

/**
 * Chooses between the custom and template forms from a flag that is remembered per composition, so
 * it resets to template mode when the screen leaves composition.
 */
@Composable
private fun AddPlatformForm(
    installedEmulators: List<EmulatorApp>,
    existingPlatformIds: Set<String>,
    repository: PlatformJsonRepository?,
    onCancel: () -> Unit,
    onSave: (
        emulatorId: String,
        platformName: String,
        platformId: String,
        romsPath: String,
        systemImageFolder: String,
        selectedFolders: List<RomFolderDetector.RomFolderInfo>,
        coverAspectRatio: Float
    ) -> Unit,
    onSaveCustom: ((
        emulatorId: String,
        platformName: String,
        platformId: String,
        romsPath: String,
        systemImageFolder: String,
        selectedFolders: List<RomFolderDetector.RomFolderInfo>,
        coverAspectRatio: Float
    ) -> Unit)?,
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    val isCustomMode = remember { mutableStateOf(false) }

    // Both conditions are needed: if onSaveCustom is null the flag cannot be set, and the template
    // form is always shown.
    if (isCustomMode.value && onSaveCustom != null) {
        // Keyed on the repository instance, so the cores are read once per repository; with no
        // repository the custom form gets an empty list.
        val knownCores = remember(repository) {
            repository?.getAllKnownCores() ?: emptyList()
        }
        // Adapts the custom form's callback by passing its values positionally to onSaveCustom,
        // with the nullable emulator and launchPackage turned into empty strings.
        CustomPlatformForm(
            onDismiss = onCancel,
            onBackToTemplates = { isCustomMode.value = false },
            onSaveCustom = { name, fullName, extensions, emulator, launchPackage, folders, coverScale ->
                onSaveCustom(name, fullName, extensions, emulator.orEmpty(), launchPackage.orEmpty(), folders, coverScale)
            },
            soundManager = soundManager,
            existingPlatforms = knownCores,
            modifier = modifier
        )
    } else {
        // onSwitchToCustom is null when no custom save handler exists, so the template form has no
        // way to enter custom mode.
        TemplatePlatformForm(
            installedEmulators = installedEmulators,
            existingPlatformIds = existingPlatformIds,
            repository = repository,
            onCancel = onCancel,
            onSave = onSave,
            onSwitchToCustom = if (onSaveCustom != null) {{ isCustomMode.value = true }} else null,
            soundManager = soundManager,
            modifier = modifier
        )
    }
}
