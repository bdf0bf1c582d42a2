/*
 * Derives the emulator choices for the currently selected platform template and passes them to
 * UnifiedEmulatorSelectionSection. The choices are built from the template's internal name, the
 * installed package set, the repository and the system package manager. Any pick made in the
 * section is written back into the caller's selectedEmulatorOption state.
 */
package com.obnelia.launcher.ui.home

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repository.PlatformJsonRepository

@Composable
fun LazyItemScope.UnifiedEmulatorItem(
    installedPackages: Set<String>,
    platformJsonRepository: PlatformJsonRepository?,
    soundManager: SoundManager,
    selectedPlatformTemplate: MutableState<PlatformEmulatorCompatibility.PlatformTemplate?>,
    context: Context,
    selectedEmulatorOption: MutableState<EmulatorOption?>
) {
    // The list is rebuilt only when the template, the package set or the repository changes.
    // Context is not a key, so a new context alone reuses the cached list.
    val emulators = remember(selectedPlatformTemplate.value, installedPackages, platformJsonRepository) {
        selectedPlatformTemplate.value?.let { template ->
            if (platformJsonRepository != null) {
                PlatformEmulatorCompatibility.getUnifiedEmulatorOptionsFromJson(
                    platformInternalName = template.internalName,
                    installedPackages = installedPackages,
                    platformJsonRepository = platformJsonRepository,
                    packageManager = context.packageManager
                )
            } else {
                null
            }
        } ?: emptyList()
    }

    UnifiedEmulatorSelectionSection(
        emulators = emulators,
        selectedEmulator = selectedEmulatorOption.value,
        onEmulatorSelected = { selectedEmulatorOption.value = it },
        soundManager = soundManager
    )
}
