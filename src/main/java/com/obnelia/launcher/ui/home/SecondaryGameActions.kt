/*
 * Each GameTile-based call is handed straight to one of three collaborators: the secondary
 * activity callbacks, the game options view model, or the home view model (plus the dual screen
 * manager for slide navigation). A long press opens the options state, which the later edit,
 * media, favourite and collection calls act on, so those calls normally follow it. The home view
 * model is also read for the selected collection when options open, and written for the active
 * game index and list paging. Unsupported features either show the shared localized toast or
 * return at once without doing anything.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.managers.GameNavigation
import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.MetadataField
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

/**
 * Game actions on the secondary display: launches route through
 * [SecondaryActivityCallbacks], while metadata / media / collection editing acts
 * through [GameOptionsViewModel]. Gallery imports and background-music changes
 * are not supported here and only show a toast.
 */

internal class SecondaryGameActions(
    private val secondaryCallbacks: SecondaryActivityCallbacks,
    private val gameOptionsViewModel: GameOptionsViewModel,
    private val activePlatformId: () -> String?,
    private val homeViewModel: HomeViewModel,
    private val factory: HomeActionsFactory,
) : GameActions {

    override fun onLaunchClick(gameTile: GameTile) =
        secondaryCallbacks.launchGame(gameTile)

    /**
     * The launch is split into a resolve step that gets the tile and its on-screen bounds (which
     * may be null) and an execute step that names a target display id; both pass through
     * unchanged, so the callbacks decide what each step does.
     */
    override fun resolveBeforeLaunch(gameTile: GameTile, bounds: Rect?) =
        secondaryCallbacks.resolveBeforeLaunch(gameTile, bounds)

    override fun executeLaunch(gameTile: GameTile, displayId: Int) =
        secondaryCallbacks.executeLaunch(gameTile, displayId)

    override fun onGameLongPress(game: GameTile, bounds: Rect?) {
        // A tile with no platform id returns here, so a long press on it opens no options.
        val platformId = game.platformId ?: return
        // The active platform and selected collection are read at press time, so the options
        // record which list the game was opened from, not the game's own platform.
        gameOptionsViewModel.openGameOptions(
            romId = game.id,
            platformId = platformId,
            sourcePlatformId = activePlatformId(),
            sourceCollectionId = homeViewModel.selectedCollectionId.value,
        )
    }

    override fun onGameOptionsNameChange(name: String) =
        gameOptionsViewModel.updateGameOptionsName(name)

    override fun onGameOptionsMetadataChange(field: MetadataField, value: String) =
        gameOptionsViewModel.updateMetadataInput(field, value)

    override fun onSaveGameOptions() = gameOptionsViewModel.saveGameMetadata()

    override fun onResetGameOptionsName() = gameOptionsViewModel.resetGameOptionsName()

    override fun onResetAllGameOptionsMetadata() =
        gameOptionsViewModel.resetAllMetadataInputs()

    override fun onDismissGameOptions() = gameOptionsViewModel.dismissGameOptions()

    override fun onEnterGameOptionsEdit() = gameOptionsViewModel.setGameOptionsEditing(true)

    override fun onExitGameOptionsEdit() = gameOptionsViewModel.setGameOptionsEditing(false)

    override fun onScrapeMediaType(mediaType: MediaPickerType) =
        gameOptionsViewModel.openGameMediaScrape(mediaType)

    override fun onDismissGameMediaScrape() = gameOptionsViewModel.dismissGameMediaScrape()

    override fun onApplyGameMediaScrape(url: String, mediaType: MediaPickerType) =
        gameOptionsViewModel.applyGameMediaScrape(url, mediaType)

    override fun onOpenGameMediaScrapeSearchEditor() =
        gameOptionsViewModel.openGameMediaScrapeSearchEditor()

    override fun onDismissGameMediaScrapeSearchEditor() =
        gameOptionsViewModel.dismissGameMediaScrapeSearchEditor()

    override fun onGameMediaScrapeCandidateMeasured(url: String, width: Int, height: Int) =
        gameOptionsViewModel.onGameMediaScrapeCandidateMeasured(url, width, height)

    override fun onSubmitGameMediaScrapeSearchQuery(query: String) =
        gameOptionsViewModel.submitGameMediaScrapeSearchQuery(query)

    override fun onSelectMediaFromGallery(mediaType: MediaPickerType) {
        // Gallery imports are not supported on the secondary display.
        secondaryCallbacks.showToast(
            factory.context.getString(R.string.secondary_display_not_supported),
        )
    }

    override fun onDeleteGameCoverArt() = gameOptionsViewModel.deleteCoverArt()

    override fun onHideGame() = gameOptionsViewModel.hideGame()

    override fun onToggleFavorite(romId: String, platformId: String?) {
        // A game without a platform has no favourite entry to toggle.
        if (platformId != null) gameOptionsViewModel.toggleFavorite(romId, platformId)
    }

    override fun onSelectGameEmulator(emulator: EmulatorOption) =
        gameOptionsViewModel.selectEmulator(emulator)

    /**
     * A null preference is dropped rather than forwarded, so this path never passes null to the
     * view model.
     */
    override fun onSetGameDisplayPreference(preference: DisplayPreference?) {
        if (preference != null) gameOptionsViewModel.setDisplayPreference(preference)
    }

    override fun onSetActiveCover(media: GameMedia) = gameOptionsViewModel.setActiveCover(media)

    override fun onOpenGameOverlayPicker() = gameOptionsViewModel.openOverlayPicker()

    override fun onDismissGameOverlayPicker() = gameOptionsViewModel.dismissOverlayPicker()

    override fun onToggleMediaEditMode() = gameOptionsViewModel.toggleMediaEditMode()

    override fun onToggleEditMediaSelection(mediaId: String) =
        gameOptionsViewModel.toggleEditMediaSelection(mediaId)

    override fun onSelectAllMediaInSection(mediaType: MediaPickerType) =
        gameOptionsViewModel.selectAllMediaInSection(mediaType)

    override fun onClearMediaSelection() = gameOptionsViewModel.clearEditMediaSelection()

    override fun onDeleteSelectedMedia() = gameOptionsViewModel.deleteSelectedMedia()

    override fun onRequestDeleteMedia(mediaId: String, mediaType: MediaPickerType) =
        gameOptionsViewModel.requestDeleteMedia(mediaId, mediaType)

    override fun onConfirmDeleteMedia() = gameOptionsViewModel.confirmDeleteMedia()

    override fun onCancelDeleteMedia() = gameOptionsViewModel.cancelDeleteMedia()

    override fun onScrapeMetadata() = gameOptionsViewModel.scrapeMetadata()

    override fun onSetFavoriteMedia(mediaId: String, mediaType: MediaPickerType) =
        gameOptionsViewModel.setFavoriteMedia(mediaId, mediaType)

    override fun onImportGameBackgroundMusic(uri: Uri) {
        // Background-music import is not supported on the secondary display.
        secondaryCallbacks.showToast(
            factory.context.getString(R.string.secondary_display_not_supported),
        )
    }

    /**
     * Returns an empty list at once without suspending, so callers get no tracks on this display.
     */
    override suspend fun onLoadGameBackgroundMusicLibrary(): List<BackgroundAudioFile> =
        emptyList()

    override fun onSelectGameBackgroundMusic(uri: String) {
        // Background-music selection is not supported on the secondary display.
        secondaryCallbacks.showToast(
            factory.context.getString(R.string.secondary_display_not_supported),
        )
    }

    /**
     * Clearing music shows the same toast as import and selection, so no music call changes
     * anything here.
     */
    override fun onClearGameBackgroundMusic() {
        secondaryCallbacks.showToast(
            factory.context.getString(R.string.secondary_display_not_supported),
        )
    }

    override fun onLoadCollectionsForGame() = gameOptionsViewModel.loadCollectionsForGame()

    override fun onToggleGameCollectionMembership(collectionId: String, isMember: Boolean) {
        // With no game options state open, the toggle returns without touching any collection.
        gameOptionsViewModel.gameOptionsState.value ?: return
        // isMember is the wanted membership, so one toggle becomes a one-element set on one side
        // and an empty set on the other: collectionId "c1" with isMember true gives addedTo {c1},
        // removedFrom {}.
        if (isMember) {
            gameOptionsViewModel.updateGameCollections(
                addedTo = setOf(collectionId),
                removedFrom = emptySet(),
            )
        } else {
            gameOptionsViewModel.updateGameCollections(
                addedTo = emptySet(),
                removedFrom = setOf(collectionId),
            )
        }
    }

    /**
     * The batch form forwards both sets as given, without the open-options check done by the
     * single toggle.
     */
    override fun onUpdateGameCollectionMemberships(
        addedTo: Set<String>,
        removedFrom: Set<String>,
    ) = gameOptionsViewModel.updateGameCollections(addedTo, removedFrom)

    override fun onActiveGameIndexChanged(index: Int) =
        homeViewModel.setActiveGameIndex(index)

    /**
     * The slide duration always comes from SlideSwitchTuning.ACTIVE, so every navigation made here
     * animates for that same length.
     */
    override fun onGameNavigation(navigation: GameNavigation) =
        factory.dualScreenManager.setGameNavigation(
            navigation,
            SlideSwitchTuning.ACTIVE.durationMs,
        )

    override fun onLoadMoreGames() {
        // Paging needs the active platform; when none is selected the request is dropped.
        activePlatformId()?.let { homeViewModel.loadMoreGames(it) }
    }

    /**
     * Unlike onLoadMoreGames, the platform id is passed in by the caller rather than read from the
     * active platform.
     */
    override fun onLoadAllGames(platformId: String) = homeViewModel.loadAllGames(platformId)

    /**
     * Does nothing on this display.
     */
    override fun onOpenRetroAchievementsSettings() = Unit
}
