/*
 * Returns the platform repository's getAllPlatformsList result unchanged.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform

internal suspend fun PlatformLoadingController.loadAllPlatforms(): List<Platform> {
    return platformRepository.getAllPlatformsList()
}
