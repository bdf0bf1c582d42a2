/*
 * Tears down one platform's override scan by stopping its job, clearing the stored override and
 * deleting the related media, then restoring that platform's active media.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.ExternalMediaSource

/** Cancels the platform-override scan and clears override state for [platformId]. */
private suspend fun cancelPlatformOverrideScan(
    model: ScrapingViewModel,
    source: ExternalMediaSource,
    platformId: String,
) {
    model.cancelExternalScanJob(source.id)
    model.externalMediaSourceRepository.clearPlatformOverride(platformId)
    model.gameMediaDao.deleteByExternalSourceId(source.id)
    model.gameMediaDao.deleteStaleExternalMediaForPlatform(platformId)
    // Runs only after the deletes above, for this single platform.
    model.restoreActiveMediaForPlatforms(setOf(platformId))
}
