/*
 * Stores the platforms still to add in setup state, with hasDetected true only when that list is
 * non-empty. On a manual trigger with nothing new, a toast says whether every detected platform is
 * already added or none was detected.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.utils.PlatformDetector
import kotlinx.coroutines.flow.update

private suspend fun SetupCoordinator.publishDetectionResult(
    isManualTrigger: Boolean,
    newToAdd: List<PlatformDetector.DetectedPlatform>,
    detected: List<PlatformDetector.DetectedPlatform>
) {
    _setupState.update {
        it.copy(
            detectedPlatforms = newToAdd,
            hasDetected = newToAdd.isNotEmpty()
        )
    }
    
    if (isManualTrigger && newToAdd.isEmpty()) {
        val message = if (detected.isNotEmpty()) "All detected platforms are already added!" else "No platforms detected."
        _toastMessages.tryEmit(message)
    }
}
