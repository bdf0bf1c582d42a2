/*
 * Invoking this object only delegates to the coordinator's recoverFromPlatformSetupFailure and
 * holds nothing beyond the coordinator reference.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.CoroutineScope

internal class PlatformFolderSelectedRecoverCoroutine(
    private val coordinator: SetupCoordinator,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        coordinator.recoverFromPlatformSetupFailure()
    }
}
