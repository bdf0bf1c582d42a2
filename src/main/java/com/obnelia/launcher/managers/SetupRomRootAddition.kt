/*
 * Appends the root to the setup dialog's list without a duplicate check, then shows a toast and
 * returns whether tryEmit accepted it.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.ui.home.settings.RomRootItem
import kotlinx.coroutines.flow.update

internal fun SetupCoordinator.addRomRoot(item: RomRootItem): Boolean {
    _setupState.update { current ->
        current.copy(setupRomRoots = current.setupRomRoots + item)
    }
    return _toastMessages.tryEmit(context.getString(com.obnelia.launcher.R.string.setup_rom_roots_folder_added))
}
