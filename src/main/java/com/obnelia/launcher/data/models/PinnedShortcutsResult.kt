/*
 * Pairs the pinned shortcut list with a flag for shortcut-host permission.
 */
package com.obnelia.launcher.data.models

data class PinnedShortcutsResult(
    val shortcuts: List<LauncherShortcutItem>,
    val hasShortcutHostPermission: Boolean
)
