/*
 * Wraps AppDrawerActions as a suspending function value, so it needs a coroutine caller; each call
 * awaits onGetShortcutUsagePlatformNames for the given shortcut item and returns its list of names
 * directly.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.ui.home.actions.AppDrawerActions

private class OnGetShortcutUsagePlatformNamesRef(
    private val actions: AppDrawerActions
) : suspend (LauncherShortcutItem) -> List<String> {
    override suspend fun invoke(item: LauncherShortcutItem): List<String> =
        actions.onGetShortcutUsagePlatformNames(item)
}
