/*
 * Resets the platform-setup dialog fields, reports the finished mode to first-run onboarding and
 * toasts completion. LibrarySource maps to LibrarySetupFinished, and any other mode maps to
 * PlatformsConfigured.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.R
import kotlinx.coroutines.flow.update

/** Closes the platform setup step and advances first-run onboarding. */
internal fun SetupCoordinator.finishPlatformSetup(mode: OnboardingPhase) {
    _setupState.update {
        it.copy(
            showPlatformSetupDialog = false,
            platformSetupMode = null,
            platformSetupStepIndex = 0,
        )
    }
    val event = if (mode == OnboardingPhase.LibrarySource) {
        OnboardingEvent.LibrarySetupFinished
    } else {
        OnboardingEvent.PlatformsConfigured
    }
    val nextPhase = advanceFirstRunOnboarding(event)
    _toastMessages.tryEmit(context.getString(R.string.setup_platform_complete_toast))
    // With no setup ROM scans pending, completion is signalled now rather than waited for.
    if (_setupState.value.pendingSetupRomScans == 0) {
        _setupRomScansCompleted.tryEmit(Unit)
    }
    // The initial-scan gate is resumed only when onboarding has moved into waiting for it.
    if (nextPhase == OnboardingPhase.WaitingForInitialScan) {
        resumeInitialScanGate()
    }
}
