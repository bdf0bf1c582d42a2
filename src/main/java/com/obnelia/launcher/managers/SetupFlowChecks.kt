/*
 * Reads the current platform list once and reports whether any platform id is not a system
 * collection.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.flow.first

internal suspend fun SetupCoordinator.hasExistingPlatformLibrary(): Boolean {
    val platformIds = platformRepository.getAllPlatforms().first().map { it.id }
    return hasExistingUserLibrary(platformIds)
}
