/*
 * Tears down the root scan, restoring active media only on platforms that had root media.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.ExternalMediaSource

/** Cancels an in-flight root scan and clears root state + media. */
internal suspend fun cancelRootScan(model: ScrapingViewModel, root: ExternalMediaSource) {
    // Platform ids are read before the deletes, because the rows reporting them are removed below.
    val affectedPlatformIds = model.gameMediaDao.getPlatformIdsForExternalSource(root.id).toSet()
    model.cancelExternalScanJob(root.id)
    model.externalMediaSourceRepository.clearRoot()
    model.gameMediaDao.deleteByExternalSourceId(root.id)
    model.gameMediaDao.deleteStaleExternalMedia()
    model.restoreActiveMediaForPlatforms(affectedPlatformIds)
}
