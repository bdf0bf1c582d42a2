package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserPlayer

/**
 * LazyColumn item for the emulator card. Contains:
 * - Emulator picker: unified options for built-in platforms, app-picker for custom only
 * - The "Custom Emulators" section when user player callbacks are available.
 */
@Composable
fun LazyItemScope.EditPlatformFormItem(
    isCustomPlatform: Boolean,
    customInstalledApps: State<List<AppPickerEntry>>?,
    selectedCustomApp: MutableState<AppPickerEntry?>,
    selectedEmulatorOption: MutableState<EmulatorOption?>,
    unifiedEmulatorOptions: List<EmulatorOption>,
    userPickedEmulator: MutableState<Boolean>,
    platformUserPlayers: MutableState<List<UserPlayer>>,
    platformRetroArchCores: List<String>,
    allRetroArchCores: List<String>,
    userPlayerCallbacks: EditPlatformUserPlayerCallbacks?,
    showConfirmation: (ConfirmationDialogRequest) -> Unit,
    soundManager: SoundManager,
    userPlayersRefresh: MutableIntState,
) {
    PlatformCard {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (isCustomPlatform) {
                // A null state is treated as no installed apps, so the dropdown gets an empty
                // list.
                val apps = customInstalledApps?.value ?: emptyList()
                AppPickerDropdown(
                    apps = apps,
                    selectedApp = selectedCustomApp.value,
                    onAppSelected = remember {
                        { app: AppPickerEntry ->
                            selectedCustomApp.value = app
                            // A custom app becomes the selected emulator, keyed by its package
                            selectedEmulatorOption.value = EmulatorOption(
                                null,
                                app.packageName,
                                app.appName
                            )
                        }
                    },
                    soundManager = soundManager,
                )
            } else {
                // Built-in platforms choose from the unified options instead of the installed-app
                // picker.
                UnifiedEmulatorSelectionSection(
                    options = unifiedEmulatorOptions,
                    selectedOption = selectedEmulatorOption.value,
                    onOptionChange = remember {
                        { option: EmulatorOption ->
                            selectedEmulatorOption.value = option
                            // Only a choice from the unified list sets this flag; picking a custom
                            // app above leaves it unchanged.
                            userPickedEmulator.value = true
                        }
                    },
                    soundManager = soundManager,
                )
            }

            // Without callbacks the Custom Emulators section is not shown at all.
            if (userPlayerCallbacks != null) {
                // Reading the value here makes this item recompose when the player list changes.
                val userPlayers = platformUserPlayers.value
                // The callback only bumps the counter; whatever reads userPlayersRefresh reacts to
                // the new value. remember keeps the same lambda instance across recompositions, so
                // the section is not handed a fresh callback each time.
                val refreshAction = remember {
                    { userPlayersRefresh.intValue += 1 }
                }

                CustomEmulatorsSection(
                    userPlayers = userPlayers,
                    isCustomPlatform = isCustomPlatform,
                    callbacks = userPlayerCallbacks,
                    soundManager = soundManager,
                    showConfirmation = showConfirmation,
                    onRefresh = refreshAction,
                    platformCoreFilters = platformRetroArchCores,
                    allRetroArchCores = allRetroArchCores,
                )
            }
        }
    }
}
