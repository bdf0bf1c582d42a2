package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.PlatformImageManager
import kotlinx.coroutines.launch

/**
 * Each action runs in viewModelScope and catches every exception itself, so callers get no result
 * or failure back.
 */
class ScrapingViewModel(
    private val platformRepository: PlatformRepository,
    private val platformImageManager: PlatformImageManager
) : ViewModel() {

    /**
     * Removes the custom logo of the All Collection, if any.
     */
    fun removeAllCollectionLogo() {
        viewModelScope.launch {
            try {
                val allCollection = platformRepository.getOrCreateAllCollection()
                val currentLogoUri = allCollection.logoUri
                // With no logo set, neither the file nor the record is touched.
                if (currentLogoUri != null) {
                    platformImageManager.deleteLogo(currentLogoUri)
                    platformRepository.updateAllCollection(
                        clearLogo = true
                    )
                }
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to remove All Collection logo", e)
            }
        }
    }

    /**
     * Updates a regular platform's icon (one field).
     */
    fun updatePlatformIcon(platformId: String, uriString: String) {
        viewModelScope.launch {
            try {
                val platform = platformRepository.getPlatformById(platformId)
                if (platform == null) {
                    Log.w("ScrapingViewModel", "Cannot update icon: platform not found with id=$platformId")
                    // An unknown id only logs a warning; nothing is saved.
                    return@launch
                }
                // A null result from saveIcon leaves the stored platform untouched.
                val newIconUri = platformImageManager.saveIcon(platform.internalName, Uri.parse(uriString), platform.iconUri)
                if (newIconUri != null) {
                    platformRepository.updatePlatform(platform.copy(iconUri = newIconUri))
                }
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to update platform icon", e)
            }
        }
    }

    /**
     * Removes a regular platform's icon (one field).
     */
    fun removePlatformIcon(platformId: String) {
        viewModelScope.launch {
            try {
                val platform = platformRepository.getPlatformById(platformId)
                if (platform == null) {
                    Log.w("ScrapingViewModel", "Cannot remove icon: platform not found with id=$platformId")
                    return@launch
                }
                if (platform.iconUri != null) {
                    // The file is deleted before the record is cleared; if deletion throws, the
                    // stored uri is left as it was and the error is only logged.
                    platformImageManager.deleteIcon(platform.iconUri)
                }
                // Runs even when the platform had no icon, so the record is always rewritten with
                // a null icon.
                platformRepository.updatePlatform(platform.copy(iconUri = null))
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to remove platform icon", e)
            }
        }
    }

    /**
     * Updates the All Collection icon (icon-only).
     */
    fun updateAllCollectionIcon(uriString: String) {
        viewModelScope.launch {
            try {
                val allCollection = platformRepository.getOrCreateAllCollection()
                // The fixed name "all_collection" takes the place of a platform's internalName
                // here.
                val newIconUri = platformImageManager.saveIcon("all_collection", Uri.parse(uriString), allCollection.iconUri)
                if (newIconUri != null) {
                    platformRepository.updateAllCollection(
                        iconUri = newIconUri,
                        clearIcon = false
                    )
                }
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to update All Collection icon", e)
            }
        }
    }

    /**
     * Removes the All Collection icon (icon-only).
     */
    fun removeAllCollectionIcon() {
        viewModelScope.launch {
            try {
                val allCollection = platformRepository.getOrCreateAllCollection()
                // Unlike removePlatformIcon, the record is updated only when an icon exists.
                if (allCollection.iconUri != null) {
                    platformImageManager.deleteIcon(allCollection.iconUri)
                    platformRepository.updateAllCollection(
                        clearIcon = true
                    )
                }
            } catch (e: Exception) {
                Log.e("ScrapingViewModel", "Failed to remove All Collection icon", e)
            }
        }
    }
}
