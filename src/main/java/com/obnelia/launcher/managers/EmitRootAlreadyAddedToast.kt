/*
 * Queues the localized root-already-added toast and returns the tryEmit result.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.R

private fun SetupCoordinator.emitRootAlreadyAddedToast(): Boolean {
    return _toastMessages.tryEmit(context.getString(R.string.settings_rom_root_already_added))
}
