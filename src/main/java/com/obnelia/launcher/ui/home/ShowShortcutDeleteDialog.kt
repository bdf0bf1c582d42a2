/*
 * Fetches the usage platform names for the shortcut being deleted with a suspending call, stores
 * them in shared state, then sets the flag that shows the delete dialog.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

import com.obnelia.launcher.data.models.LauncherShortcutItem

private suspend fun showShortcutDeleteDialog(
    shortcutForDelete: LauncherShortcutItem,
    onGetShortcutUsagePlatformNames: suspend (LauncherShortcutItem) -> List<String>,
    shortcutDeleteUsagePlatformsState: MutableState<List<String>>,
    showShortcutDeleteDialogState: MutableState<Boolean>,
) {
    val usagePlatforms = loadShortcutUsagePlatformNames(
        shortcut = shortcutForDelete,
        onGetShortcutUsagePlatformNames = onGetShortcutUsagePlatformNames,
    )
    // The list is set before the flag, so it is already in place when the flag turns true; the
    // flag only changes after loading finishes.
    shortcutDeleteUsagePlatformsState.value = usagePlatforms
    showShortcutDeleteDialogState.value = true
}
