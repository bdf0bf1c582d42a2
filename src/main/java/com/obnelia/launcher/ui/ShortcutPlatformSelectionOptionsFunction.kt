/*
 * Wraps a HomeViewModel lookup as a suspending function value that yields the platform selection
 * options for a shortcut item.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

internal class ShortcutPlatformSelectionOptionsFunction(private val homeViewModel: HomeViewModel) : suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption> {
	/**
	 * Because this override is suspending, it can only be called from a coroutine.
	 */
	override suspend fun invoke(p1: LauncherShortcutItem) = homeViewModel.getShortcutPlatformSelectionOptions(p1)
}
