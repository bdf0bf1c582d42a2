/*
 * Scans one platform's ROMs through `ScanRomsUseCase`, returning the found files or the failure as
 * a `Result`.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.RomFile
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase

internal suspend fun scanRomsForPlatform(
    scanRomsUseCase: ScanRomsUseCase,
    platformId: String,
): Result<List<RomFile>> = scanRomsUseCase(platformId)
