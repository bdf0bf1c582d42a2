/*
 * Compose building blocks for the add and edit platform forms. SettingsDropdown wraps
 * SettingsGamepadDropdown behind a rounded trigger surface. PlatformDropdown and
 * UnifiedEmulatorDropdown feed it their own lists, placeholder labels and selection rules. The
 * section composables stack a title, a dropdown or folder list, and action buttons in a column.
 * Selection, folder lists and switch state all arrive as parameters, and every change leaves
 * through a caller callback, so the caller owns the form state.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsGamepadDropdown
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * Reusable form components for Add/Edit Platform screens.
 */

/**
 * Generic dropdown for Material 3 contexts (platform / emulator pickers).
 *
 * The trigger is a rounded surface showing the selected item; it is only
 * clickable while the dropdown reports that it can expand.
 */
@Composable
fun <T> SettingsDropdown(
    items: List<T>,
    selectedItem: T?,
    onItemSelected: (T) -> Unit,
    displayText: (T?) -> String,
    isItemSelected: (T) -> Boolean,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    estimatedItemHeight: Dp = dimensionResource(R.dimen.settings_dropdown_estimated_item_height),
    optionLeadingContent: (@Composable (T) -> Unit)? = null,
    itemContent: @Composable (T, Boolean) -> Unit,
) {
    // These dimensions are resolved here in composable scope and then captured by the trigger
    // lambda below, which reuses them on every recomposition of the trigger.
    val cornerRadius = dimensionResource(R.dimen.game_options_corner_radius_sm)
    val contentHorizontalPadding = dimensionResource(R.dimen.spacing_medium)
    val contentVerticalPadding = dimensionResource(R.dimen.list_settings_title_spacing)
    val contentHorizontalSpacing = dimensionResource(R.dimen.spacing_medium)

    // Maps this wrapper's parameters onto the gamepad dropdown. An empty item list disables it, so
    // the trigger only shows the placeholder from displayText(null). Each option row gets its
    // selected flag by calling isItemSelected for that row, and that flag is passed into
    // itemContent through trailingContent.
    SettingsGamepadDropdown(
        options = items,
        isOptionSelected = isItemSelected,
        onOptionSelected = onItemSelected,
        optionLabel = { item -> displayText(item) },
        modifier = modifier,
        enabled = items.isNotEmpty(),
        estimatedItemHeight = estimatedItemHeight,
        leadingContent = optionLeadingContent,
        trailingContent = { item ->
            itemContent(item, isItemSelected(item))
        },
        trigger = { triggerModifier, canExpand, onTriggerClick ->
            val triggerShape = RoundedCornerShape(cornerRadius)
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(triggerModifier)
                    .then(
                        if (canExpand) {
                            // The click handler is attached only while the dropdown reports it can
                            // expand. In the other branch a bare Modifier is chained, so the
                            // surface still draws but does not react to taps.
                            Modifier.settingsInteractiveClick(
                                soundManager = soundManager,
                                shape = triggerShape,
                                onClick = onTriggerClick,
                            )
                        } else {
                            Modifier
                        },
                    ),
                shape = triggerShape,
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Row(
                    modifier = Modifier.padding(
                        horizontal = contentHorizontalPadding,
                        vertical = contentVerticalPadding,
                    ),
                    horizontalArrangement = Arrangement.spacedBy(contentHorizontalSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The leading content appears in the trigger only when the caller supplied it
                    // and something is selected. With no selection, the row holds just the
                    // placeholder text.
                    if (optionLeadingContent != null && selectedItem != null) {
                        optionLeadingContent(selectedItem)
                    }
                    // displayText receives null when nothing is chosen, and both callers in this
                    // file map null to a placeholder string.
                    Text(
                        text = displayText(selectedItem),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        })
}

/**
 * Platform selection dropdown, sorted by display name.
 */
@Composable
fun PlatformDropdown(
    platforms: List<PlatformEmulatorCompatibility.PlatformTemplate>,
    selectedPlatform: PlatformEmulatorCompatibility.PlatformTemplate?,
    onPlatformSelected: (PlatformEmulatorCompatibility.PlatformTemplate) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
) {
    // Re-sorts only when the platforms argument changes, not on every recomposition. sortedBy is
    // stable and compares Strings by character code, so entries with equal names keep their input
    // order, and "Zeta" sorts before "alpha" because uppercase letters come first.
    val sortedPlatforms = remember(platforms) {
        platforms.sortedBy { it.displayName }
    }
    // The label is read here because stringResource is composable and cannot be called inside the
    // plain displayText lambda.
    val selectPlatformLabel = stringResource(R.string.dialog_add_platform_select)

    // Selection is decided with == against selectedPlatform, so a row is marked selected according
    // to PlatformTemplate's equals. This call also overrides the default estimated row height with
    // a separate dimension.
    SettingsDropdown(
        items = sortedPlatforms,
        selectedItem = selectedPlatform,
        onItemSelected = onPlatformSelected,
        displayText = { it?.displayName ?: selectPlatformLabel },
        isItemSelected = { it == selectedPlatform },
        soundManager = soundManager,
        modifier = modifier,
        estimatedItemHeight = dimensionResource(R.dimen.settings_dropdown_font_row_height),
    ) { platform, isSelected ->
        PlatformDropdownItem(platform = platform, isSelected = isSelected)
    }
}

/** One row of [PlatformDropdown]: the short name, with the full name below when it differs. */
@Composable
private fun PlatformDropdownItem(
    platform: PlatformEmulatorCompatibility.PlatformTemplate,
    isSelected: Boolean,
) {
    // The selected row draws its short name in the primary colour, and every other row uses
    // onSurface.
    val color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    androidx.compose.foundation.layout.Column {
        Text(text = platform.displayName, style = MaterialTheme.typography.bodyMedium, color = color)
        // The second line is skipped when fullName is blank or identical to displayName. For
        // example, "SNES" with a full name of "SNES" renders a single line.
        if (platform.fullName.isNotBlank() && platform.fullName != platform.displayName) {
            Text(
                text = platform.fullName,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Editable single-line text field for platform display name.
 */
@Composable
fun DisplayNameField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // fillMaxWidth is chained after the caller's modifier, so the field always takes the full
    // available width, whatever the caller passes.
    GamepadOutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.dialog_add_platform_display_name)) },
        singleLine = true,
    )
}

/**
 * Unified emulator dropdown for Material 3 contexts.
 *
 * Options and selection state are both [EmulatorOption]. Leading icons are
 * looked up by package name.
 */
@Composable
fun UnifiedEmulatorDropdown(
    emulators: List<EmulatorOption>,
    selectedEmulator: EmulatorOption?,
    onEmulatorSelected: (EmulatorOption) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
) {
    // Resolved outside the displayText lambda for the same reason as the platform label, since
    // that lambda is not composable.
    val selectEmulatorText = stringResource(R.string.dialog_add_platform_select_emulator)
    val iconSize = dimensionResource(R.dimen.game_options_icon_size_md)
    // Icons are keyed by package name alone. Options sharing a package, such as several cores of
    // one app, therefore share a single icon.
    val emulatorIconsByPackage = rememberDropdownIconsByPackage(
        packageNames = emulators.map { it.packageName },
        iconSize = iconSize,
    )

    // If an option has a playerUniqueId, it is selected when its ID equals the selection's ID.
    // Otherwise a selection without an ID matches on packageName plus coreName. So a selection of
    // (no ID, pkg p, core "snes9x") highlights both (no ID, p, "snes9x") and (ID "x", p,
    // "snes9x"), but not (no ID, p, "bsnes"). A null selection matches nothing unless an option's
    // packageName is itself null.
    SettingsDropdown(
        items = emulators,
        selectedItem = selectedEmulator,
        onItemSelected = onEmulatorSelected,
        displayText = { it?.displayName ?: selectEmulatorText },
        isItemSelected = { emulator ->
            (emulator.playerUniqueId != null && selectedEmulator?.playerUniqueId == emulator.playerUniqueId) ||
                (selectedEmulator?.playerUniqueId == null &&
                    selectedEmulator?.packageName == emulator.packageName &&
                    selectedEmulator?.coreName == emulator.coreName)
        },
        soundManager = soundManager,
        modifier = modifier,
        optionLeadingContent = { emulator ->
            val icon = emulatorIconsByPackage[emulator.packageName]
            if (icon != null) {
                // Options whose package has no entry in the map get no leading icon. The row
                // content after this ignores the selected flag, so emulator rows are not
                // recoloured the way platform rows are.
                DropdownPackageIcon(bitmap = icon, iconSize = iconSize)
            }
        },
    ) { emulator, _ ->
        Text(
            text = emulator.displayName,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Section with label + unified emulator dropdown.
 */
@Composable
fun UnifiedEmulatorSelectionSection(
    emulators: List<EmulatorOption>,
    selectedEmulator: EmulatorOption?,
    onEmulatorSelected: (EmulatorOption) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    // Title, dropdown and optional core hint are stacked with a fixed 8.dp gap that does not come
    // from dimension resources.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.dialog_add_platform_emulator),
            style = MaterialTheme.typography.titleMedium
        )

        // No modifier is passed, so the dropdown uses its default Modifier and relies on its own
        // trigger to fill the width.
        UnifiedEmulatorDropdown(
            emulators = emulators,
            selectedEmulator = selectedEmulator,
            onEmulatorSelected = onEmulatorSelected,
            soundManager = soundManager
        )

        // Show core name as description for RetroArch cores
        selectedEmulator?.coreName?.let { core ->
            Text(
                text = stringResource(R.string.dialog_emulator_retroarch_core_hint, core),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Section managing ROM folders list (string-based).
 *
 * Displays all selected folders as list items with remove buttons.
 * Provides action button to add new folders.
 */
@Composable
fun RomFoldersSection(
    folders: List<String>,
    onAddFolder: () -> Unit,
    onRemoveFolder: (String) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    // Spacing between form sections (labels, fields, buttons in RomFoldersSection)
    val FORM_SPACING = 8.dp

    // The layout is title, then either the empty-state text or the folder rows, then the add
    // button. The add button is composed regardless of how many folders exist.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(FORM_SPACING),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.dialog_rom_folders_title),
            style = MaterialTheme.typography.titleMedium
        )

        // An empty list shows a muted placeholder with extra vertical padding instead of an empty
        // nested column.
        if (folders.isEmpty()) {
            Text(
                text = stringResource(R.string.dialog_rom_folders_empty),
                modifier = Modifier.padding(vertical = FORM_SPACING),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(FORM_SPACING),
                horizontalAlignment = Alignment.Start
            ) {
                // Each row's remove callback captures its own path string. The caller receives the
                // path rather than an index, so two identical paths cannot be told apart on
                // removal.
                folders.forEach { folderPath ->
                    RomFolderItem(
                        folderPath = folderPath,
                        onRemove = { onRemoveFolder(folderPath) }
                    )
                }
            }
        }

        // Add folder button - full width, filled variant
        SettingsFilledActionButton(
            text = stringResource(R.string.dialog_rom_folders_add),
            onClick = onAddFolder,
            soundManager = soundManager,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Variant for entity-based ROM folders (RomFolder entities), with an
 * include-subfolders switch.
 */
@Composable
fun RomFoldersSectionWithEntities(
    folders: List<RomFolder>,
    onAddFolder: () -> Unit,
    onRemoveFolder: (RomFolder) -> Unit,
    includeSubfolders: Boolean = true,
    onIncludeSubfoldersChange: (Boolean) -> Unit = {},
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    // Spacing between form sections (labels, fields, buttons in RomFoldersSectionWithEntities)
    val FORM_SPACING = 8.dp

    // Same layout as RomFoldersSection, plus an include-subfolders row between the title and the
    // list.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(FORM_SPACING),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.dialog_rom_folders_title),
            style = MaterialTheme.typography.titleMedium
        )

        // The label sits at the start and the switch at the end; SpaceBetween pushes them to
        // opposite edges of the full-width row.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.platform_include_subfolders),
                style = MaterialTheme.typography.bodyMedium
            )
            // The switch shows includeSubfolders and reports taps through the callback. With the
            // default no-op callback, its displayed state changes only if the caller changes
            // includeSubfolders.
            com.obnelia.launcher.ui.home.settings.SettingsSwitch(
                checked = includeSubfolders,
                onCheckedChange = onIncludeSubfoldersChange,
                soundManager = soundManager
            )
        }

        // Shows the same empty-state placeholder as the string-based section when there are no
        // folder entities.
        if (folders.isEmpty()) {
            Text(
                text = stringResource(R.string.dialog_rom_folders_empty),
                modifier = Modifier.padding(vertical = FORM_SPACING),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(FORM_SPACING),
                horizontalAlignment = Alignment.Start
            ) {
                // Only folderPath is displayed, but the whole RomFolder entity goes to
                // onRemoveFolder, so the caller can act on the entity itself.
                folders.forEach { romFolder ->
                    RomFolderItem(
                        folderPath = romFolder.folderPath,
                        onRemove = { onRemoveFolder(romFolder) }
                    )
                }
            }
        }

        // The add button is full width and shown whether or not any folders exist, exactly as in
        // the string-based variant.
        SettingsFilledActionButton(
            text = stringResource(R.string.dialog_rom_folders_add),
            onClick = onAddFolder,
            soundManager = soundManager,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Error message display component.
 *
 * Shows validation error with error color when showError is true.
 */
@Composable
fun FormErrorMessage(
    showError: Boolean,
    modifier: Modifier = Modifier
) {
    // When showError is false nothing is composed, so no space is reserved for the message.
    if (showError) {
        Text(
            text = stringResource(R.string.dialog_add_platform_error),
            modifier = modifier,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Form action buttons (Cancel/Save) with full width and 50% split.
 */
@Composable
fun FormActionButtons(
    onCancel: () -> Unit,
    onSave: () -> Unit,
    saveButtonText: String,
    saveEnabled: Boolean = true,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    cancelPrompt: ControllerPrompt? = null,
    savePrompt: ControllerPrompt? = null,
) {
    // Both buttons take weight(1f), so they split the width left after the 8.dp gap equally. Top
    // alignment keeps them level even if one grows taller.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Cancel has no enabled parameter here, and its controller prompt defaults to null.
        SettingsOutlinedActionButton(
            text = stringResource(R.string.dialog_add_platform_cancel),
            onClick = onCancel,
            soundManager = soundManager,
            modifier = Modifier.weight(1f),
            prompt = cancelPrompt,
        )
        // Only the save button is gated, by saveEnabled. Its label comes from the caller, so add
        // and edit screens can word it differently.
        SettingsFilledActionButton(
            text = saveButtonText,
            onClick = onSave,
            enabled = saveEnabled,
            soundManager = soundManager,
            modifier = Modifier.weight(1f),
            prompt = savePrompt,
        )
    }
}

/**
 * Read-only platform display for edit mode.
 *
 * Shows the platform name as non-editable text.
 */
@Composable
fun ReadOnlyPlatformDisplay(
    platformName: String,
    modifier: Modifier = Modifier
) {
    // Plain Text with no click handling, so the name cannot be changed from this component.
    Text(
        text = platformName,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleMedium
    )
}
