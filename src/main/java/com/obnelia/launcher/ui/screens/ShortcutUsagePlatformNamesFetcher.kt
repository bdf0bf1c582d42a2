/*
 * Suspend loader that always returns an empty list of platform names, whatever shortcut it
 * receives.
 */
package com.obnelia.launcher.ui.screens

import com.obnelia.launcher.data.models.LauncherShortcutItem

internal class ShortcutUsagePlatformNamesFetcher {
  /**
   * Default loader that reports no platform names for any shortcut.
   */
  suspend operator fun invoke(item: LauncherShortcutItem): List<String> =
    emptyList()
}
