package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.SetupCoordinator
import kotlinx.coroutines.CoroutineScope

/** Invoked when the user skips the platform setup wizard (routes to [SetupCoordinator]). */
class PlatformWizardSkipAction(private val setupCoordinator: SetupCoordinator) {
    /**
     * Declared suspend, so callers must invoke it from inside a coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        setupCoordinator.onPlatformWizardSkipped()
    }
}
