/*
 * Fetches one platform by id from the repository, returning null when `getPlatformById` finds
 * none.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.repository.PlatformRepository

internal suspend fun loadPlatformById(
    platformRepository: PlatformRepository,
    platformId: String,
): Platform? = platformRepository.getPlatformById(platformId)
