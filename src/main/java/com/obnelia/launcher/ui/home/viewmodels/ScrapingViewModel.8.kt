package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.managers.WallpaperSlot
import kotlinx.coroutines.launch

/**
 * Each wallpaper method launches in viewModelScope and returns at once; failures are only logged,
 * so callers get no success or error signal.
 */
class ScrapingViewModel(
    private val platformImageManager: PlatformImageManager,
    private val platformRepository: PlatformRepository,
    private val appSettingsRepository: AppSettingsRepository
) : ViewModel() {

    // ===== Global background/wallpaper management =====

    /**
     * Updates the global platform background.
     *
     * @param uriString The URI string of the image to set as global background
     */
    fun updateGlobalBackground(uriString: String) {
        viewModelScope.launch {
            try {
                val uri = Uri.parse(uriString)
                val savedPath = platformImageManager.saveGlobalBackground(uri)
                // The setting changes only when the save returns a path; a null result leaves any
                // earlier background in place.
                if (savedPath != null) {
                    appSettingsRepository.setGlobalPlatformBackgroundUri(savedPath)
                    android.util.Log.d("ScrapingViewModel", "Updated global background to: $savedPath")
                } else {
                    android.util.Log.e("ScrapingViewModel", "Failed to save global background - saveGlobalBackground returned null")
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to update global background", e)
            }
        }
    }

    /**
     * Removes the global background and clears the setting.
     */
    fun removeGlobalBackground() {
        viewModelScope.launch {
            try {
                // The file is deleted before the setting is cleared, so if the delete throws, the
                // stored path is left unchanged.
                platformImageManager.deleteGlobalBackground()
                appSettingsRepository.setGlobalPlatformBackgroundUri(null)
                android.util.Log.d("ScrapingViewModel", "Removed global background")
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to remove global background", e)
            }
        }
    }

    /**
     * Updates the custom wallpaper for a specific slot.
     *
     * @param uriString The URI string of the image to set as custom wallpaper
     * @param slot The wallpaper slot to update (default: [WallpaperSlot.Primary])
     */
    fun updateCustomWallpaper(uriString: String, slot: WallpaperSlot = WallpaperSlot.Primary) {
        viewModelScope.launch {
            // Computed outside the try so the catch block can name the slot in its log message.
            val slotName = slot.name.lowercase()
            try {
                val uri = Uri.parse(uriString)
                val savedPath = platformImageManager.saveCustomWallpaper(uri, slot)
                if (savedPath != null) {
                    // The when is exhaustive over WallpaperSlot, so adding a slot requires
                    // handling it here and in removeCustomWallpaper.
                    when (slot) {
                        WallpaperSlot.Primary ->
                            appSettingsRepository.setCustomWallpaperUri(savedPath)
                        WallpaperSlot.Secondary -> {
                            // The secondary slot is marked initialized on every successful save
                            // and also on removal, while the primary slot has no such flag.
                            appSettingsRepository.markSecondaryBackgroundInitialized()
                            appSettingsRepository.setSecondaryCustomWallpaperUri(savedPath)
                        }
                    }
                    android.util.Log.d(
                        "ScrapingViewModel",
                        "Updated $slotName custom wallpaper to: $savedPath"
                    )
                } else {
                    android.util.Log.e(
                        "ScrapingViewModel",
                        "Failed to save $slotName custom wallpaper - saveCustomWallpaper returned null"
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e(
                    "ScrapingViewModel",
                    "Failed to update $slotName custom wallpaper",
                    e
                )
            }
        }
    }

    /**
     * Removes the custom wallpaper of a specific slot and clears the setting.
     *
     * @param slot The wallpaper slot to remove (default: [WallpaperSlot.Primary])
     */
    fun removeCustomWallpaper(slot: WallpaperSlot = WallpaperSlot.Primary) {
        viewModelScope.launch {
            val slotName = slot.name.lowercase()
            try {
                platformImageManager.deleteCustomWallpaper(slot)
                when (slot) {
                    WallpaperSlot.Primary -> appSettingsRepository.setCustomWallpaperUri(null)
                    WallpaperSlot.Secondary -> {
                        appSettingsRepository.markSecondaryBackgroundInitialized()
                        appSettingsRepository.setSecondaryCustomWallpaperUri(null)
                    }
                }
                android.util.Log.d("ScrapingViewModel", "Removed $slotName custom wallpaper")
            } catch (e: Exception) {
                android.util.Log.e(
                    "ScrapingViewModel",
                    "Failed to remove $slotName custom wallpaper",
                    e
                )
            }
        }
    }

    // ===== Platform image auto-detection =====

    /**
     * Automatically detects and assigns background, logo and icon images
     * for the specified platform.
     *
     * It only assigns images if the platform doesn't already have them set.
     *
     * @param platform The platform to auto-detect images for
     * @return true if any images were assigned, false otherwise
     */
    suspend fun autoDetectPlatformImages(platform: Platform): Boolean {
        // Unlike the other methods, this suspends in the caller's scope and catches nothing, so
        // lookup or update failures reach the caller.
        val platformName = platform.internalName
        // A blank internal name cannot be looked up, so nothing is searched or written.
        if (platformName.isBlank()) {
            android.util.Log.w(
                "ScrapingViewModel",
                "Cannot auto-detect images: platform '${platform.displayName}' has no internal name (id=${platform.id})"
            )
            return false
        }
        var assigned = false

        // Only auto-detect if image is not already set
        if (platform.backgroundImageUri == null) {
            val bgUri = platformImageManager.findBackgroundForPlatform(platformName)
            if (bgUri != null) {
                android.util.Log.d(
                    "ScrapingViewModel",
                    "Auto-detected background for ${platformName}: $bgUri"
                )
                platformRepository.updatePlatformBackground(platform.id, bgUri)
                assigned = true
            }
        }

        if (platform.logoUri == null) {
            val logoUri = platformImageManager.findLogoForPlatform(platformName)
            if (logoUri != null) {
                android.util.Log.d(
                    "ScrapingViewModel",
                    "Auto-detected logo for ${platformName}: $logoUri"
                )
                platformRepository.updatePlatformLogo(platform.id, logoUri)
                assigned = true
            }
        }

        if (platform.iconUri == null) {
            val iconUri = platformImageManager.findIconForPlatform(platformName)
            if (iconUri != null) {
                android.util.Log.d(
                    "ScrapingViewModel",
                    "Auto-detected icon for ${platformName}: $iconUri"
                )
                platformRepository.updatePlatformIcon(platform.id, iconUri)
                assigned = true
            }
        }

        // True if at least one of the three images was written, even when the other lookups found
        // nothing.
        return assigned
    }
}
