/*
 * Renders the apply and cancel buttons of the shortcut platform selection dialog, stacked in the
 * caller's Column. Both buttons take focus requesters owned by the caller, so the caller can move
 * focus to either one. The loading flag affects only the apply button.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

@Composable
internal fun ColumnScope.AppDrawerShortcutPlatformSelectionDialogActions(
    loading: Boolean,
    applyFocusRequester: FocusRequester,
    onApply: () -> Unit,
    cancelFocusRequester: FocusRequester,
    requestDismiss: () -> Unit,
) {
    // While loading is true, enabled is false, so onApply cannot fire. Cancel has no enabled
    // argument, so it stays usable during loading.
    AppDrawerDialogAction(
        text = stringResource(R.string.shortcut_platforms_dialog_apply),
        onClick = onApply,
        enabled = !loading,
        icon = Icons.Filled.Check,
        modifier = Modifier.focusRequester(applyFocusRequester),
    )
    // Cancel gets its own requester, which gives the caller a second focus target besides apply.
    AppDrawerDialogAction(
        text = stringResource(R.string.dialog_cancel),
        onClick = requestDismiss,
        icon = Icons.Filled.Close,
        modifier = Modifier.focusRequester(cancelFocusRequester),
    )
}
