/*
 * Runs platform detection and the setup wizard, flagged as a manual trigger.
 */
package com.obnelia.launcher.ui.home

internal suspend fun HomeActionsFactory.onTriggerPlatformWizard() {
    setupCoordinator.detectPlatformsAndShowWizard(isManualTrigger = true)
}
