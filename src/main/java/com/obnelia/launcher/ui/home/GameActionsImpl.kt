/*
 * Routes game events to activity callbacks, GameOptionsViewModel, HomeViewModel, the dual-screen
 * manager and settings, and keeps no state. Launching and gallery picking go to ActivityCallbacks.
 * Options editing, media scraping, media deletion, music and collection membership go to
 * GameOptionsViewModel, and paging and the active index go to HomeViewModel. activePlatformId is a
 * lambda evaluated on every use, so long-press and load-more see the platform active at that
 * moment. A few methods guard against null input or a missing options state before forwarding.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.managers.GameNavigation
import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.MetadataField
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

class GameActionsImpl(
    private val activityCallbacks: ActivityCallbacks,
    private val gameOptionsViewModel: GameOptionsViewModel,
    private val activePlatformId: () -> String?,
    private val homeViewModel: HomeViewModel,
    private val factory: HomeActionsFactory,
    private val settingsViewModel: SettingsViewModel,
    private val onOpenSettings: () -> Unit
) : GameActions {

    /**
     * There are three launch entry points, a direct launch, a resolve step that takes optional
     * tile bounds, and an execute step with an explicit display id, and all three go to
     * ActivityCallbacks.
     */
    override fun onLaunchClick(gameTile: GameTile) =
        activityCallbacks.launchGame(gameTile)

    override fun resolveBeforeLaunch(gameTile: GameTile, bounds: Rect?) =
        activityCallbacks.resolveBeforeLaunch(gameTile, bounds)

    override fun executeLaunch(gameTile: GameTile, displayId: Int) =
        activityCallbacks.executeLaunch(gameTile, displayId)

    /**
     * A game with no platformId opens nothing. Otherwise the options receive the game, its
     * platform, the currently active platform (which may be null) and the collection id selected
     * at this moment.
     */
    override fun onGameLongPress(game: GameTile, bounds: Rect?) {
        val platformId = game.platformId ?: return
        gameOptionsViewModel.openGameOptions(
            game.id,
            platformId,
            activePlatformId(),
            homeViewModel.selectedCollectionId.value
        )
    }

    override fun onGameOptionsNameChange(name: String) =
        gameOptionsViewModel.updateGameOptionsName(name)

    override fun onGameOptionsMetadataChange(field: MetadataField, value: String) =
        gameOptionsViewModel.updateMetadataInput(field, value)

    override fun onSaveGameOptions() =
        gameOptionsViewModel.saveGameMetadata()

    override fun onResetGameOptionsName() =
        gameOptionsViewModel.resetGameOptionsName()

    override fun onResetAllGameOptionsMetadata() =
        gameOptionsViewModel.resetAllMetadataInputs()

    override fun onDismissGameOptions() =
        gameOptionsViewModel.dismissGameOptions()

    /**
     * Entering and leaving edit mode call one setter with true or false.
     */
    override fun onEnterGameOptionsEdit() =
        gameOptionsViewModel.setGameOptionsEditing(true)

    override fun onExitGameOptionsEdit() =
        gameOptionsViewModel.setGameOptionsEditing(false)

    override fun onScrapeMediaType(mediaType: MediaPickerType) =
        gameOptionsViewModel.openGameMediaScrape(mediaType)

    override fun onDismissGameMediaScrape() =
        gameOptionsViewModel.dismissGameMediaScrape()

    override fun onApplyGameMediaScrape(url: String, mediaType: MediaPickerType) =
        gameOptionsViewModel.applyGameMediaScrape(url, mediaType)

    override fun onOpenGameMediaScrapeSearchEditor() =
        gameOptionsViewModel.openGameMediaScrapeSearchEditor()

    override fun onDismissGameMediaScrapeSearchEditor() =
        gameOptionsViewModel.dismissGameMediaScrapeSearchEditor()

    /**
     * The measured pixel size is reported per candidate url.
     */
    override fun onGameMediaScrapeCandidateMeasured(url: String, width: Int, height: Int) =
        gameOptionsViewModel.onGameMediaScrapeCandidateMeasured(url, width, height)

    override fun onSubmitGameMediaScrapeSearchQuery(query: String) =
        gameOptionsViewModel.submitGameMediaScrapeSearchQuery(query)

    override fun onSelectMediaFromGallery(mediaType: MediaPickerType) =
        activityCallbacks.launchMediaPicker(mediaType)

    override fun onDeleteGameCoverArt() =
        gameOptionsViewModel.deleteCoverArt()

    override fun onHideGame() =
        gameOptionsViewModel.hideGame()

    override fun onToggleFavorite(romId: String, platformId: String?) {
        // A game without a platform has no favourite entry to toggle.
        if (platformId != null) gameOptionsViewModel.toggleFavorite(romId, platformId)
    }

    override fun onSelectGameEmulator(emulator: EmulatorOption) =
        gameOptionsViewModel.selectEmulator(emulator)

    /**
     * A null preference is ignored, so no call is made for it.
     */
    override fun onSetGameDisplayPreference(preference: DisplayPreference?) {
        if (preference != null) gameOptionsViewModel.setDisplayPreference(preference)
    }

    override fun onSetActiveCover(media: GameMedia) =
        gameOptionsViewModel.setActiveCover(media)

    override fun onOpenGameOverlayPicker() =
        gameOptionsViewModel.openOverlayPicker()

    override fun onDismissGameOverlayPicker() =
        gameOptionsViewModel.dismissOverlayPicker()

    override fun onToggleMediaEditMode() =
        gameOptionsViewModel.toggleMediaEditMode()

    override fun onToggleEditMediaSelection(mediaId: String) =
        gameOptionsViewModel.toggleEditMediaSelection(mediaId)

    override fun onSelectAllMediaInSection(mediaType: MediaPickerType) =
        gameOptionsViewModel.selectAllMediaInSection(mediaType)

    override fun onClearMediaSelection() =
        gameOptionsViewModel.clearEditMediaSelection()

    /**
     * This deletes the current multi-selection in one call. The single-item path below instead
     * goes request, then confirm or cancel.
     */
    override fun onDeleteSelectedMedia() =
        gameOptionsViewModel.deleteSelectedMedia()

    override fun onRequestDeleteMedia(mediaId: String, mediaType: MediaPickerType) =
        gameOptionsViewModel.requestDeleteMedia(mediaId, mediaType)

    override fun onConfirmDeleteMedia() =
        gameOptionsViewModel.confirmDeleteMedia()

    override fun onCancelDeleteMedia() =
        gameOptionsViewModel.cancelDeleteMedia()

    override fun onScrapeMetadata() =
        gameOptionsViewModel.scrapeMetadata()

    override fun onSetFavoriteMedia(mediaId: String, mediaType: MediaPickerType) =
        gameOptionsViewModel.setFavoriteMedia(mediaId, mediaType)

    override fun onImportGameBackgroundMusic(uri: Uri) =
        gameOptionsViewModel.importBackgroundMusic(uri)

    /**
     * This is a suspend call and must run inside a coroutine.
     */
    override suspend fun onLoadGameBackgroundMusicLibrary(): List<BackgroundAudioFile> =
        gameOptionsViewModel.loadBackgroundMusicLibrary()

    override fun onSelectGameBackgroundMusic(uri: String) =
        gameOptionsViewModel.selectBackgroundMusic(uri)

    override fun onClearGameBackgroundMusic() =
        gameOptionsViewModel.clearBackgroundMusic()

    override fun onLoadCollectionsForGame() =
        gameOptionsViewModel.loadCollectionsForGame()

    /**
     * Nothing happens while no game options state is open. The flag picks which set receives the
     * id. For example, ("c1", true) becomes updateGameCollections({"c1"}, {}), and ("c1", false)
     * becomes updateGameCollections({}, {"c1"}).
     */
    override fun onToggleGameCollectionMembership(collectionId: String, isMember: Boolean) {
        if (gameOptionsViewModel.gameOptionsState.value == null) return
        if (isMember) {
            gameOptionsViewModel.updateGameCollections(
                setOf(collectionId),
                emptySet()
            )
        } else {
            gameOptionsViewModel.updateGameCollections(
                emptySet(),
                setOf(collectionId)
            )
        }
    }

    /**
     * The bulk variant forwards both sets directly, without the open-state check that the toggle
     * does.
     */
    override fun onUpdateGameCollectionMemberships(
        addedTo: Set<String>,
        removedFrom: Set<String>
    ) = gameOptionsViewModel.updateGameCollections(addedTo, removedFrom)

    override fun onActiveGameIndexChanged(index: Int) =
        homeViewModel.setActiveGameIndex(index)

    /**
     * The transition duration is taken from SlideSwitchTuning.ACTIVE.
     */
    override fun onGameNavigation(navigation: GameNavigation) =
        factory.dualScreenManager
            .setGameNavigation(navigation, SlideSwitchTuning.ACTIVE.durationMs)

    /**
     * With no active platform, no further games are requested.
     */
    override fun onLoadMoreGames() {
        activePlatformId()?.let { homeViewModel.loadMoreGames(it) }
    }

    /**
     * This uses the platform passed in rather than the active one.
     */
    override fun onLoadAllGames(platformId: String) =
        homeViewModel.loadAllGames(platformId)

    /**
     * The settings state is updated to the RetroAchievements section before settings opens, so it
     * opens already on that section.
     */
    override fun onOpenRetroAchievementsSettings() {
        settingsViewModel.updateSettingsState {
            it.copy(selectedSection = SettingsSection.RetroAchievements)
        }
        onOpenSettings()
    }
}
