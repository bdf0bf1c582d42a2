/*
 * Presents HomeViewModel.getShortcutUsagePlatformNames as a suspending function value that maps a
 * shortcut item to a list of names.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

internal class ShortcutUsagePlatformNamesFunction(private val homeViewModel: HomeViewModel) : suspend (LauncherShortcutItem) -> List<String> {
	override suspend fun invoke(p1: LauncherShortcutItem) = homeViewModel.getShortcutUsagePlatformNames(p1)
}
