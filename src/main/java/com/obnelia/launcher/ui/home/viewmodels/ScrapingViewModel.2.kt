package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.ExternalScanStatus
import com.obnelia.launcher.data.entities.ExternalSourceType
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.utils.RomFolderDetector
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScrapingViewModel(
    private val gameMediaDao: GameMediaDao,
    private val externalMediaSourceRepository: ExternalMediaSourceRepository
) : ViewModel() {

    // ── Actions ──────────────────────────────────────────

    fun clearExternalRoot() {
        viewModelScope.launch {
            val activeRoot = externalMediaSourceRepository.getActiveRoot()
            // Clearing is skipped while a scan runs, so the scan and the deletions below never act
            // on the same source at once.
            if (activeRoot?.lastScanStatus == ExternalScanStatus.IN_PROGRESS) {
                return@launch
            }

            val roots = externalMediaSourceRepository.getByType(ExternalSourceType.ROOT)
            // Collected before clearing, because once the root's media rows are deleted the
            // platforms they belonged to can no longer be looked up for restoring.
            val affectedPlatformIds = roots
                .flatMap { gameMediaDao.getPlatformIdsForExternalSource(it.id) }
                .toSet()

            externalMediaSourceRepository.clearRoot()
            roots.forEach { gameMediaDao.deleteByExternalSourceId(it.id) }

            gameMediaDao.deleteStaleExternalMedia()
            restoreActiveMediaForPlatforms(affectedPlatformIds)
            emitAllPlatformUpdates()
        }
    }

    fun cancelExternalRootScan() {
        viewModelScope.launch {
            val root = externalMediaSourceRepository.getActiveRoot() ?: return@launch
            if (root.lastScanStatus != ExternalScanStatus.IN_PROGRESS) return@launch

            // Cancellation runs on the IO dispatcher; the update emit afterwards returns to the
            // launching context.
            withContext(Dispatchers.IO) {
                cancelRunningScan(root)
            }
            emitAllPlatformUpdates()
        }
    }

    fun rescanExternalRoot() {
        viewModelScope.launch {
            val root = externalMediaSourceRepository.getActiveRoot() ?: return@launch
            // A rescan reuses the existing root id rather than creating a new source.
            startExternalScan(root.id)
        }
    }

    fun setExternalPlatformOverride(
        platformId: String,
        frontendId: ExternalFrontendId,
        uri: String
    ) {
        viewModelScope.launch {
            // Read before the new override is stored, so the old override's id is still known when
            // its media is removed.
            val previousOverride = externalMediaSourceRepository.getPlatformOverride(platformId)
            val parsedUri = Uri.parse(uri)
            val displayName = RomFolderDetector.getDisplayPath(parsedUri)
            val source = ExternalMediaSource(
                id = UUID.randomUUID().toString(),
                frontendId = frontendId,
                sourceType = ExternalSourceType.PLATFORM_OVERRIDE,
                treeUri = uri,
                displayName = displayName,
                platformId = platformId,
                isActive = true,
                addedAt = System.currentTimeMillis()
            )
            // Remove existing external media for this platform before rescanning
            gameMediaDao.deleteBySourceForPlatform(platformId, MediaSource.EXTERNAL_FOLDER)
            previousOverride?.let { gameMediaDao.deleteByExternalSourceId(it.id) }
            externalMediaSourceRepository.setPlatformOverride(source)
            // This platform's media from the active root is also removed, leaving the new
            // override's scan as its only external source.
            externalMediaSourceRepository.getActiveRoot()?.let { root ->
                gameMediaDao.deleteByExternalSourceIdForPlatform(root.id, platformId)
            }
            startExternalScan(source.id)
        }
    }
}
