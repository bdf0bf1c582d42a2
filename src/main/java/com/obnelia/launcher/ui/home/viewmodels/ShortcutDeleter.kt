/*
 * Binds the controller's deleteShortcut into a callback that returns its Boolean result for a
 * shortcut item.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.LauncherShortcutItem

internal fun shortcutDeleter(controller: AppDrawerController): (LauncherShortcutItem) -> Boolean =
    controller::deleteShortcut
