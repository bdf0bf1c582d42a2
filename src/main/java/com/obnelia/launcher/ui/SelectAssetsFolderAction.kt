/*
 * Non-suspending action whose invoke calls onSelectAssetsFolder on its SetupCoordinator.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.SetupCoordinator

class SelectAssetsFolderAction(
    private val coordinator: SetupCoordinator
) {
    operator fun invoke() {
        coordinator.onSelectAssetsFolder()
    }
}
