/*
 * Calling it with a shortcut and a set of strings hands both, unchanged, to
 * AppDrawerActions.onApplyShortcutPlatformSelections on the given instance.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.ui.home.actions.AppDrawerActions

internal class OnApplyShortcutPlatformSelectionsAction(
    private val actions: AppDrawerActions
) : Function2<LauncherShortcutItem, Set<String>, Unit> by actions::onApplyShortcutPlatformSelections
