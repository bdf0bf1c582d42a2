/*
 * Renders the backup settings screen (export and import buttons, then optional cards for the last
 * backup, the available backups, an error message and a restore summary) and a restore
 * confirmation dialog drawn over it. All data comes in through BackupUiState and every user action
 * leaves through a callback, so the composables hold no backup logic themselves. The import button
 * only reports that a file should be picked; the dialog appears whenever the caller's state
 * carries a pendingRestoreUri. Inside the dialog, the mode radio rows and the pre-restore backup
 * checkbox only report changes, and their shown values always come back from the state.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.BackupUiState
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsModal
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.navigation.rememberSettingsNodeFocusRequester
import com.obnelia.launcher.ui.home.settings.settingsButtonShortcutActions
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.modifiers.settingsTileInteractiveFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.overlayPanelWidth

/**
 * Node ids that key the two action buttons in the settings focus navigation; both must appear in
 * focusNodes for their requesters to be built.
 */
private const val BACKUP_NODE_EXPORT = "backup.export"

private const val BACKUP_NODE_IMPORT = "backup.import"

/**
 * Share of the available width given to the restore dialog through overlayPanelWidth, which also
 * receives a maximum width from a dimension resource.
 */
private const val RESTORE_DIALOG_WIDTH_FRACTION = 0.6f

/**
 * Stateless screen. It shows whatever backupUiState holds and forwards each action to the matching
 * callback, sharing soundManager with every interactive child.
 */
@Composable
fun BackupSettingsSection(
    title: String,
    backupUiState: BackupUiState,
    onExportBackup: () -> Unit,
    onSelectBackupFile: () -> Unit,
    onConfirmRestore: () -> Unit,
    onCancelRestore: () -> Unit,
    onRestoreModeChanged: (RestoreMode) -> Unit,
    onCreateBackupBeforeRestoreChanged: (Boolean) -> Unit,
    onDismissRestoreSummary: () -> Unit,
    soundManager: SoundManager,
) {
    // Remembered so the same ordered list, export before import, is passed to both requesters on
    // every recomposition.
    val focusNodes = remember { listOf(BACKUP_NODE_EXPORT, BACKUP_NODE_IMPORT) }
    val exportFocusRequester =
        rememberSettingsNodeFocusRequester(BACKUP_NODE_EXPORT, focusNodes)
    val importFocusRequester =
        rememberSettingsNodeFocusRequester(BACKUP_NODE_IMPORT, focusNodes)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.settings_backup_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The same listState is given to the LazyColumn and to gamepadScroll, so controller
        // scrolling moves the list that is actually displayed.
        val listState = rememberLazyListState()
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxSize()
                .gamepadScroll(listState),
            state = listState,
        ) {
            // The title is a list item and scrolls with the content, while the subtitle above sits
            // outside the LazyColumn and stays fixed.
            item {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                ) {
                    // Both buttons are disabled while an export or a restore runs, so an export and an import
                    // cannot be started together from this screen.
                    SettingsOutlinedActionButton(
                        text = stringResource(R.string.settings_backup_export),
                        onClick = onExportBackup,
                        enabled = !(backupUiState.isExporting || backupUiState.isRestoring),
                        soundManager = soundManager,
                        requester = exportFocusRequester,
                    )
                    SettingsFilledActionButton(
                        text = stringResource(R.string.settings_backup_import),
                        onClick = onSelectBackupFile,
                        enabled = !(backupUiState.isExporting || backupUiState.isRestoring),
                        soundManager = soundManager,
                        requester = importFocusRequester,
                    )
                }
            }
            // Each optional item is added only when its data exists. The list therefore holds two
            // items (title and buttons) when the state is empty, and up to six when every field is
            // set.
            backupUiState.lastBackup?.let { descriptor ->
                item {
                    LastBackupCard(descriptor = descriptor)
                }
            }
            if (backupUiState.availableBackups.isNotEmpty()) {
                item {
                    AvailableBackupsCard(
                        state = backupUiState,
                    )
                }
            }
            if (backupUiState.errorMessage != null) {
                item {
                    Text(
                        text = backupUiState.errorMessage,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            backupUiState.restoreSummary?.let { summary ->
                item {
                    RestoreSummaryCard(
                        summary = summary,
                        onDismissRestoreSummary = onDismissRestoreSummary,
                        soundManager = soundManager,
                    )
                }
            }
        }
    }

    // Dialog visibility depends only on pendingRestoreUri. Neither confirming nor cancelling hides
    // it here, so the caller must clear that field for the dialog to leave composition. It is
    // composed after the Column, outside the list, so it does not scroll with it.
    if (backupUiState.pendingRestoreUri != null) {
        SettingsModal {
            RestoreConfirmationDialog(
                backupUiState = backupUiState,
                onConfirmRestore = onConfirmRestore,
                onCancelRestore = onCancelRestore,
                onRestoreModeChanged = onRestoreModeChanged,
                onCreateBackupBeforeRestoreChanged = onCreateBackupBeforeRestoreChanged,
                soundManager = soundManager,
            )
        }
    }
}

/**
 * Modal that asks how to restore the pending backup. It offers Merge or Overwrite and an option to
 * back up first, and it lets Confirm (button or controller X) fire once per time the dialog is
 * shown.
 */
