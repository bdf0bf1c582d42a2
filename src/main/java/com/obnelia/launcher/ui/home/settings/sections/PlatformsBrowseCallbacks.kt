package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * The callbacks the platforms settings section needs from its host: platform and collection
 * management actions and hooks back to the host's dialogs.
 */
internal interface PlatformsBrowseCallbacks {
    val onPlatformClick: (PlatformWithDetails) -> Unit
    /**
     * Invoked with the full new platformId ordering after the user reorders the platforms.
     */
    val onReorderPlatforms: (List<String>) -> Unit
    /**
     * Per-platform actions receive the whole PlatformWithDetails rather than only its id.
     */
    val onRefreshPlatform: (PlatformWithDetails) -> Unit
    val onRefreshAllPlatforms: () -> Unit
    val onTogglePlatformVisibility: (PlatformWithDetails) -> Unit
    val onTriggerPlatformWizard: () -> Unit
    val onAddPlatform: () -> Unit
    /**
     * These four take the new Boolean value for their collection setting.
     */
    val onEnableAllCollectionChanged: (Boolean) -> Unit
    val onEnableFavoritesCollectionChanged: (Boolean) -> Unit
    val onEnableRecentlyPlayedCollectionChanged: (Boolean) -> Unit
    val onEnableCollectionsPlatformChanged: (Boolean) -> Unit
}
