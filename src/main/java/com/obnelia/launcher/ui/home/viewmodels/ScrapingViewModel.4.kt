package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.domain.usecase.SyncExternalMediaSourceUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

@HiltViewModel
class ScrapingViewModel @Inject constructor(
    // Settings Repository
    internal val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val platformRepository: PlatformRepository,
    private val appEventBus: AppEventBus,

    // Data providers
    private val screenScraperProvider: ScreenScraperProvider,

    // Media DAO and external source repository
    internal val gameMediaDao: GameMediaDao,
    internal val externalMediaSourceRepository: ExternalMediaSourceRepository,

    // External media sync
    private val syncExternalMediaSourceUseCase: SyncExternalMediaSourceUseCase
) : ViewModel() {

    /**
     * Keyed by external source id and holding at most one running scan per source.
     */
    private val externalScanJobs = mutableMapOf<String, Job>()

    private suspend fun updateExternalSourceMediaType(
        source: ExternalMediaSource,
        mediaType: MediaType,
        enabled: Boolean
    ) {
        // Other media types leave the source as it is, but the save and the scan or cleanup still
        // run.
        val updatedSource = when (mediaType) {
            MediaType.COVER -> source.copy(useAsCover = enabled)
            MediaType.SCREENSHOT -> source.copy(useAsScreenshot = enabled)
            MediaType.FANART -> source.copy(useAsFanart = enabled)
            MediaType.LOGO -> source.copy(useAsLogo = enabled)
            MediaType.VIDEO -> source.copy(useAsVideo = enabled)
            else -> source
        }
        // Resolve the platforms before deleting, because a source with no platformId is mapped
        // through its stored media, which the delete below removes.
        val affectedPlatformIds = source.platformId
            ?.let(::listOf)
            ?: gameMediaDao.getPlatformIdsForExternalSource(source.id)

        if (enabled) {
            externalMediaSourceRepository.updateSource(updatedSource)
            startExternalScan(updatedSource.id)
        } else {
            // Delete first so the reactivation below picks the best among the media that remain.
            gameMediaDao.deleteByExternalSourceIdAndType(source.id, mediaType)
            externalMediaSourceRepository.updateSource(updatedSource)
            affectedPlatformIds.forEach { platformId ->
                gameMediaDao.reactivateBestMediaForPlatform(platformId, mediaType)
            }
            // Emit only after every platform has been reactivated, so listeners reload the final
            // state.
            affectedPlatformIds.forEach { platformId ->
                appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
            }
        }
    }

    private fun startExternalScan(sourceId: String) {
        // Only one scan runs per source; a new request replaces any scan still running.
        externalScanJobs[sourceId]?.cancel()
        val scanJob = viewModelScope.launch {
            syncExternalSourceAndEmit(sourceId)
        }
        externalScanJobs[sourceId] = scanJob
        scanJob.invokeOnCompletion {
            // A cancelled older scan must not drop the entry of its replacement
            if (externalScanJobs[sourceId] === scanJob) {
                externalScanJobs.remove(sourceId)
            }
        }
    }

    private suspend fun syncExternalSourceAndEmit(sourceId: String) {
        // A failed sync emits no events.
        syncExternalMediaSourceUseCase.syncSource(sourceId)
            .onSuccess { syncResult ->
                syncResult.platformResults.forEach { result ->
                    appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(result.platformId))
                }
            }
    }

    internal suspend fun cancelExternalScanJob(sourceId: String) {
        // Removing the entry first means the completion handler finds nothing to drop, and
        // cancelAndJoin waits until the old scan has stopped.
        externalScanJobs.remove(sourceId)?.cancelAndJoin()
    }

    internal suspend fun restoreActiveMediaForPlatforms(platformIds: Collection<String>) {
        // An empty collection does no work.
        if (platformIds.isEmpty()) return
        val mediaTypes = listOf(
            MediaType.COVER,
            MediaType.SCREENSHOT,
            MediaType.FANART,
            MediaType.LOGO,
            MediaType.VIDEO
        )
        platformIds.forEach { platformId ->
            mediaTypes.forEach { mediaType ->
                gameMediaDao.reactivateBestMediaForPlatform(platformId, mediaType)
            }
        }
    }

    private suspend fun emitAllPlatformUpdates() {
        platformRepository.getAllPlatformsList().forEach { platform ->
            appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platform.id))
        }
    }

    // ========== SCREENSCRAPER CONFIGURATION ==========
    fun saveScreenScraperCredentials(username: String, password: String) {
        scrapingSettingsRepository.setScreenScraperCredentials(username, password)
    }

    fun clearScreenScraperCredentials() {
        scrapingSettingsRepository.clearScreenScraperCredentials()
    }

    suspend fun validateScreenScraperCredentials(username: String, password: String): Boolean {
        // Any failure is logged and reported as invalid credentials, so callers get only true or
        // false.
        return try {
            screenScraperProvider.validateCredentials(username, password)
        } catch (e: Exception) {
            Log.e("ScrapingViewModel", "ScreenScraper credential validation failed", e)
            false
        }
    }

}
