/*
 * Shows a centred, scale-animated prompt inside a gamepad overlay shell that offers the update
 * described by an AutoUpdateResult. The panel is sized from screen fractions and holds a scrolling
 * column with the title, the version, optional release notes, a two-button row and an optional
 * notice. Whether the result has a usable download URL decides three things: which button gets the
 * shared focus requester, whether the update button is enabled, and whether the missing-link
 * notice appears. Cancel calls the shell's requestDismiss callback, while update calls onUpdate
 * directly.
 */
package com.obnelia.launcher.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.managers.AutoUpdateResult
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.overlayPanelWidth

/** Fractions of the screen used to size the dialog panel. */
private const val DIALOG_MAX_HEIGHT_FRACTION = 0.8f
/**
 * Passed to overlayPanelWidth together with a maxWidth dimension resource, which supplies the
 * upper bound.
 */
private const val DIALOG_WIDTH_FRACTION = 0.85f

/**
 * Prompt shown when a newer version is available.
 *
 * The update action is only enabled when the result carries a download URL; otherwise a
 * notice is shown and the cancel button takes the initial focus.
 */
@Composable
internal fun UpdateAvailableDialog(
    updateResult: AutoUpdateResult,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit,
) {
    // isNullOrBlank treats null, empty and whitespace-only URLs the same way, so a URL of "  "
    // also disables the update button and shows the notice.
    val hasDownloadUrl = !updateResult.downloadUrl.isNullOrBlank()
    val dialogSoundManager = LocalSoundManager.current
    // screenHeightDp is an Int in dp units; for 720 it gives a cap of 576dp, and taller content
    // scrolls inside the column instead of growing the panel.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    val maxDialogHeight = (screenHeightDp * DIALOG_MAX_HEIGHT_FRACTION).dp
    // remember keeps one FocusRequester across recompositions. It is given to the shell and to
    // exactly one of the two buttons, so there is always a single initial focus target.
    val initialFocusRequester = remember { FocusRequester() }
    // Read once here and passed only to the cancel button.
    val cancelPrompt = cancelControllerPrompt()
    GamepadOverlayShell(
        onDismiss = onDismiss,
        initialFocusRequester = initialFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier =
            Modifier.overlayPanelWidth(
                fraction = DIALOG_WIDTH_FRACTION,
                maxWidth = dimensionResource(R.dimen.overlay_window_large_panel_max_width),
            ).heightIn(max = maxDialogHeight),
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
    ) { requestDismiss ->
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
            verticalArrangement =
                Arrangement.spacedBy(
                    dimensionResource(R.dimen.app_drawer_dialog_spacing),
                ),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.update_available_title),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = stringResource(R.string.update_available_version, updateResult.latestVersion),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            // Release notes are optional; a null or blank value leaves them out of the column
            // entirely.
            if (!updateResult.releaseNotes.isNullOrBlank()) {
                Text(
                    text = updateResult.releaseNotes,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Both buttons use weight(1f), so they split the row width equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement =
                    Arrangement.spacedBy(
                        dimensionResource(R.dimen.app_drawer_dialog_spacing),
                    ),
                verticalAlignment = Alignment.Top,
            ) {
                // Uses the shell's requestDismiss rather than onDismiss directly. It takes initial
                // focus only when there is no URL, because the update button is then disabled.
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.cancel),
                    onClick = requestDismiss,
                    soundManager = dialogSoundManager,
                    modifier = Modifier.weight(1f),
                    requester = if (hasDownloadUrl) null else initialFocusRequester,
                    prompt = cancelPrompt,
                )
                // When there is no download URL this button is disabled and gets no requester, so
                // focus never starts on a control that cannot be pressed.
                SettingsFilledActionButton(
                    text = stringResource(R.string.update_available_action),
                    onClick = onUpdate,
                    soundManager = dialogSoundManager,
                    enabled = hasDownloadUrl,
                    modifier = Modifier.weight(1f),
                    requester = if (hasDownloadUrl) initialFocusRequester else null,
                )
            }
            // Placed after the buttons so it explains why the update action is unavailable.
            if (!hasDownloadUrl) {
                Text(
                    text = stringResource(R.string.update_available_no_link),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
