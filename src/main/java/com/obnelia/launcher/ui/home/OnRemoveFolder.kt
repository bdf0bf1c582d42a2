/*
 * Suspending factory extension that forwards a ROM folder removal to the platform repository.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomFolder

internal suspend fun HomeActionsFactory.onRemoveFolder(folder: RomFolder) {
    platformRepository.removeRomFolder(folder)
}
