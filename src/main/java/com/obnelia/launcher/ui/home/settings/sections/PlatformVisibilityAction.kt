/*
 * Visibility toggle for one platform row: after the selection sound, four built-in collection ids
 * flip their own enable flag based on current state, and any other id goes to the platform
 * visibility callback.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * Toggles platform visibility; the built-in collection rows toggle their own
 * enable setting instead.
 */
internal class PlatformVisibilityAction(
    private val soundManager: SoundManager,
    private val platformId: String,
    private val callbacks: PlatformsBrowseCallbacks,
    private val state: PlatformsBrowseState,
    private val platform: PlatformWithDetails
) : () -> Unit {
    override fun invoke() {
        soundManager.playSelectionSound()
        // Matching uses the separately passed id, not the platform object; for example,
        // "favorites_collection" with enableFavoritesCollection true calls
        // onEnableFavoritesCollectionChanged(false).
        when (platformId) {
            "recent_collection" -> {
                callbacks.onEnableRecentlyPlayedCollectionChanged(!state.enableRecentlyPlayedCollection)
            }
            "favorites_collection" -> {
                callbacks.onEnableFavoritesCollectionChanged(!state.enableFavoritesCollection)
            }
            "collections_platform" -> {
                callbacks.onEnableCollectionsPlatformChanged(!state.enableCollectionsPlatform)
            }
            "all_collection" -> {
                callbacks.onEnableAllCollectionChanged(!state.enableAllCollection)
            }
            else -> callbacks.onTogglePlatformVisibility(platform)
        }
    }
}
