/*
 * Suspending loader that asks HomeViewModel for a LauncherShortcutItem's platform selection
 * options and returns the getShortcutPlatformSelectionOptions result as is, so it needs a
 * coroutine.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

class ShortcutPlatformSelectionOptionsLoader(
    private val model: HomeViewModel
) {
    suspend operator fun invoke(item: LauncherShortcutItem): List<ShortcutPlatformSelectionOption> =
        model.getShortcutPlatformSelectionOptions(item)
}
