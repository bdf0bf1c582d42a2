package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.PlatformImageManager
import kotlinx.coroutines.launch

class ScrapingViewModel(
    private val platformRepository: PlatformRepository,
    private val platformImageManager: PlatformImageManager
) : ViewModel() {

    /**
     * Update the background image for the All Collection virtual platform.
     * First ensures the All Collection exists in the database, then saves the background locally.
     * @param uriString The URI string of the background image
     */
    fun updateAllCollectionBackground(uriString: String) {
        // Work runs on viewModelScope, so the call returns at once and the job is cancelled when
        // this ViewModel is cleared.
        viewModelScope.launch {
            try {
                // Ensure All Collection exists in the database
                val allCollection = platformRepository.getOrCreateAllCollection()
                
                // Uri.parse does not validate the string, so a malformed URI fails later, inside
                // the image manager.
                val contentUri = Uri.parse(uriString)
                // The current background URI goes to the image manager along with the new content
                // URI. A null result means nothing is written to the repository.
                val localUri = platformImageManager.saveBackground(
                    "all_collection", 
                    contentUri, 
                    allCollection.backgroundImageUri
                )
                
                // The All Collection record changes only after the image was saved, so a failed
                // save keeps the previous background reference.
                if (localUri != null) {
                    // Update the All Collection with the new background URI
                    platformRepository.updateAllCollection(
                        backgroundImageUri = localUri,
                        removeBackground = false
                    )
                }
            } catch (e: Exception) {
                // Failures are only logged. The caller gets no result or error signal.
                android.util.Log.e("ScrapingViewModel", "Failed to update All Collection background", e)
            }
        }
    }
    
    /**
     * Remove the background image for the All Collection virtual platform
     */
    fun removeAllCollectionBackground() {
        viewModelScope.launch {
            try {
                val allCollection = platformRepository.getOrCreateAllCollection()
                // With no background set, nothing is deleted and the record is left unchanged, so
                // removing twice is a no-op.
                allCollection.backgroundImageUri?.let { oldUri ->
                    platformImageManager.deleteBackground(oldUri)
                    // This runs only after deleteBackground returns. An exception from either call
                    // goes to the catch below and skips the rest.
                    platformRepository.updateAllCollection(
                        removeBackground = true
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to remove All Collection background", e)
            }
        }
    }
    
    /**
     * Update the logo image for a specific platform.
     * Replaces existing logo if one exists.
     * @param platformId The platform ID
     * @param uriString The URI string of the logo image
     */
    fun updatePlatformLogo(platformId: String, uriString: String) {
        viewModelScope.launch {
            try {
                // Get platform by ID to get the internal name
                val platform = platformRepository.getPlatformById(platformId)
                if (platform == null) {
                    android.util.Log.w("ScrapingViewModel", "Cannot update logo: platform not found with id=$platformId")
                    // This leaves only this coroutine. An unknown id saves no image.
                    return@launch
                }
                
                val contentUri = Uri.parse(uriString)
                val newLogoUri = platformImageManager.saveLogo(
                    platform.internalName, 
                    contentUri, 
                    platform.logoUri
                )
                
                if (newLogoUri != null) {
                    // Update the platform's logoUri
                    platformRepository.updatePlatform(
                        platform.copy(logoUri = newLogoUri)
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to update platform logo", e)
            }
        }
    }
    
    /**
     * Remove the logo image for a specific platform
     */
    fun removePlatformLogo(platformId: String) {
        viewModelScope.launch {
            try {
                // Get platform by ID
                val platform = platformRepository.getPlatformById(platformId)
                if (platform == null) {
                    android.util.Log.w("ScrapingViewModel", "Cannot remove logo: platform not found with id=$platformId")
                    return@launch
                }
                
                // A platform without a logo is left as is, and deleteLogo is never called with
                // null.
                platform.logoUri?.let { oldUri ->
                    platformImageManager.deleteLogo(oldUri)
                    platformRepository.updatePlatform(
                        platform.copy(logoUri = null)
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to remove platform logo", e)
            }
        }
    }
    
    /**
     * Update the logo image for the All Collection virtual platform.
     * Replaces existing logo if one exists.
     * @param uriString The URI string of the logo image
     */
    fun updateAllCollectionLogo(uriString: String) {
        viewModelScope.launch {
            try {
                // Ensure All Collection exists in the database
                val allCollection = platformRepository.getOrCreateAllCollection()
                
                val contentUri = Uri.parse(uriString)
                // The All Collection uses the fixed key "all_collection" where platforms pass
                // their internalName.
                val newLogoUri = platformImageManager.saveLogo(
                    "all_collection", 
                    contentUri, 
                    allCollection.logoUri
                )
                
                if (newLogoUri != null) {
                    // Update the All Collection with the new logo URI
                    platformRepository.updateAllCollection(
                        logoImageUri = newLogoUri,
                        removeLogo = false
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("ScrapingViewModel", "Failed to update All Collection logo", e)
            }
        }
    }
}
