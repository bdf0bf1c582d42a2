/*
 * Declares the callbacks for a game tile and its options editor: launching, navigation,
 * favoriting, metadata and media editing, background music and collection membership. Members with
 * a body are optional, since most default to a no-op or an empty list, so an implementer overrides
 * them only when it supports that feature. The abstract members must always be written.
 * onUpdateGameCollectionMemberships is the one default with behaviour, and it is built on the
 * abstract membership toggle.
 */
package com.obnelia.launcher.ui.home.actions

import android.net.Uri
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.managers.GameNavigation
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.MetadataField

interface GameActions {
    fun onLaunchClick(gameTile: GameTile)
    /**
     * No-op by default; it takes an explicit display id in addition to the tile, unlike
     * onLaunchClick.
     */
    fun executeLaunch(gameTile: GameTile, displayId: Int) {}
    fun onGameNavigation(navigation: GameNavigation)
    fun onGameLongPress(game: GameTile, bounds: Rect? = null)
    fun onScrapeMetadata()
    /**
     * No-op by default; bounds is nullable here with no default value, unlike onGameLongPress.
     */
    fun resolveBeforeLaunch(gameTile: GameTile, bounds: Rect?) {}
    fun onLoadMoreGames()
    fun onLoadAllGames(platformId: String) {}
    fun onActiveGameIndexChanged(index: Int)
    fun onToggleFavorite(romId: String, platformId: String?)

    fun onHideGame()
    fun onOpenRetroAchievementsSettings()
    fun onDeleteGameCoverArt()
    fun onOpenGameOverlayPicker()
    fun onDismissGameOverlayPicker()
    fun onEnterGameOptionsEdit()
    fun onExitGameOptionsEdit()
    fun onScrapeMediaType(mediaType: MediaPickerType)
    /**
     * These three scrape callbacks default to no-ops, so an implementer without media scraping can
     * ignore them.
     */
    fun onGameMediaScrapeCandidateMeasured(url: String, width: Int, height: Int) {}
    fun onApplyGameMediaScrape(url: String, mediaType: MediaPickerType) {}
    fun onDismissGameMediaScrape() {}
    fun onSelectMediaFromGallery(mediaType: MediaPickerType)
    fun onRequestDeleteMedia(mediaId: String, mediaType: MediaPickerType)
    fun onConfirmDeleteMedia()
    fun onCancelDeleteMedia()
    fun onDismissGameOptions()
    fun onSaveGameOptions()
    fun onGameOptionsNameChange(name: String)
    fun onResetGameOptionsName()
    fun onGameOptionsMetadataChange(field: MetadataField, value: String)
    fun onResetAllGameOptionsMetadata()
    fun onOpenGameMediaScrapeSearchEditor() {}
    fun onSubmitGameMediaScrapeSearchQuery(query: String) {}
    fun onDismissGameMediaScrapeSearchEditor() {}
    /**
     * Returns an empty list by default, so callers see an empty library rather than an error when
     * this is not overridden.
     */
    suspend fun onLoadGameBackgroundMusicLibrary(): List<BackgroundAudioFile> = emptyList()
    fun onImportGameBackgroundMusic(uri: Uri) {}
    fun onSelectGameBackgroundMusic(uri: String) {}
    fun onClearGameBackgroundMusic() {}

    fun onToggleEditMediaSelection(mediaId: String)
    fun onSelectAllMediaInSection(mediaType: MediaPickerType)
    fun onClearMediaSelection()
    fun onDeleteSelectedMedia()
    fun onSetActiveCover(media: GameMedia)
    fun onSetFavoriteMedia(mediaId: String, mediaType: MediaPickerType)

    fun onToggleMediaEditMode()
    fun onLoadCollectionsForGame()
    fun onToggleGameCollectionMembership(collectionId: String, isMember: Boolean)

    /**
     * Adds the game to every collection in [addedTo] and removes it from
     * every collection in [removedFrom]. By default each change is
     * forwarded to [onToggleGameCollectionMembership].
     */
    fun onUpdateGameCollectionMemberships(
        addedTo: Set<String>,
        removedFrom: Set<String>,
    ) {
        // Additions run before removals, so an id in both sets gets false as its last toggle; an
        // empty set makes no calls at all.
        for (collectionId in addedTo) onToggleGameCollectionMembership(collectionId, true)
        for (collectionId in removedFrom) onToggleGameCollectionMembership(collectionId, false)
    }
    fun onSetGameDisplayPreference(preference: DisplayPreference?) {}
    fun onSelectGameEmulator(emulator: EmulatorOption)
}
