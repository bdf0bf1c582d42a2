package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.ExternalScanStatus
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScrapingViewModel(
    private val appEventBus: AppEventBus,
    private val gameMediaDao: GameMediaDao,
    private val externalMediaSourceRepository: ExternalMediaSourceRepository
) : ViewModel() {

    /**
     * Does nothing when the platform has no override.
     */
    fun clearExternalPlatformOverride(platformId: String) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getPlatformOverride(platformId) ?: return@launch
            // Clearing is skipped while this override's scan is still running. That case goes
            // through cancelExternalPlatformOverrideScan.
            if (source.lastScanStatus == ExternalScanStatus.IN_PROGRESS) return@launch

            externalMediaSourceRepository.clearPlatformOverride(platformId)
            // source was read before the override was cleared, so its id still finds the media it
            // brought in.
            gameMediaDao.deleteByExternalSourceId(source.id)
            gameMediaDao.deleteStaleExternalMediaForPlatform(platformId)
            restoreActiveMediaForPlatforms(setOf(platformId))
            // Emitted only after the media changes, so listeners reload the updated games.
            appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
            rescanExternalRoot()
        }
    }

    fun cancelExternalPlatformOverrideScan(platformId: String) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getPlatformOverride(platformId) ?: return@launch
            // Only a running scan can be cancelled. Any other status returns without changes.
            if (source.lastScanStatus != ExternalScanStatus.IN_PROGRESS) return@launch
            withContext(Dispatchers.IO) {
                // Drop the unfinished override and the media it brought in
                externalMediaSourceRepository.clearPlatformOverride(platformId)
                gameMediaDao.deleteByExternalSourceId(source.id)
                gameMediaDao.deleteStaleExternalMediaForPlatform(platformId)
                restoreActiveMediaForPlatforms(setOf(platformId))
            }
            // The database work above finishes before the event goes out.
            appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
            rescanExternalRoot()
        }
    }

    fun rescanExternalPlatformOverride(platformId: String) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getPlatformOverride(platformId) ?: return@launch
            // Rescans with the existing override's id. No override means no scan.
            startExternalScan(source.id)
        }
    }

    fun setExternalRootMediaTypeEnabled(mediaType: MediaType, enabled: Boolean) {
        viewModelScope.launch {
            // Without an active root there is nothing to update.
            val source = externalMediaSourceRepository.getActiveRoot() ?: return@launch
            updateExternalSourceMediaType(source, mediaType, enabled)
        }
    }

    fun setExternalOverrideMediaTypeEnabled(
        platformId: String,
        mediaType: MediaType,
        enabled: Boolean
    ) {
        viewModelScope.launch {
            val source = externalMediaSourceRepository.getPlatformOverride(platformId) ?: return@launch
            updateExternalSourceMediaType(source, mediaType, enabled)
        }
    }
}
