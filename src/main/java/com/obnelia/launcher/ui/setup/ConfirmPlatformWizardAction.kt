/*
 * Builds a suspendable coroutine block that, when launched, hands the platform list captured here
 * to the setup coordinator as the confirmed choice.
 */
package com.obnelia.launcher.ui.setup

import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.utils.PlatformDetector
import kotlinx.coroutines.CoroutineScope

fun ConfirmPlatformWizardAction(
    setupCoordinator: SetupCoordinator,
    selected: List<PlatformDetector.DetectedPlatform>,
): suspend CoroutineScope.() -> Unit {
    return { setupCoordinator.onPlatformWizardConfirmed(selected) }
}
