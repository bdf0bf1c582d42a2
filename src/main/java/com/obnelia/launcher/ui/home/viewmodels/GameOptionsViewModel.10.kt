package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioError
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.scraping.errors.FileAccessError
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.ScrapeException
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class GameOptionsViewModel @Inject constructor(
    private val romRepository: RomRepository,
    private val userCollectionRepository: UserCollectionRepository,
    private val appEventBus: AppEventBus
) : ViewModel() {

    private val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)

    fun toggleFavorite(romId: String, platformId: String) {
        viewModelScope.launch {
            val newFavoriteState = romRepository.toggleFavorite(romId, platformId)
            _gameOptionsState.update { state ->
                if (state?.isForGame(romId, platformId) != true) return@update state
                state.copy(game = state.game.copy(isFavorite = newFavoriteState))
            }
            // The event is sent even when no matching state was updated, so other listeners still
            // learn of the change.
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = romId,
                    platformId = platformId,
                    updateType = GameUpdateType.FAVORITE_CHANGED,
                    isFavorite = newFavoriteState
                )
            )
        }
    }

    private fun resolveScrapeErrorMessage(error: Throwable, fallbackResId: Int): String {
        // Any error that is not a ScrapeException, or that carries no error, gets the caller's
        // fallback message.
        val scrapeError = (error as? ScrapeException)?.error ?: return string(fallbackResId)
        return when (scrapeError) {
            MediaSaveError.PlatformNotFound ->
                string(R.string.game_options_error_platform_not_found)
            MediaSaveError.RomNotFound ->
                string(R.string.game_options_error_game_not_found)
            MediaSaveError.MediaFolderUnavailable ->
                string(R.string.game_options_error_media_folder_unavailable)
            MediaSaveError.NoWritePermission ->
                string(R.string.game_options_error_no_write_permission)
            is MediaSaveError.UnsupportedMediaType ->
                if (scrapeError.mediaType.isNullOrBlank()) {
                    string(R.string.game_options_error_unsupported_media_type_generic)
                } else {
                    string(R.string.game_options_error_unsupported_media_type, scrapeError.mediaType)
                }
            is MediaSaveError.DownloadFailed ->
                scrapeError.statusCode?.let {
                    string(R.string.game_options_error_download_failed_http, it)
                } ?: string(R.string.game_options_error_download_failed)
            is MediaSaveError.ImageTooLarge ->
                string(
                    R.string.game_options_error_image_too_large,
                    scrapeError.actualBytes,
                    scrapeError.maxBytes
                )
            MediaSaveError.OperationFailed ->
                string(R.string.game_options_error_operation_failed)
            FileAccessError.InvalidSourceUri ->
                string(R.string.game_options_error_invalid_source_uri)
            FileAccessError.PermissionDenied ->
                string(R.string.game_options_error_permission_denied)
            FileAccessError.FileCreateFailed ->
                string(R.string.game_options_error_file_create_failed)
            FileAccessError.FileCopyFailed ->
                string(R.string.game_options_error_file_copy_failed)
            FileAccessError.OutputStreamFailed ->
                string(R.string.game_options_error_output_stream_failed)
            else -> string(fallbackResId)
        }
    }

    private fun resolveBackgroundAudioErrorMessage(reason: BackgroundAudioError): String {
        // There is no else branch, so any new BackgroundAudioError case must be handled here or
        // this will not compile.
        return when (reason) {
            BackgroundAudioError.AssetsFolderMissing ->
                string(R.string.settings_audio_music_error_assets)
            BackgroundAudioError.FileTooLarge ->
                string(
                    R.string.settings_audio_music_error_too_large,
                    20
                )
            BackgroundAudioError.ReadFailed ->
                string(R.string.settings_audio_music_error_read)
            BackgroundAudioError.WriteFailed ->
                string(R.string.settings_audio_music_error_write)
        }
    }

    /**
     * Loads all available collections and the collections containing this game.
     * Sets isLoadingCollections to true while loading.
     */
    fun loadCollectionsForGame() {
        // With no state there is no game to load for; the ids are captured before launching so the
        // guard below can compare them.
        val currentState = _gameOptionsState.value ?: return
        val romId = currentState.game.id
        val platformId = currentState.game.platformId

        viewModelScope.launch {
            // Mark collections as loading
            _gameOptionsState.update { state ->
                state?.copy(isLoadingCollections = true)
            }

            try {
                val allCollections = userCollectionRepository.getAllCollectionsSync()
                val gameCollections = userCollectionRepository.getCollectionsForGame(
                    romId,
                    platformId
                )
                val gameCollectionIds = gameCollections.map { it.id }.toSet()

                // Keep membership changes the user has already made; otherwise take the loaded ids.
                _gameOptionsState.update { state ->
                    if (state?.game?.id != romId || state.game.platformId != platformId) {
                        return@update state
                    }
                    state.copy(
                        collections = allCollections,
                        gameCollectionIds = if (state.hasPendingCollectionMembershipChanges) {
                            state.gameCollectionIds
                        } else {
                            gameCollectionIds
                        },
                        initialGameCollectionIds = if (state.hasPendingCollectionMembershipChanges) {
                            state.initialGameCollectionIds
                        } else {
                            gameCollectionIds
                        },
                        isLoadingCollections = false
                    )
                }
            } catch (e: Exception) {
                // Cancelling viewModelScope must still end this coroutine, so cancellation is
                // rethrown instead of being treated as a load failure.
                if (e is CancellationException) throw e

                // Stop loading
                _gameOptionsState.update { state ->
                    state?.copy(isLoadingCollections = false)
                }
            }
        }
    }

    /**
     * Update the game's collections locally (without saving to the DB).
     * Ignored while a save is in progress.
     */
    fun updateGameCollections(addedTo: Set<String>, removedFrom: Set<String>) {
        // With empty deltas nothing can change, so no state update is run.
        if (addedTo.isEmpty() && removedFrom.isEmpty()) return

        _gameOptionsState.update { state ->
            if (state == null || state.isSaving) return@update state
            // Apply add/remove deltas to the current in-memory set
            val updatedIds = state.gameCollectionIds + addedTo - removedFrom
            // An unchanged set keeps the same state, so an existing saveError is cleared only by a
            // real change.
            if (updatedIds != state.gameCollectionIds) {
                state.copy(saveError = null, gameCollectionIds = updatedIds)
            } else {
                state
            }
        }
    }

    /**
     * Remove the game from a collection locally (without saving to the DB).
     */
    fun removeGameFromCollection(collectionId: String) {
        updateGameCollections(emptySet(), setOf(collectionId))
    }
}
