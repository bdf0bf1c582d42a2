/*
 * Builds per-platform overlay copy sources, skipping system collections and any platform whose
 * overlay picker options come back empty.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.OverlayCopySourcePlatform
import com.obnelia.launcher.ui.home.SystemCollections

/**
 * Options are fetched for every non-system platform before the final filter drops the empty ones.
 */
internal suspend fun GameOptionsViewModel.loadOverlayCopySources(): List<OverlayCopySourcePlatform> =
    platformRepository.getAllPlatformsList()
        .filter { !SystemCollections.isSystemCollection(it.id) }
        .map { platform ->
            OverlayCopySourcePlatform(
                platformId = platform.id,
                platformName = platform.displayName,
                options = getOverlayPickerOptionsUseCase(platform.id)
            )
        }
        .filter { it.options.isNotEmpty() }
