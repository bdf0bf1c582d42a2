/*
 * Suspending loader returning the platform name strings that HomeViewModel's
 * getShortcutUsagePlatformNames gives for a shortcut item.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

class ShortcutUsagePlatformNamesLoader(
    private val model: HomeViewModel
) {
    suspend operator fun invoke(item: LauncherShortcutItem): List<String> = model.getShortcutUsagePlatformNames(item)
}
