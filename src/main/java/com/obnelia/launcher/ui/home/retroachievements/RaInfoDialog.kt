/*
 * Shows a centred overlay dialog with a trophy icon, a title, body text, a website label and a
 * close button, and keeps keyboard or controller focus inside it. On entry it clears focus from
 * the screen underneath and asks the activity's decor view and then the dialog's own view for
 * focus. It then switches to keyboard input mode and polls frame by frame until the close button
 * takes focus, falling back to the content column. A shared dialogHasFocus flag, set by the
 * column's focus listener, reruns that same focus routine whenever focus leaves the column's
 * subtree. BACK or B key-downs and the close button both call the dismiss lambda supplied by the
 * overlay shell.
 */
package com.obnelia.launcher.ui.home.retroachievements

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.KeyEvent
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.gameoptions.requestOnResume
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.utils.getFloatCompat

@Composable
fun RaInfoDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val dialogWindowView = LocalView.current
    // Resolved once per context. It is null when the context chain holds no Activity, and then the
    // two safe calls below do nothing.
    val activityRootView = remember(context) {
        context.findActivity()?.window?.decorView
    }
    val focusManager = LocalFocusManager.current
    val inputModeManager = LocalInputModeManager.current
    // The close button, the shell's initial focus and requestOnResume all share this requester,
    // while dialogFocusRequester on the column is only the fallback target.
    val firstFocusRequester = remember { FocusRequester() }
    val dialogFocusRequester = remember { FocusRequester() }
    val soundManager = LocalSoundManager.current
    val widthRatio = context.resources.getFloatCompat(R.dimen.ra_info_dialog_width_ratio)

    // Because this starts false, the effect keyed on it also runs at entry, alongside the Unit
    // effect, so two focus loops can poll at once.
    var dialogHasFocus by remember { mutableStateOf(false) }

    // Take focus away from the screen underneath and switch to keyboard input mode before focusing the dialog.
    LaunchedEffect(Unit) {
        // Clear focus in the parent tree before keyboard/controller focus moves to the overlay.
        focusManager.clearFocus(force = true)
        // The dialog window view is asked last, so its request comes after the activity root's.
        // requestFocusFromTouch also leaves touch mode before requesting focus.
        activityRootView?.requestFocus()
        activityRootView?.requestFocusFromTouch()
        dialogWindowView.requestFocusFromTouch()
        dialogWindowView.requestFocus()
        inputModeManager.requestInputMode(InputMode.Keyboard)

        requestInitialDialogFocus(
            containerFocusRequester = dialogFocusRequester,
            closeFocusRequester = firstFocusRequester,
        )
    }

    // Pull focus back into the dialog whenever it leaves.
    LaunchedEffect(dialogHasFocus) {
        // Only a loss of focus acts. When the flag turns true, the effect restarts and does
        // nothing, and any loop still waiting in withFrameNanos is cancelled.
        if (!dialogHasFocus) {
            requestInitialDialogFocus(
                containerFocusRequester = dialogFocusRequester,
                closeFocusRequester = firstFocusRequester,
            )
        }
    }

    requestOnResume(firstFocusRequester)

    BoxWithConstraints(modifier = modifier) {
        // The width comes from the modifier, so widthFraction stays 1f. For example, a ratio of
        // 0.5 on a 1200dp-wide screen gives 600dp, unless the max-width dimension is smaller.
        GamepadOverlayShell(
            modifier = Modifier
                .fillMaxWidth(widthRatio)
                .widthIn(max = dimensionResource(R.dimen.ra_info_dialog_max_width)),
            onDismiss = onDismiss,
            initialFocusRequester = firstFocusRequester,
            contentAlignment = Alignment.Center,
            animation = OverlayAnimation.CenterScale(),
            widthFraction = 1f,
            cornerRadius = dimensionResource(R.dimen.ra_info_dialog_corner_radius),
            tonalElevation = dimensionResource(R.dimen.ra_overlay_tonal_elevation),
        ) { dismiss ->
            Column(
                modifier = Modifier
                    .focusRequester(dialogFocusRequester)
                    .focusable()
                    .onFocusChanged { dialogHasFocus = it.hasFocus }
                    // BACK and B close the dialog.
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Only KeyDown events for BACK and BUTTON_B are consumed. Other keys and
                        // every KeyUp return false, so D-pad navigation still reaches the button.
                        // The handler is a preview handler, so B dismisses even while the close
                        // button holds focus.
                        when (event.nativeKeyEvent.keyCode) {
                            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_B -> {
                                dismiss()
                                return@onPreviewKeyEvent true
                            }

                            else -> false
                        }
                    }
                    .padding(dimensionResource(R.dimen.ra_info_dialog_content_padding)),
                verticalArrangement = Arrangement.spacedBy(
                    dimensionResource(R.dimen.ra_info_dialog_section_spacing),
                ),
                horizontalAlignment = Alignment.Start,
            ) {
                // A null description marks the icon as decorative, and the title text beside it
                // carries the meaning.
                Icon(
                    imageVector = Icons.Filled.EmojiEvents,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = stringResource(R.string.ra_info_dialog_title),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = stringResource(R.string.ra_info_dialog_body),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = stringResource(R.string.ra_info_dialog_website),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
                // This requester ties the button to the polling loop in requestInitialDialogFocus,
                // which tries it before the column.
                SettingsFilledActionButton(
                    text = stringResource(R.string.ra_info_dialog_close),
                    onClick = dismiss,
                    soundManager = soundManager,
                    modifier = Modifier.fillMaxWidth(),
                    icon = Icons.Filled.Close,
                    requester = firstFocusRequester,
                )
            }
        }
    }
}

/**
 * Walks the baseContext chain. A theme wrapper around an Activity yields that Activity, while a
 * plain application context ends at null.
 */
private tailrec fun Context.findActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}

/**
 * Each attempt first waits one frame, so the close button has a chance to be composed and attached
 * before the request. The loop returns on the first attempt that safeRequestFocus reports as
 * successful, giving at most eight frames. If every attempt fails, the focusable column takes
 * focus instead, so BACK and B still reach its key handler.
 */
private suspend fun requestInitialDialogFocus(
    containerFocusRequester: FocusRequester,
    closeFocusRequester: FocusRequester,
) {
    repeat(8) {
        withFrameNanos { }
        if (closeFocusRequester.safeRequestFocus()) return
    }
    containerFocusRequester.safeRequestFocus()
}
