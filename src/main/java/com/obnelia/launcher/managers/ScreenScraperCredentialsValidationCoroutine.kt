/*
 * Invoking this object passes the stored username and password to the coordinator's
 * screenScraperProvider and returns its validateCredentials result unchanged.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.CoroutineScope

internal class ScreenScraperCredentialsValidationCoroutine(
    private val coordinator: SetupCoordinator,
    private val username: String,
    private val password: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean = coordinator.screenScraperProvider.validateCredentials(
        username,
        password,
    )
}
