/*
 * Suspend loader that always returns an empty list of platform selection options for any shortcut.
 */
package com.obnelia.launcher.ui.screens

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption

/**
 * Its invoke has the same signature as AppDrawerSlot's onGetShortcutPlatformSelectionOptions
 * parameter.
 */
internal class ShortcutPlatformSelectionOptionsFetcher {
  /**
   * Default loader that reports no platform selection options for any shortcut.
   */
  suspend operator fun invoke(item: LauncherShortcutItem): List<ShortcutPlatformSelectionOption> =
    emptyList()
}
