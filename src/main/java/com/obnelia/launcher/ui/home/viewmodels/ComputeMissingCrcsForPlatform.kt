/*
 * Asks the ROM repository to compute missing CRCs for one platform ID.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal suspend fun PlatformLoadingController.computeMissingCrcsForPlatform(platformId: String) {
    romRepository.computeMissingCrcsForPlatform(platformId)
}
