/*
 * Shows a gamepad-friendly dialog for entering a library overlay name, pre-filled with the
 * placeholder, inside GamepadOverlayShell. On each recomposition the typed name is checked with
 * isLibraryOverlayNameTaken against takenNames, ignoring excludingName. While the name is taken,
 * an error line shows and both the Save button and the X-button shortcut are disabled. Save and X
 * both call one confirmName lambda, which the submitted flag lets reach onConfirm at most once.
 * Focus starts on the text field, and the button row lets focus leave only back up to it.
 */
package com.obnelia.launcher.ui.home

import android.view.KeyEvent
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.settingsButtonShortcutActions
import com.obnelia.launcher.ui.home.settings.settingsDialogActionMinHeight
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import kotlinx.coroutines.delay

/**
 * A value of 1 makes the shell surface fully opaque instead of translucent.
 */
private const val OVERLAY_NAME_DIALOG_OPAQUE_SURFACE_ALPHA = 1f
private const val OVERLAY_NAME_DIALOG_REFOCUS_DELAY_MS = 50L
/**
 * Screen padding is taken off both the left and right edges, so it is counted twice.
 */
private const val OVERLAY_NAME_DIALOG_SCREEN_PADDING_EDGES = 2

// Focus may only leave the button row upwards, back to the text field.
fun overlayNameButtonRowExitBlocked(direction: FocusDirection): Boolean = direction != FocusDirection.Up

/**
 * onConfirm gets the resolved name, not the raw text. onDismiss is passed to the shell, and the
 * Cancel button reaches it only through the shell's requestDismiss.
 */
@Composable
fun OverlayNameDialog(
    title: String,
    placeholder: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    takenNames: Collection<String> = emptyList(),
    excludingName: String? = null,
) {
    val soundManager = LocalSoundManager.current
    val configuration = LocalConfiguration.current
    val dialogMaxWidth = dimensionResource(R.dimen.settings_modal_dialog_max_width)
    val screenPadding = dimensionResource(R.dimen.app_drawer_dialog_screen_padding)
    // Example: a 400dp screen with 24dp padding gives 400 - 2 * 24 = 352dp, then that is capped at
    // the dialog's max-width resource.
    val dialogWidth =
        (configuration.screenWidthDp.dp - screenPadding * OVERLAY_NAME_DIALOG_SCREEN_PADDING_EDGES)
            .coerceAtMost(dialogMaxWidth)
    // Keyed on placeholder, so a new placeholder resets the field to it and drops any typed text.
    var name by remember(placeholder) { mutableStateOf(placeholder) }
    // Not keyed, so once set it stays true for the life of this composition and blocks any later
    // submit.
    var submitted by remember { mutableStateOf(false) }
    val fieldFocusRequester = remember { FocusRequester() }
    val cancelControllerPrompt = cancelControllerPrompt()
    val saveControllerPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X)

    GamepadOverlayShell(
        onDismiss = onDismiss,
        initialFocusRequester = fieldFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier = Modifier.width(dialogWidth),
        surfaceAlpha = OVERLAY_NAME_DIALOG_OPAQUE_SURFACE_ALPHA,
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
    ) { requestDismiss ->
        val nameTaken =
            isLibraryOverlayNameTaken(
                entered = name,
                placeholder = placeholder,
                takenNames = takenNames,
                excluding = excludingName)
        // Keyed on name, nameTaken, placeholder and onConfirm so the lambda always sees the latest
        // values. submitted is read through its state at call time, so it needs no key.
        val confirmName =
            remember(nameTaken, onConfirm, placeholder, name) {
                {
                    // Rechecked here as well as through the enabled flags. A button press and an X
                    // press can both land before recomposition disables them, and this check keeps
                    // onConfirm from running twice.
                    if (!submitted && !nameTaken) {
                        submitted = true
                        // submitted is set before the callback, so a re-entrant call from
                        // onConfirm is ignored.
                        onConfirm(resolveLibraryOverlayName(name, placeholder))
                    }
                }
            }
        // Attached to the whole Column, so X confirms wherever focus sits in the dialog. Its
        // enabled flag matches the Save button's.
        val shortcuts =
            Modifier
                .fillMaxWidth()
                .settingsButtonShortcutActions(
                    listOf(
                        SettingsButtonShortcutAction(
                            keyCodes = setOf(KeyEvent.KEYCODE_BUTTON_X),
                            hintPrompt = saveControllerPrompt,
                            enabled = !submitted && !nameTaken,
                            onAction = confirmName,
                        ),
                    ),
                )
        Column(
            modifier = shortcuts.padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Typing updates name, which re-runs the taken check on the next recomposition.
            GamepadOutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(fieldFocusRequester),
                label = { Text(stringResource(R.string.overlay_name_label)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            )
            // Shown only while the entered name clashes with a taken one, and it disappears as
            // soon as the text changes to a free name.
            if (nameTaken) {
                Text(
                    text = stringResource(R.string.overlay_name_taken_error),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            val buttonModifier =
                Modifier
                    .fillMaxWidth()
                    .focusProperties {
                        // onExit runs only when focus tries to leave the row. Moves between the
                        // two buttons stay inside the group and are not affected.
                        onExit = {
                            if (overlayNameButtonRowExitBlocked(requestedFocusDirection)) {
                                // Any direction other than Up, such as Down or Left/Right past the
                                // row's ends, keeps focus on the current button.
                                cancelFocusChange()
                            }
                        }
                    }.focusGroup()
            Row(
                modifier = buttonModifier,
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
                verticalAlignment = Alignment.Top,
            ) {
                // Goes through the shell's requestDismiss rather than calling onDismiss directly.
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.overlay_cancel_button),
                    onClick = requestDismiss,
                    soundManager = soundManager,
                    modifier =
                        Modifier
                            .weight(1f)
                            .heightIn(min = settingsDialogActionMinHeight()),
                    prompt = cancelControllerPrompt,
                )
                // Disabled after the first submit or while the name is taken, the same condition
                // as the X shortcut.
                SettingsFilledActionButton(
                    text = stringResource(R.string.overlay_save_button),
                    onClick = confirmName,
                    soundManager = soundManager,
                    modifier =
                        Modifier
                            .weight(1f)
                            .heightIn(min = settingsDialogActionMinHeight()),
                    enabled = !submitted && !nameTaken,
                    prompt = saveControllerPrompt,
                )
            }
        }
    }

    // Give the overlay a moment to appear before focusing the name field.
    LaunchedEffect(Unit) {
        delay(OVERLAY_NAME_DIALOG_REFOCUS_DELAY_MS)
        // Runs once per composition, 50 ms after launch.
        fieldFocusRequester.safeRequestFocus()
    }
}
