/*
 * Saves edits to the all-games collection by comparing each submitted field with the current
 * platform record and sending only the ones that differ. The name goes to the settings view model,
 * while background, logo and icon go to the scraping view model. The settings state then returns
 * to the platform list with no edit open.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Apply a platform save for the all-games collection: name and art that changed,
 * then return to the platform list.
 */
internal fun applyAllCollectionUpdate(
    settingsViewModel: SettingsViewModel,
    scrapingViewModel: ScrapingViewModel,
    platformWithDetails: PlatformWithDetails,
    displayName: String,
    backgroundUri: String?,
    logoUri: String?,
    iconUri: String?,
) {
    if (displayName != platformWithDetails.platform.displayName) {
        settingsViewModel.updateAllCollectionName(displayName)
    }
    if (backgroundUri != platformWithDetails.platform.backgroundImageUri) {
        // A null URI means the image was cleared, so it is removed. For example, if the old logo
        // was set and the new one is null, removeAllCollectionLogo is called.
        if (backgroundUri != null) scrapingViewModel.updateAllCollectionBackground(backgroundUri)
        else scrapingViewModel.removeAllCollectionBackground()
    }
    if (logoUri != platformWithDetails.platform.logoUri) {
        if (logoUri != null) scrapingViewModel.updateAllCollectionLogo(logoUri)
        else scrapingViewModel.removeAllCollectionLogo()
    }
    if (iconUri != platformWithDetails.platform.iconUri) {
        if (iconUri != null) scrapingViewModel.updateAllCollectionIcon(iconUri)
        else scrapingViewModel.removeAllCollectionIcon()
    }
    // This runs even when no field changed, so saving always closes the editor.
    settingsViewModel.updateSettingsState { currentState ->
        currentState.copy(
            activePlatformScreen = PlatformScreen.List,
            editingPlatform = null,
            editingCollection = null,
            isCreatingCollection = false,
        )
    }
}
