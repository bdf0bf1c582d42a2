/*
 * Invoking this object only clears isLoading in the coordinator's setup state and leaves every
 * other field as it was.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class RomRootsSetupConfirmedCoroutine(
    private val coordinator: SetupCoordinator,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        coordinator._setupState.update {
            it.copy(
                isLoading = false,
            )
        }
    }
}
