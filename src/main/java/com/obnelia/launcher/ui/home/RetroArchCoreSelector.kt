package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField

/**
 * RetroArch core picker for a player's custom emulator.
 *
 * The list defaults to [platformCores]; a "Show all cores" action widens it to [allCores]. A
 * "Custom..." option reveals a free-text field for cores that are not listed.
 *
 * The selected core is reported via [onCoreSelected] as it changes; the caller is responsible for
 * persisting it.
 */
@Composable
fun RetroArchCoreSelector(
    selectedCore: String?,
    platformCores: List<String>,
    allCores: List<String>,
    onCoreSelected: (String) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    // Default to the platform's curated shortlist; widen on demand. With no platform cores the
    // filtered list IS the full list, so start "showing all" and hide the toggle.
    val hasNoPlatformCores = platformCores.isEmpty()
    // Keyed on both lists, so a different platform resets the toggle to its default.
    val showAllCores = remember(platformCores, allCores) { mutableStateOf(hasNoPlatformCores) }
    // Every core from either list, so a platform core absent from allCores still counts as known
    // when resolving or detecting custom names.
    val allCoresVisible = remember(platformCores, allCores) { platformCores + allCores }

    fun canonicalKnown(core: String?): String? =
        UserPlayerRepository.knownCoreMatch(core, allCoresVisible)

    fun isCustomSelection(core: String?): Boolean =
        UserPlayerRepository.isUnknownCore(core, allCoresVisible)

    val isCustomSelected = remember { mutableStateOf(false) }
    // The field is prefilled only when the saved core is not a known name; a known or null core
    // starts it empty.
    val customText = remember { mutableStateOf(if (isCustomSelection(selectedCore) && selectedCore != null) selectedCore else "") }

    // Reset Custom mode when the selected core changes from outside this picker.
    val previousSelectedCore = remember { mutableStateOf(selectedCore) }
    // Runs during composition. report() updates the stored value first, so only changes made
    // outside this picker land here and leave Custom mode.
    if (selectedCore != previousSelectedCore.value) {
        previousSelectedCore.value = selectedCore
        isCustomSelected.value = false
        customText.value = if (isCustomSelection(selectedCore) && selectedCore != null) selectedCore else ""
    }

    // Remembers the reported core so it is not mistaken for an outside change.
    fun report(core: String) {
        // Must be set before the callback; otherwise the recomposition carrying the new core would
        // look like an outside change and reset Custom mode.
        previousSelectedCore.value = core
        onCoreSelected(core)
    }

    // Custom mode holds while the player has picked Custom, even with empty text, or while the
    // saved core is not a known name.
    val customMode = isCustomSelected.value || isCustomSelection(selectedCore)

    val customPlaceholder = stringResource(R.string.settings_custom_emulator_core_placeholder)
    val customOptionLabel = stringResource(R.string.settings_custom_emulator_core_custom_option)

    // The curated shortlist, or the full set once the player has asked for it. A saved core that
    // resolves to a known name but is not in the visible list is pinned to the top so it stays
    // selectable.
    val coreList = if (showAllCores.value) allCores else platformCores
    val listedCores = remember(coreList, selectedCore, customMode, allCoresVisible) {
        val saved = if (!customMode) canonicalKnown(selectedCore) else null
        // Example: with platformCores [a, b] and a saved core c found only in allCores, the list
        // becomes [c, a, b].
        if (saved != null && coreList.none { it.equals(saved, ignoreCase = true) }) listOf(saved) + coreList else coreList
    }

    // Custom is always the first option, ahead of the known cores.
    val options = remember(listedCores) { listOf<CoreChoice>(CoreChoice.Custom) + listedCores.map { CoreChoice.Known(it) } }
    val selectedChoice = when {
        customMode -> CoreChoice.Custom
        // A null or blank core selects nothing, so the dropdown shows the placeholder.
        selectedCore.isNullOrBlank() -> null
        else -> CoreChoice.Known(canonicalKnown(selectedCore) ?: selectedCore)
    }

    val onChoiceSelected = remember(allCoresVisible, onCoreSelected) {
        { choice: CoreChoice ->
            when (choice) {
                is CoreChoice.Known -> {
                    isCustomSelected.value = false
                    customText.value = ""
                    report(choice.name)
                }
                is CoreChoice.Custom -> {
                    isCustomSelected.value = true
                    // Switching to Custom reports the text already typed, so returning to it
                    // restores the earlier custom name.
                    report(UserPlayerRepository.canonicalCoreName(customText.value, allCoresVisible))
                }
            }
        }
    }

    val displayText = remember(customOptionLabel, customPlaceholder) {
        { choice: CoreChoice? ->
            when (choice) {
                is CoreChoice.Known -> choice.name
                is CoreChoice.Custom -> customOptionLabel
                null -> customPlaceholder
            }
        }
    }

    // Known cores match the raw saved value ignoring case, so a differently cased saved name still
    // shows as selected.
    val selectedPredicate = remember(customMode, selectedCore) {
        { choice: CoreChoice ->
            when (choice) {
                is CoreChoice.Custom -> customMode
                is CoreChoice.Known -> !customMode && choice.name.equals(selectedCore, ignoreCase = true)
            }
        }
    }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.settings_custom_emulator_core_label),
            style = MaterialTheme.typography.titleMedium
        )

        SettingsDropdown(
            items = options,
            selectedItem = selectedChoice,
            onItemSelected = onChoiceSelected,
            displayText = displayText,
            isItemSelected = selectedPredicate,
            soundManager = soundManager,
            modifier = Modifier.fillMaxWidth(),
            itemContent = { choice, selected ->
                Text(
                    text = when (choice) {
                        is CoreChoice.Known -> choice.name
                        is CoreChoice.Custom -> customOptionLabel
                    },
                    color = if (selected) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        )

        if (customMode) {
            GamepadOutlinedTextField(
                value = customText.value,
                onValueChange = { value ->
                    customText.value = value
                    val canonical = UserPlayerRepository.canonicalCoreName(value, allCoresVisible)
                    report(canonical)
                },
                label = { Text(stringResource(R.string.settings_custom_emulator_core_custom_option)) },
                singleLine = true,
                supportingText = { Text(stringResource(R.string.settings_custom_emulator_core_placeholder)) },
                modifier = Modifier.fillMaxWidth()
            )
        }

        // Only offer the widen action when there is a curated shortlist it can expand to.
        if (!hasNoPlatformCores && !showAllCores.value && !customMode) {
            TextButton(onClick = {
                soundManager.playSelectionSound()
                showAllCores.value = true
            }) {
                Text(
                    stringResource(
                        R.string.settings_custom_emulator_core_show_all,
                        allCores.size
                    )
                )
            }
        }
    }
}
