/*
 * Invoking this object stores the constructor's username and password through the coordinator's
 * scrapingSettingsRepository, with no check of its own first.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.CoroutineScope

internal class ScreenScraperLoginCoroutine(
    private val coordinator: SetupCoordinator,
    private val username: String,
    private val password: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        coordinator.scrapingSettingsRepository.setScreenScraperCredentials(username, password)
    }
}
