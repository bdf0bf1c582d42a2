/*
 * Suspending action that calls onRomRootsSetupConfirmed on its SetupCoordinator when invoked from
 * a coroutine.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.SetupCoordinator

class RomRootsSetupConfirmedAction(
    private val coordinator: SetupCoordinator
) {
    suspend operator fun invoke() {
        coordinator.onRomRootsSetupConfirmed()
    }
}