@Composable
private fun RestoreConfirmationDialog(
    backupUiState: BackupUiState,
    onConfirmRestore: () -> Unit,
    onCancelRestore: () -> Unit,
    onRestoreModeChanged: (RestoreMode) -> Unit,
    onCreateBackupBeforeRestoreChanged: (Boolean) -> Unit,
    soundManager: SoundManager,
) {
    // This requester is attached to the Cancel button and also passed as defaultFocusRequester, so
    // focus lands on Cancel when the dialog opens, not on Confirm.
    val confirmFocusRequester = remember { FocusRequester() }
    val cancelPrompt = cancelControllerPrompt()
    val confirmPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X)
    // Held in this dialog's composition only. It returns to false once the dialog leaves
    // composition and is shown again for a later restore.
    var confirmSubmitted by remember { mutableStateOf(false) }
    // Only the first confirmation is forwarded; later presses are ignored.
    val confirm = remember(onConfirmRestore) {
        {
            if (!confirmSubmitted) {
                confirmSubmitted = true
                onConfirmRestore()
            }
        }
    }
    // Dismissing the shell reports onCancelRestore. The Cancel button below calls the shell's
    // requestDismiss rather than onCancelRestore directly, so a button cancel goes through the
    // shell's own dismiss path.
    GamepadOverlayShell(
        onDismiss = onCancelRestore,
        defaultFocusRequester = confirmFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier =
            Modifier
                .overlayPanelWidth(
                    fraction = RESTORE_DIALOG_WIDTH_FRACTION,
                    maxWidth = dimensionResource(R.dimen.overlay_window_large_panel_max_width),
                ),
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
    ) { requestDismiss ->
        val confirmAction = SettingsButtonShortcutAction(
            setOf(KeyEvent.KEYCODE_BUTTON_X),
            confirmPrompt,
            !confirmSubmitted,
            confirm,
        )
        // The X shortcut is installed on the whole dialog body. It is enabled by the same
        // !confirmSubmitted flag as the Confirm button and runs the same guarded confirm, so the
        // button and the shortcut share the single allowed submission.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .settingsButtonShortcutActions(listOf(confirmAction))
                .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.app_drawer_dialog_spacing),
            ),
        ) {
            Text(
                text = stringResource(R.string.settings_backup_restore_dialog_title),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            // pendingRestoreName can be null even while a URI is pending; orEmpty then formats the
            // message with an empty name instead of the text "null".
            Text(
                text = stringResource(
                    R.string.settings_backup_restore_dialog_message,
                    backupUiState.pendingRestoreName.orEmpty(),
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(
                    dimensionResource(R.dimen.app_drawer_dialog_body_spacing),
                ),
            ) {
                // These two rows form the radio group. Which one is selected is read only from
                // restoreMode, so a click shows only after the caller updates the state through
                // onRestoreModeChanged.
                RestoreModeRow(
                    label = stringResource(R.string.settings_backup_restore_mode_merge),
                    selected = backupUiState.restoreMode == RestoreMode.Merge,
                    onClick = { onRestoreModeChanged(RestoreMode.Merge) },
                    soundManager = soundManager,
                )
                RestoreModeRow(
                    label = stringResource(R.string.settings_backup_restore_mode_overwrite),
                    selected = backupUiState.restoreMode == RestoreMode.Overwrite,
                    onClick = { onRestoreModeChanged(RestoreMode.Overwrite) },
                    soundManager = soundManager,
                )
            }
            // checked reflects createBackupBeforeRestore from the state. A toggle reports the new
            // value, and the box changes only when that value comes back in the state.
            RestoreCheckboxRow(
                label = stringResource(R.string.settings_backup_restore_create_before),
                checked = backupUiState.createBackupBeforeRestore,
                onCheckedChange = onCreateBackupBeforeRestoreChanged,
                soundManager = soundManager,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    dimensionResource(R.dimen.app_drawer_dialog_spacing),
                    Alignment.End,
                ),
                verticalAlignment = Alignment.Top,
            ) {
                // Carries the cancel controller prompt label. Because the focus requester is
                // attached here, this is the default focus target.
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.settings_backup_restore_cancel),
                    onClick = requestDismiss,
                    soundManager = soundManager,
                    requester = confirmFocusRequester,
                    prompt = cancelPrompt,
                )
                // No focus requester is attached, so this button never receives initial focus. It
                // turns disabled after the first confirm, matching the shortcut's enabled flag.
                SettingsFilledActionButton(
                    text = stringResource(R.string.settings_backup_restore_confirm),
                    onClick = confirm,
                    enabled = !confirmSubmitted,
                    soundManager = soundManager,
                    prompt = confirmPrompt,
                )
            }
        }
    }
}

/**
 * The whole row is the single selectable, focusable target with the radio-button role. The
 * RadioButton gets a null onClick and canFocus = false, so it only mirrors selected, and
 * directional focus stops once per row instead of twice.
 */
@Composable
private fun RestoreModeRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    soundManager: SoundManager,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimensionResource(R.dimen.settings_modal_section_corner_radius)))
                .settingsTileInteractiveFocus(
                    focusStyle = SettingsControlFocusStyle.Detached,
                    soundManager = soundManager,
                )
                .selectable(
                    selected = selected,
                    role = Role.RadioButton,
                    onClick = onClick,
                ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With onClick null the button takes no input of its own; taps anywhere on the row go
        // through selectable.
        RadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier.focusProperties { canFocus = false },
        )
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Same layout as RestoreModeRow, but toggleable hands onCheckedChange the opposite of checked. For
 * example, a row showing true reports false when clicked. The Checkbox is made unfocusable and
 * input-free so the row alone handles focus and clicks.
 */
@Composable
private fun RestoreCheckboxRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    soundManager: SoundManager,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimensionResource(R.dimen.settings_modal_section_corner_radius)))
                .settingsTileInteractiveFocus(
                    focusStyle = SettingsControlFocusStyle.Detached,
                    soundManager = soundManager,
                )
                .toggleable(
                    value = checked,
                    role = Role.Checkbox,
                    onValueChange = onCheckedChange,
                ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onCheckedChange is null so a click on the box itself falls through to the row's
        // toggleable rather than being handled twice.
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            modifier = Modifier.focusProperties { canFocus = false },
        )
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
