/*
 * Builds the emulator card of the platform editor as a LazyColumn item. The top picker writes the
 * chosen emulator into state the caller owns: custom platforms pick any installed app, and
 * built-in platforms pick from a prepared option list. The players section below keeps its form
 * fields in local remembered state. Add or Edit opens the form, and Cancel or Save closes it.
 * Every add, update or delete goes to the supplied callbacks together with a refresh action, and
 * that action only increments a counter owned by the caller.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserPlayer
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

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
                // A null state holder is treated as no apps, so the dropdown still renders with an
                // empty list.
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
                // The lambdas here are wrapped in remember, so the same instance is kept across
                // recompositions and writes go through the state holders captured at first
                // composition.
                UnifiedEmulatorSelectionSection(
                    emulators = unifiedEmulatorOptions,
                    selectedEmulator = selectedEmulatorOption.value,
                    onEmulatorSelected = remember {
                        { option: EmulatorOption ->
                            selectedEmulatorOption.value = option
                            // Only this branch sets the flag; choosing an app on a custom platform
                            // leaves it as it was.
                            userPickedEmulator.value = true
                        }
                    },
                    soundManager = soundManager,
                )
            }

            // Without callbacks there is nothing to store changes through, so the whole players
            // section is left out.
            if (userPlayerCallbacks != null) {
                val userPlayers = platformUserPlayers.value
                // Each call raises the shared counter by one, for example from 0 to 1, so anything
                // reading userPlayersRefresh sees a change.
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

/**
 * The user's own players for this platform: one row per player with Edit and Delete, and a form
 * that adds a player or edits the one chosen. A player is a name, an emulator app and its launch
 * arguments; for RetroArch the arguments are built from the chosen core. Each change goes through
 * [callbacks] and calls [onRefresh] once it is stored. Delete asks first through [showConfirmation].
 */
