/*
 * Invoking this object delegates straight to the coordinator's advanceToNextPlatform and keeps no
 * state of its own.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.CoroutineScope

internal class PlatformFolderSelectedAdvanceCoroutine(
    private val coordinator: SetupCoordinator,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        coordinator.advanceToNextPlatform()
    }
}
