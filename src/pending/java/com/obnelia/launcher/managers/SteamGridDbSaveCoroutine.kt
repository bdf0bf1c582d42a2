/*
 * Invoking this object marks steamGridDbSaved in the setup state, then moves the scraper setup on.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class SteamGridDbSaveCoroutine(
    private val coordinator: SetupCoordinator,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        coordinator._setupState.update {
            it.copy(
                steamGridDbSaved = true,
            )
        }

        // This runs after the update, so the next step already sees steamGridDbSaved set.
        coordinator.onScraperSetupNextStep()
    }
}
