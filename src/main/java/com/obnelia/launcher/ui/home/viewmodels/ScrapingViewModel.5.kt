package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repositories.OverlayRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.managers.scraping.ScrapingRequest
import com.obnelia.launcher.managers.scraping.ScrapingSessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ScrapingViewModel(
    private val platformRepository: PlatformRepository,
    private val overlayRepository: OverlayRepository,
    private val platformImageManager: PlatformImageManager,
    private val steamGridDbProvider: SteamGridDbProvider,
    private val scrapingSessionManager: ScrapingSessionManager,
    private val appDiagnostics: AppDiagnostics
) : ViewModel() {

    private var scrapingJob: Job? = null

    // === Steam Grid DB API Key Validation ===

    /**
     * Validate a Steam Grid DB API key through the provider.
     */
    suspend fun validateSteamGridDbApiKey(apiKey: String): Result<Unit> {
        // This suspends, and any failure comes back as a failed Result instead of being thrown.
        return steamGridDbProvider.validateApiKey(apiKey)
    }

    /**
     * Start a scraping session for a single platform.
     */
    fun scrapeCollection(platformId: String, rescrapeAll: Boolean = false) {
        appDiagnostics.recordEvent(
            category = "scraping",
            message = "Scrape requested platformId=$platformId rescrapeAll=$rescrapeAll"
        )
        scrapingSessionManager.startScraping(
            ScrapingRequest(
                platformIds = listOf(platformId),
                rescrapeAll = rescrapeAll
            )
        )
    }

    /**
     * Start a scraping session for all real platforms (the "all_collection" entry is skipped).
     */
    fun scrapeAllPlatforms(platforms: List<PlatformWithDetails>, rescrapeAll: Boolean = false) {
        // "all_collection" is excluded from the platforms sent for scraping, so only the other
        // entries' ids make up the request.
        val realPlatforms = platforms.filter { it.platform.id != "all_collection" }
        // With nothing left after filtering, no session is started. The skip is logged and
        // recorded in diagnostics instead.
        if (realPlatforms.isEmpty()) {
            Log.w("ScrapingViewModel", "No platforms to scrape")
            appDiagnostics.recordEvent(
                category = "scraping",
                message = "Scrape all ignored reason=no_real_platforms"
            )
            return
        }

        appDiagnostics.recordEvent(
            category = "scraping",
            message = "Scrape all requested platforms=${realPlatforms.size} rescrapeAll=$rescrapeAll"
        )
        scrapingSessionManager.startScraping(
            ScrapingRequest(
                platformIds = realPlatforms.map { it.platform.id },
                rescrapeAll = rescrapeAll
            )
        )
    }

    fun stopScraping() {
        // The session manager is cancelled first. The local job is then cancelled and cleared so a
        // later stop has nothing left to act on.
        scrapingSessionManager.cancel()
        scrapingJob?.cancel()
        scrapingJob = null
    }

    fun resetScrapingState() {
        scrapingSessionManager.resetToIdle()
    }

    // === Per-Platform Customization ===

    fun togglePlatformOverlay(platformId: String, enabled: Boolean) {
        // Work runs in viewModelScope, so it is cancelled if this ViewModel is cleared before it
        // finishes.
        viewModelScope.launch {
            overlayRepository.updatePlatformOverlay(platformId, enabled = enabled)
        }
    }

    fun savePlatformOverlayConfig(
        platformId: String,
        overlayUri: String?,
        enabled: Boolean,
        scaleX: Float,
        scaleY: Float,
        offsetX: Float,
        offsetY: Float,
        maskRoundness: Float,
        spinEnabled: Boolean,
        spinOverlayEnabled: Boolean,
        preserveAspectRatio: Boolean
    ) {
        viewModelScope.launch {
            overlayRepository.updatePlatformOverlay(
                platformId = platformId,
                overlayUri = overlayUri,
                enabled = enabled,
                scaleX = scaleX,
                scaleY = scaleY,
                offsetX = offsetX,
                offsetY = offsetY,
                maskRoundness = maskRoundness,
                spinEnabled = spinEnabled,
                spinOverlayEnabled = spinOverlayEnabled,
                preserveAspectRatio = preserveAspectRatio
            )
        }
    }

    // === Platform Background Image ===

    fun updatePlatformBackground(platformId: String, uriString: String) {
        viewModelScope.launch {
            try {
                val platform = platformRepository.getPlatformById(platformId) ?: run {
                    Log.w("ScrapingViewModel", "Cannot update background: platform not found with id=$platformId")
                    return@launch
                }
                // The image manager is given the platform's internalName rather than the lookup
                // id, and the current URI so it can handle the old image. A null result means
                // nothing was saved, so the stored platform is left unchanged.
                val savedUri = platformImageManager.saveBackground(
                    platformId = platform.internalName,
                    sourceUri = Uri.parse(uriString),
                    existingUri = platform.backgroundImageUri
                ) ?: return@launch
                val updated = platform.copy(backgroundImageUri = savedUri)
                platformRepository.updatePlatform(updated)
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to update platform background", e)
            }
        }
    }

    fun removePlatformBackground(platformId: String) {
        viewModelScope.launch {
            try {
                val platform = platformRepository.getPlatformById(platformId) ?: run {
                    Log.w("ScrapingViewModel", "Cannot remove background: platform not found with id=$platformId")
                    return@launch
                }
                // A platform with no background makes this a no-op.
                val existingUri = platform.backgroundImageUri ?: return@launch
                // The file is deleted before the record is cleared. If the delete throws, the
                // catch skips the update and the platform keeps its old URI.
                platformImageManager.deleteBackground(existingUri)
                val updated = platform.copy(backgroundImageUri = null)
                platformRepository.updatePlatform(updated)
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to remove platform background", e)
            }
        }
    }
}
