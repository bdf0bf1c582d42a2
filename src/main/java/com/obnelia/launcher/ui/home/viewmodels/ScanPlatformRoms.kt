/*
 * Scans one platform's ROMs by passing its ID to the scan use case and returns that Result as it
 * is.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.RomFile

internal suspend fun PlatformLoadingController.scanPlatformRoms(platform: Platform): Result<List<RomFile>> {
    return scanRomsUseCase(platform.id)
}
