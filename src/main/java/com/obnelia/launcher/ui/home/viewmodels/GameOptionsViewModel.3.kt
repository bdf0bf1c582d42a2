package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.domain.usecase.GetRomDetailsUseCase
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.MediaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Builds the options state for one game from its details, media, collections and dual-screen
 * status.
 */
class GameOptionsViewModel(
    private val getRomDetailsUseCase: GetRomDetailsUseCase,
    private val gameMediaDao: GameMediaDao,
    private val userCollectionRepository: UserCollectionRepository,
    private val dualScreenManager: DualScreenManager
) : ViewModel() {

    /**
     * Holds the default state until a load succeeds, then each successful load replaces it as a
     * whole.
     */
    private val _gameOptionsState = MutableStateFlow(GameOptionsUiState())

    /**
     * Loads a ROM's details, emulators, media, collections and overlay slot,
     * then publishes the combined options state. Failures other than
     * cancellation are ignored.
     */
    fun openGameOptions(
        romId: String,
        platformId: String,
        sourcePlatformId: String?,
        sourceCollectionId: String?
    ) {
        // Runs in viewModelScope, so clearing the ViewModel cancels it. Earlier calls are not
        // cancelled, so with overlapping calls the last to finish sets the state.
        viewModelScope.launch {
            // fold handles only a failed details lookup. Exceptions thrown inside onSuccess, such
            // as DAO or repository errors, are not caught here.
            getRomDetailsUseCase(romId, platformId).fold(
                onSuccess = { details ->
                    val availablePlayers = loadAvailableEmulators(platformId, details.customPlayerUniqueId)
                    val effectiveWindowsPlayer = resolveEffectiveWindowsPlayer(details, availablePlayers)
                    
                    val screenshotsEntities = gameMediaDao.getScreenshots(romId, platformId)
                    val activeScreenshots = screenshotsEntities.map { 
                        // Every screenshot is kept, inactive ones included, with isActive carried
                        // over.
                        MediaItem(it.id, it.uri, it.isActive, it.source) 
                    }
                    val fanartEntities = gameMediaDao.getMediaByType(romId, platformId, MediaType.FANART)
                    val activeFanart = fanartEntities.map { 
                        // Keeps every fanart entry, not only the active ones.
                        MediaItem(it.id, it.uri, it.isActive, it.source) 
                    }
                    val logoEntities = gameMediaDao.getMediaByType(romId, platformId, MediaType.LOGO)
                    val activeLogos = logoEntities.map { 
                        // Keeps every logo entry, not only the active ones.
                        MediaItem(it.id, it.uri, it.isActive, it.source) 
                    }
                    val videoEntities = gameMediaDao.getMediaByType(romId, platformId, MediaType.VIDEO)
                    val activeVideos = videoEntities.map { 
                        // Keeps every video entry, not only the active ones.
                        MediaItem(it.id, it.uri, it.isActive, it.source) 
                    }
                    
                    // Load all collections and the ids of those containing this game
                    val allCollections = userCollectionRepository.getAllCollectionsSync()
                    val gameCollectionIds = userCollectionRepository.getCollectionsForGame(romId, platformId)
                        .map { it.id }
                        .toSet()
                    
                    // Check if dual-screen display is available
                    val dualScreenConnected = dualScreenManager.isSecondScreenConnected().value
                    val hasDualScreenDisplay = dualScreenConnected && dualScreenManager.isDualScreenEnabled().value

                    _gameOptionsState.value = GameOptionsUiState(
                        romDetails = details,
                        availablePlayers = availablePlayers,
                        effectiveWindowsPlayerUniqueId = effectiveWindowsPlayer,
                        screenshots = activeScreenshots,
                        fanarts = activeFanart,
                        logos = activeLogos,
                        videos = activeVideos,
                        allCollections = allCollections,
                        gameCollectionIds = gameCollectionIds,
                        selectedCollectionIds = gameCollectionIds,
                        sourcePlatformId = sourcePlatformId,
                        sourceCollectionId = sourceCollectionId,
                        displayPreference = details.displayPreference,
                        hasDualScreenDisplay = hasDualScreenDisplay,
                        gameOverlaySlot = computeOverlaySlot(romId, platformId)
                    )
                },
                onFailure = { error ->
                    if (error is CancellationException) {
                        // Rethrowing lets cancellation keep unwinding the coroutine instead of
                        // being swallowed like other failures.
                        throw error
                    }
                }
            )
        }
    }

}
