/*
 * Holds a SetupCoordinator and a fixed platform list, passing that same list to
 * onPlatformWizardConfirmed on every invocation.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.utils.PlatformDetector

class PlatformWizardConfirmedAction(
    private val coordinator: SetupCoordinator,
    private val selectedPlatforms: List<PlatformDetector.DetectedPlatform>
) {
    /**
     * Suspends, so callers need a coroutine.
     */
    suspend operator fun invoke() {
        coordinator.onPlatformWizardConfirmed(selectedPlatforms)
    }
}
