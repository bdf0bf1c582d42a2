/*
 * Requests the repository's missing-CRC computation for each listed platform.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal suspend fun PlatformLoadingController.computeMissingCrcsForPlatforms(
    platformsForCrc: List<String>,
) {
    // Runs in list order, each call finishing before the next; an empty list does nothing.
    platformsForCrc.forEach { platformId ->
        romRepository.computeMissingCrcsForPlatform(platformId)
    }
}
