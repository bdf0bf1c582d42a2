/*
 * Suspending action that calls onRomRootsSetupSkipped on its SetupCoordinator when invoked from a
 * coroutine.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.SetupCoordinator

class RomRootsSetupSkippedAction(
    private val coordinator: SetupCoordinator
) {
    suspend operator fun invoke() {
        coordinator.onRomRootsSetupSkipped()
    }
}
