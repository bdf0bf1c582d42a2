package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformLaunchSettings
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.utils.RomFolderDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel : ViewModel() {

    private val _browsingLevel: MutableStateFlow<BrowsingLevel>
    private val _homeUiState: MutableStateFlow<HomeUiState>
    private val _activePlatformId: MutableStateFlow<String>

    /** Index of the active game in the carousel. */
    private val activeGameIndex: StateFlow<Int>

    private val collectionController: CollectionController
    private val platformCrudController: PlatformCrudController

    private val userPlayerRepository: UserPlayerRepository

    /**
     * Media is resolved off the main thread, so the gate and the active game are checked again
     * afterwards. Nothing is published unless the same ROM is still active.
     */
    private suspend fun updateActiveGameBackgroundUri() {
        if (!canPublishActiveGameSurfaces()) {
            clearActiveGameBackground()
            return
        }

        // Returns without clearing, so whatever background was shown before stays in place.
        if (
            _activePlatformId.value == "collections_platform" &&
            collectionController.selectedCollectionId.value == null
        ) {
            // Collections landing; no games to inspect.
            return
        }

        val games = currentGamesForBackgroundMedia()
        // On an empty list every index is out of range, so getOrNull yields null and the
        // background is cleared.
        val activeGame = games.getOrNull(
            coerceActiveGameIndex(activeGameIndex.value, games.lastIndex)
        )
        if (activeGame == null) {
            clearActiveGameBackground()
            return
        }

        val romId = activeGame.id
        // A game with no platformId cannot be resolved against per-platform media, so it is
        // treated like having no active game.
        val platformId = activeGame.platformId ?: run {
            clearActiveGameBackground()
            return
        }
        // The pair of ROM id and platform id identifies the request. The same pair is rebuilt
        // after resolution to detect a changed selection.
        val requestedActiveGame = romId to platformId

        val surfaceSettings = primaryBackgroundMediaSettings()
        val screenSettings = secondaryBackgroundMediaSettings()
        // Skips the IO work entirely when neither screen would show anything.
        if (surfaceSettings.allDisabled && screenSettings.allDisabled) {
            clearActiveGameBackground()
            return
        }

        // Resolve the primary screen first, then the secondary screen.
        val selections = withContext(Dispatchers.IO) {
            // Both screens are resolved in one IO block and published together, so one screen
            // never shows a newer game than the other.
            PerScreenBackgroundSelections(
                screenBackgroundSelection(romId, platformId, surfaceSettings),
                screenBackgroundSelection(romId, platformId, screenSettings),
            )
        }

        // The wait for IO can outlast the conditions checked on entry.
        if (!canPublishActiveGameSurfaces()) {
            clearActiveGameBackground()
            return
        }

        // The list is read again because the platform, collection or games may have changed during
        // resolution.
        val updatedGames = currentGamesForBackgroundMedia()
        val updatedActiveGame = updatedGames.getOrNull(
            coerceActiveGameIndex(activeGameIndex.value, updatedGames.lastIndex)
        )?.let { it.id to it.platformId }

        // An empty updated list gives null here, which also counts as a change. In that case
        // nothing is cleared or set.
        if (updatedActiveGame != requestedActiveGame) {
            // Active carousel changed while media was resolving; drop stale results.
            return
        }

        setActiveGameBackgrounds(selections)
    }

    /**
     * True when browsing the games of a selected collection inside the Collections
     * pseudo-platform.
     */
    private fun isViewingCollectionInGames(): Boolean =
        _browsingLevel.value == BrowsingLevel.Games &&
            _activePlatformId.value == "collections_platform" &&
            collectionController.selectedCollectionId.value != null

    /**
     * The games list used for active-game background media, as resolved from the active
     * platform, the selected collection and its games.
     */
    private fun currentGamesForBackgroundMedia(): List<GameTile> =
        resolveDualScreenGameContext(
            _activePlatformId.value,
            collectionController.selectedCollectionId.value,
            _homeUiState.value.games,
            collectionController.selectedCollectionGames.value,
        ).games

    /** Kick off background-media preloads for ROMs adjacent to the active index. */
    private fun prefetchAdjacentBackgroundMedia() {
        if (!canPublishActiveGameSurfaces()) return
        // Disabled settings are dropped. Equal settings for both screens are preloaded only once.
        val preloadSettings = listOf(
            primaryBackgroundMediaSettings(),
            secondaryBackgroundMediaSettings(),
        )
            .filterNot { it.allDisabled }
            .distinct()
        if (preloadSettings.isEmpty()) return
        val games = currentGamesForBackgroundMedia()
        if (games.isEmpty()) return
        // The indices and games read here are what the IO task uses, not state that changes after
        // launch.
        val indices = adjacentPrefetchIndices(activeGameIndex.value, games.size)
        viewModelScope.launch(Dispatchers.IO) {
            prefetchAdjacentBackgroundMediaTask(indices, games, preloadSettings)
        }
    }

    fun syncAndroidGames() = platformCrudController.syncAndroidGames()


    /**
     * Add a new platform with the given ROM folders.
     */
    fun addPlatform(
        internalName: String,
        displayName: String,
        colorHex: String,
        emulatorPackage: String,
        coreName: String?,
        romFolders: List<RomFolderDetector.RomFolderInfo>,
        aspectRatio: Float,
        onComplete: () -> Unit = {}
    ) = platformCrudController.addPlatform(internalName, displayName, colorHex, emulatorPackage, coreName, romFolders, aspectRatio, onComplete)

    /**
     * Add a new custom platform with a user-specified emulator package.
     */
    fun addCustomPlatform(
        displayName: String,
        colorHex: String,
        emulatorPackage: String,
        amStartArguments: String,
        customExtensions: String,
        romFolders: List<RomFolderDetector.RomFolderInfo>,
        aspectRatio: Float,
        onComplete: () -> Unit = {}
    ) = platformCrudController.addCustomPlatform(displayName, colorHex, emulatorPackage, amStartArguments, customExtensions, romFolders, aspectRatio, onComplete)

    /**
     * Update the custom extensions, excluded extensions and am_start arguments of a custom platform.
     */
    fun updateCustomPlatformFields(
        platformId: String,
        customExtensions: String,
        excludedExtensions: String,
        amStartArguments: String
    ) = platformCrudController.updateCustomPlatformFields(platformId, customExtensions, excludedExtensions, amStartArguments)

    /**
     * Add a user-created player to a platform.
     */
    fun addUserPlayerToPlatform(platformId: String, name: String, emulatorPackage: String, amStartArguments: String, onComplete: () -> Unit) = platformCrudController.addUserPlayerToPlatform(platformId, name, emulatorPackage, amStartArguments, onComplete)

    /**
     * Update an existing user-created player in place.
     */
    fun updateUserPlayer(platformId: String, playerUniqueId: String, name: String, emulatorPackage: String, amStartArguments: String, onComplete: () -> Unit) = platformCrudController.updateUserPlayer(platformId, playerUniqueId, name, emulatorPackage, amStartArguments, onComplete)

    /**
     * Delete a user-created player.
     */
    fun deleteUserPlayer(platformId: String, playerUniqueId: String, onComplete: () -> Unit) = platformCrudController.deleteUserPlayer(platformId, playerUniqueId, onComplete)

    /**
     * Get the am_start arguments of the platform's first user player.
     * Passes them to [callback] on the main thread, or an empty string if there is none.
     */
    fun getCustomPlatformAmStartArguments(platformId: String, callback: (String) -> Unit) {
        // Runs in viewModelScope, so the callback is never invoked if the ViewModel is cleared
        // before the lookup finishes.
        viewModelScope.launch(Dispatchers.IO) {
            val player =
                userPlayerRepository.getPlayersForPlatform(platformId).firstOrNull()
            val arguments = player?.amStartArguments ?: ""
            withContext(Dispatchers.Main) {
                callback(arguments)
            }
        }
    }

    /**
     * Remove a ROM folder from a platform.
     */
    suspend fun removeRomFolder(
        details: PlatformWithDetails,
        folder: RomFolder
    ) {
        // Suspends in the caller's coroutine rather than launching its own, so the caller controls
        // ordering and cancellation.
        platformCrudController.removeRomFolder(details, folder)
    }

    /**
     * Update platform settings (emulator, aspect ratio, etc.)
     */
    fun updatePlatform(
        platformWithDetails: PlatformWithDetails,
        displayName: String,
        emulatorPackage: String,
        coreName: String?,
        playerUniqueId: String? = null,
        aspectRatio: Float,
        backgroundUri: String?,
        logoUri: String?,
        iconUri: String?,
        backgroundMusicUri: String?,
        includeSubfolders: Boolean,
        displayPreference: String?,
        refreshRoms: Boolean = false,
        onComplete: (() -> Unit)? = null,
        launchSettings: PlatformLaunchSettings = PlatformLaunchSettings(
            platformWithDetails.platform.launchAnimationStyle,
            platformWithDetails.platform.introVideoUri,
            platformWithDetails.platform.coverSpinEnabled,
        ),
    ): Job = platformCrudController.updatePlatform(platformWithDetails, displayName, emulatorPackage, coreName, playerUniqueId, aspectRatio, backgroundUri, logoUri, iconUri, backgroundMusicUri, includeSubfolders, displayPreference, refreshRoms, onComplete, launchSettings)

    /**
     * Delete a platform.
     */
    fun deletePlatform(platformWithDetails: PlatformWithDetails) = platformCrudController.deletePlatform(platformWithDetails)
}
