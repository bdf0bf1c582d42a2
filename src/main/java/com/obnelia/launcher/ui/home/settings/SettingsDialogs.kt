/*
 * Two dialogs for the settings screens, each drawn inside SettingsModal. The confirmation dialog
 * turns its texts and confirm callback into a ConfirmationDialogRequest and hands it to
 * ConfirmationDialogOverlay. The info dialog builds its own GamepadOverlayShell with a title, a
 * message and one dismiss button. That button gets the shell's default focus, and its width is
 * limited by the screen width less padding on both edges.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.home.ConfirmationDialogOverlay
import com.obnelia.launcher.ui.home.ConfirmationDialogRequest
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation

@Composable
internal fun SettingsConfirmationDialog(
    title: String,
    message: String,
    confirmLabel: String,
    dismissLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    SettingsModal {
        // The request below is rebuilt only when a text changes, so it calls through this state to
        // reach the newest onConfirm rather than the lambda from the first composition.
        val currentOnConfirm by rememberUpdatedState(onConfirm)
        // onConfirm is left out of the keys on purpose: a new callback alone keeps the same
        // request object, and the state above still routes to it.
        val request = remember(title, message, confirmLabel, dismissLabel) {
            ConfirmationDialogRequest(
                title = title,
                message = message,
                confirmLabel = confirmLabel,
                cancelLabel = dismissLabel,
                onConfirm = { currentOnConfirm() },
            )
        }
        ConfirmationDialogOverlay(
            request = request,
            onDismiss = onDismiss,
        )
    }
}

@Composable
internal fun SettingsInfoDialog(
    title: String,
    message: String,
    dismissLabel: String,
    onDismiss: () -> Unit,
) {
    SettingsModal {
        val soundManager = LocalSoundManager.current
        val configuration = LocalConfiguration.current
        val dialogMaxWidth = dimensionResource(R.dimen.app_drawer_dialog_max_width)
        val dialogScreenPadding = dimensionResource(R.dimen.app_drawer_dialog_screen_padding)
        // Screen width minus padding on both sides, capped at the resource maximum; with a 400dp
        // screen and 16dp padding this gives 400 - 32 = 368dp, and a 560dp maximum leaves 368dp,
        // while a 1000dp screen would be cut to 560dp.
        val dialogMaxWidthLimit = (configuration.screenWidthDp.dp - dialogScreenPadding * INFO_DIALOG_SCREEN_PADDING_EDGES).coerceAtMost(dialogMaxWidth)
        // Remembered so the shell's defaultFocusRequester and the button's requester stay the same
        // object across recompositions; this is how the dismiss button receives the initial focus.
        val dismissFocusRequester = remember { FocusRequester() }
        val cancelPrompt = cancelControllerPrompt()
        GamepadOverlayShell(
            onDismiss = onDismiss,
            defaultFocusRequester = dismissFocusRequester,
            animation = OverlayAnimation.CenterScale(),
            modifier = Modifier.width(dialogMaxWidthLimit),
            surfaceAlpha = INFO_DIALOG_OPAQUE_SURFACE_ALPHA,
            cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
            tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
        ) { requestDismiss ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // onClick uses the shell's requestDismiss rather than onDismiss directly, so a
                    // button press closes the dialog through the same shell path as other
                    // dismissals.
                    SettingsFilledActionButton(
                        text = dismissLabel,
                        onClick = requestDismiss,
                        soundManager = soundManager,
                        requester = dismissFocusRequester,
                        prompt = cancelPrompt,
                    )
                }
            }
        }
    }
}

/**
 * 1f makes the info dialog surface fully opaque.
 */
private const val INFO_DIALOG_OPAQUE_SURFACE_ALPHA = 1f
/**
 * Counts the screen padding once for the left edge and once for the right.
 */
private const val INFO_DIALOG_SCREEN_PADDING_EDGES = 2
