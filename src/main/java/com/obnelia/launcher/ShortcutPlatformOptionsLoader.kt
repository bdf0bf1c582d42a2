/*
 * Suspending callback that binds the activity and asks its home view model for a shortcut item's
 * platform selection options, returning that list as given.
 */
package com.obnelia.launcher

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption

private class ShortcutPlatformOptionsLoader(
    private val activity: SecondaryDisplayActivity,
) : suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption> {
    override suspend fun invoke(item: LauncherShortcutItem) =
        activity.homeViewModel.getShortcutPlatformSelectionOptions(item)
}