@Composable
internal fun CustomEmulatorsSection(
    userPlayers: List<UserPlayer>,
    isCustomPlatform: Boolean,
    callbacks: EditPlatformUserPlayerCallbacks,
    soundManager: SoundManager,
    showConfirmation: (ConfirmationDialogRequest) -> Unit,
    onRefresh: () -> Unit,
    platformCoreFilters: List<String>,
    allRetroArchCores: List<String>,
) {
    // The installed app list is read by open() to match a stored package to an app entry, and it
    // also feeds the form's app dropdown.
    val installedApps by rememberInstalledApps()
    // null: the form is closed; a player: that player is edited; a blank id: a new player.
    var editing by remember { mutableStateOf<UserPlayer?>(null) }
    var name by remember { mutableStateOf("") }
    var app by remember { mutableStateOf<AppPickerEntry?>(null) }
    var core by remember { mutableStateOf<String?>(null) }
    var arguments by remember { mutableStateOf("") }
    // These strings are read here because stringResource is composable and cannot be called inside
    // the onClick and onConfirm lambdas below.
    val deleteTitle = stringResource(R.string.custom_emulators_delete_title)
    val deleteLabel = stringResource(R.string.custom_emulators_delete)
    val cancelLabel = stringResource(R.string.dialog_cancel)

    fun open(player: UserPlayer?) {
        // For Add, a player with every field empty marks a new entry, and Save later checks its
        // blank uniqueId to choose add over update.
        editing = player ?: UserPlayer(id = "", platformId = "", uniqueId = "", name = "", emulatorPackage = "", amStartArguments = "")
        name = player?.name.orEmpty()
        // The stored package is matched to an installed app. If that app is not installed, the
        // value stays null, and packageName below falls back to the stored package.
        app = player?.let { p -> installedApps.firstOrNull { it.packageName == p.emulatorPackage } }
        // The core is never read back from the stored player, so an edit starts with no core
        // chosen. Saving without picking one keeps the stored arguments through the else branch of
        // args.
        core = null
        arguments = player?.amStartArguments.orEmpty()
    }

    Text(text = stringResource(R.string.custom_emulators_title), style = MaterialTheme.typography.titleMedium)
    // The hint is shown only on built-in platforms.
    if (!isCustomPlatform) {
        Text(
            text = stringResource(R.string.custom_emulators_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // There is one row per player, in the order of userPlayers. An empty list shows no rows, only
    // the Add button or the form.
    userPlayers.forEach { player ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label the width left after the two buttons, and maxLines = 1
            // keeps each row one line tall.
            Text(
                text = UserPlayerRepository.displayLabel(player.name, player.amStartArguments),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
                maxLines = 1,
            )
            SettingsOutlinedActionButton(
                text = stringResource(R.string.custom_emulators_edit),
                onClick = { open(player) },
                soundManager = soundManager,
            )
            // Deletion runs only from the dialog's onConfirm and is keyed by uniqueId, with the
            // player's name shown as the dialog message.
            SettingsOutlinedActionButton(
                text = deleteLabel,
                onClick = {
                    showConfirmation(
                        ConfirmationDialogRequest(
                            title = deleteTitle,
                            message = player.name,
                            confirmLabel = deleteLabel,
                            cancelLabel = cancelLabel,
                            destructive = true,
                            onConfirm = { callbacks.onDeleteUserPlayer(player.uniqueId, onRefresh) },
                        )
                    )
                },
                soundManager = soundManager,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }

    // The value is copied to a local val so the smart cast to non-null holds in this branch and
    // its lambdas, which a delegated var does not allow.
    val current = editing
    if (current == null) {
        SettingsOutlinedActionButton(
            text = stringResource(R.string.custom_emulators_add),
            onClick = { open(null) },
            soundManager = soundManager,
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
        GamepadOutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.dialog_add_platform_display_name)) },
            singleLine = true,
        )
        AppPickerDropdown(
            apps = installedApps,
            selectedApp = app,
            onAppSelected = { app = it },
            soundManager = soundManager,
        )
        // A newly picked app wins over the stored package. For a new player with no app picked,
        // both are empty, so packageName is blank.
        val packageName = app?.packageName ?: current.emulatorPackage
        // RetroArch packages get a core picker, and any other non-blank package gets the
        // launch-method picker. A blank package shows neither.
        if (UserPlayerRepository.isRetroArchPackage(packageName)) {
            RetroArchCoreSelector(
                selectedCore = core,
                platformCores = platformCoreFilters,
                allCores = allRetroArchCores,
                onCoreSelected = { core = it },
                soundManager = soundManager,
            )
        } else if (packageName.isNotBlank()) {
            LaunchMethodSelector(
                amStartArguments = arguments,
                emulatorPackage = packageName,
                onAmStartArgumentsChanged = { arguments = it },
                soundManager = soundManager,
            )
        }
        // Save is enabled only when the name and the package are both non-blank, so the callbacks
        // never receive an empty package or a name that is empty after trim.
        FormActionButtons(
            onCancel = { editing = null },
            onSave = {
                val chosenCore = core
                val args = if (UserPlayerRepository.isRetroArchPackage(packageName) && !chosenCore.isNullOrBlank()) {
                    // For example, with a RetroArch package and a chosen core, the arguments are
                    // rebuilt from the package and core and replace the typed ones. With a null or
                    // blank core, the loaded or edited arguments are kept.
                    UserPlayerRepository.buildRetroArchAmStartArguments(packageName, chosenCore)
                } else {
                    arguments
                }
                if (current.uniqueId.isBlank()) {
                    // A blank uniqueId means the form was opened through Add. The form is closed
                    // right after this call returns, whether or not the callback has finished
                    // storing.
                    callbacks.onAddUserPlayer(name.trim(), packageName, args, onRefresh)
                } else {
                    // An existing player is updated in place by its uniqueId, with the trimmed
                    // name, the resolved package and the chosen arguments.
                    callbacks.onUpdateUserPlayer(current.uniqueId, name.trim(), packageName, args, onRefresh)
                }
                editing = null
            },
            saveButtonText = stringResource(R.string.dialog_add_platform_save),
            saveEnabled = name.isNotBlank() && packageName.isNotBlank(),
            soundManager = soundManager,
        )
    }
}
