/*
 * Renders the two buttons for the step that confirms removing shortcut platforms, stacked in the
 * caller's Column. The caller owns the focus requester and the callbacks. Compose needs the
 * requester attached through composition before requestFocus is called on it.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

@Composable
internal fun ColumnScope.AppDrawerShortcutPlatformRemovalConfirmDialogActions(
    confirmFocusRequester: FocusRequester,
    onConfirm: () -> Unit,
    requestDismiss: () -> Unit,
) {
    // Confirm comes first and is the only button given a focus requester, so it is the one the
    // caller can focus directly.
    AppDrawerDialogAction(
        text = stringResource(R.string.shortcut_platforms_remove_confirm_action),
        onClick = onConfirm,
        modifier = Modifier.focusRequester(confirmFocusRequester),
        icon = Icons.Filled.DeleteForever,
    )
    // Cancel does not close anything itself; it calls requestDismiss and leaves the closing to the
    // caller.
    AppDrawerDialogAction(
        text = stringResource(R.string.dialog_cancel),
        onClick = requestDismiss,
        icon = Icons.Filled.Close,
    )
}
