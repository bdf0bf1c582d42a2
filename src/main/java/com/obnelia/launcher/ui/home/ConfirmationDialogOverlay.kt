package com.obnelia.launcher.ui.home

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.components.ControllerPromptContent
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell

/**
 * Modal yes/no dialog for a [ConfirmationDialogRequest]. Focus starts on the cancel button so a
 * stray press never confirms; the X button confirms from anywhere in the dialog and B (or the
 * shell's back handling) dismisses. Confirming runs [ConfirmationDialogRequest.onConfirm] once
 * and then closes the dialog through [onDismiss].
 */
@Composable
internal fun ConfirmationDialogOverlay(
    request: ConfirmationDialogRequest,
    onDismiss: () -> Unit,
) {
    val cancelFocusRequester = remember { FocusRequester() }
    // Guards against the confirm button and the X shortcut both firing while the dialog closes.
    var confirmed by remember(request) { mutableStateOf(false) }
    val confirmPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X)
    val cancelPrompt = cancelControllerPrompt()
    GamepadOverlayShell(
        onDismiss = onDismiss,
        defaultFocusRequester = cancelFocusRequester,
        modifier = Modifier.widthIn(max = CONFIRMATION_DIALOG_MAX_WIDTH_DP.dp),
    ) { requestDismiss ->
        val confirm: () -> Unit = {
            if (!confirmed) {
                confirmed = true
                request.onConfirm()
                requestDismiss()
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { event ->
                    if (event.key.nativeKeyCode == KeyEvent.KEYCODE_BUTTON_X) {
                        if (event.type == KeyEventType.KeyUp) confirm()
                        true
                    } else {
                        false
                    }
                }
                .padding(CONFIRMATION_DIALOG_PADDING_DP.dp),
            verticalArrangement = Arrangement.spacedBy(CONFIRMATION_DIALOG_SPACING_DP.dp),
        ) {
            Text(
                text = request.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = request.message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            request.secondaryMessage?.takeIf { it.isNotBlank() }?.let { secondary ->
                Text(
                    text = secondary,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (request.destructive) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedButton(
                    onClick = requestDismiss,
                    modifier = Modifier.focusRequester(cancelFocusRequester),
                ) {
                    if (request.showControllerHints) {
                        ControllerPromptContent(prompt = cancelPrompt)
                        Spacer(Modifier.size(CONFIRMATION_DIALOG_HINT_GAP_DP.dp))
                    }
                    Text(request.cancelLabel)
                }
                Spacer(Modifier.width(CONFIRMATION_DIALOG_SPACING_DP.dp))
                Button(
                    onClick = confirm,
                    enabled = !confirmed,
                    colors = if (request.destructive) {
                        ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError,
                        )
                    } else {
                        ButtonDefaults.buttonColors()
                    },
                ) {
                    if (request.showControllerHints) {
                        ControllerPromptContent(prompt = confirmPrompt)
                        Spacer(Modifier.size(CONFIRMATION_DIALOG_HINT_GAP_DP.dp))
                    }
                    Text(request.confirmLabel)
                }
            }
        }
    }
}

private const val CONFIRMATION_DIALOG_MAX_WIDTH_DP = 420
private const val CONFIRMATION_DIALOG_PADDING_DP = 20
private const val CONFIRMATION_DIALOG_SPACING_DP = 12
private const val CONFIRMATION_DIALOG_HINT_GAP_DP = 6
