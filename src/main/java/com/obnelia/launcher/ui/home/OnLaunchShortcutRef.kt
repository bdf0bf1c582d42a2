/*
 * Wraps AppDrawerActions as a function value taking a LauncherShortcutItem, and hands that item
 * unchanged to onLaunchShortcut each time it is invoked.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.ui.home.actions.AppDrawerActions

private class OnLaunchShortcutRef(
    private val actions: AppDrawerActions
) : (LauncherShortcutItem) -> Unit {
    override fun invoke(shortcut: LauncherShortcutItem) = actions.onLaunchShortcut(shortcut)
}
