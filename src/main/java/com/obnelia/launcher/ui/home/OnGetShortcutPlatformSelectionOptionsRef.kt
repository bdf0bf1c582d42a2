/*
 * Adapts AppDrawerActions to a suspending function type, so callers must invoke it from a
 * coroutine; calling it with a LauncherShortcutItem suspends on
 * onGetShortcutPlatformSelectionOptions and returns that method's list of selection options as is.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.ui.home.actions.AppDrawerActions

private class OnGetShortcutPlatformSelectionOptionsRef(
    private val actions: AppDrawerActions
) : suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption> {
    override suspend fun invoke(item: LauncherShortcutItem): List<ShortcutPlatformSelectionOption> =
        actions.onGetShortcutPlatformSelectionOptions(item)
}
