/*
 * Forwards the LauncherShortcutItem it receives to AppDrawerActions.onDeleteShortcut on the
 * instance given at construction.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.ui.home.actions.AppDrawerActions

internal class OnDeleteShortcutAction(
    private val actions: AppDrawerActions
) : Function1<LauncherShortcutItem, Unit> by actions::onDeleteShortcut
