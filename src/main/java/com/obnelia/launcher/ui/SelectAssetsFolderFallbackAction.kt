/*
 * Calls onSelectAssetsFolder on its SetupCoordinator without suspending, the same call
 * SelectAssetsFolderAction makes.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.SetupCoordinator

class SelectAssetsFolderFallbackAction(
    private val coordinator: SetupCoordinator
) {
    operator fun invoke() {
        coordinator.onSelectAssetsFolder()
    }
}
