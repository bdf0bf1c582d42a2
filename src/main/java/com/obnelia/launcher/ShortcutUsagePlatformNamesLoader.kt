/*
 * Suspending callback that fetches the shortcut usage platform names for an item from the
 * activity's home view model.
 */
package com.obnelia.launcher

import com.obnelia.launcher.data.models.LauncherShortcutItem

private class ShortcutUsagePlatformNamesLoader(
    private val activity: SecondaryDisplayActivity,
) : suspend (LauncherShortcutItem) -> List<String> {
    override suspend fun invoke(item: LauncherShortcutItem) =
        activity.homeViewModel.getShortcutUsagePlatformNames(item)
}
