/*
 * Invoking this object calls markInitialScanPending on the coordinator's setupRepository and does
 * not change the setup state itself.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.CoroutineScope

internal class PlatformWizardConfirmedCoroutine(
    private val coordinator: SetupCoordinator,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        coordinator.setupRepository.markInitialScanPending()
    }
}
