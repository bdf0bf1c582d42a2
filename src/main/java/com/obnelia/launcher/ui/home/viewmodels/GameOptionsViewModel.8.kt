package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.R
import com.obnelia.launcher.domain.usecase.GetRomDetailsUseCase
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GameOptionsViewModel(
    private val getRomDetailsUseCase: GetRomDetailsUseCase
) : ViewModel() {
    /**
     * Null until a game is loaded. Every update is then a no-op and keeps it null.
     */
    private val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)

    /** Activa/desactiva modo edición y sincroniza inputs. */
    fun setGameOptionsEditing(isEditing: Boolean) {
        _gameOptionsState.update { state ->
            state ?: return@update null
            // Leaving edit mode resets every input to the stored values and discards unsaved
            // edits. Entering edit mode keeps the current inputs.
            state.copy(
                isEditing = isEditing,
                saveError = null,
                nameInput = if (isEditing) state.nameInput else state.game.effectiveTitle,
                genreInput = if (isEditing) state.genreInput else state.game.scrapedGenre.orEmpty(),
                releaseDateInput = if (isEditing) state.releaseDateInput else state.game.scrapedReleaseDate.orEmpty(),
                publisherInput = if (isEditing) state.publisherInput else state.game.scrapedPublisher.orEmpty(),
                developerInput = if (isEditing) state.developerInput else state.game.scrapedDeveloper.orEmpty(),
                descriptionInput = if (isEditing) state.descriptionInput else state.game.scrapedDescription.orEmpty()
            )
        }
    }

    /** Ejecuta scraping de metadata. */
    fun scrapeMetadata() {
        val state = _gameOptionsState.value ?: return
        // Ignore repeat taps while a scrape is already running.
        if (state.isScrapingMetadata) return

        viewModelScope.launch {
            _gameOptionsState.update { it?.copy(isScrapingMetadata = true, error = null) }
            try {
                withContext(Dispatchers.IO) {
                    // Uses the snapshot taken before the flag was set, not the live state.
                    performScrape(state)
                }
            } catch (e: Exception) {
                // Rethrow cancellation so the coroutine stops normally instead of reporting it as
                // a scrape failure.
                if (e is CancellationException) throw e
                _gameOptionsState.update { 
                    it?.copy(error = string(R.string.game_options_error_scrape_failed)) 
                }
            } finally {
                // Clear the flag on success, failure or cancellation, so scraping can be started
                // again.
                _gameOptionsState.update { it?.copy(isScrapingMetadata = false) }
            }
        }
    }

    private suspend fun reloadGameDetails() {
        val state = _gameOptionsState.value ?: return
        getRomDetailsUseCase(state.game.id, state.game.platformId).onSuccess { freshDetail ->
            _gameOptionsState.update { current ->
                current ?: return@update null
                // While editing, only the game is replaced, so the user's unsaved inputs are kept.
                if (current.isEditing) {
                    current.copy(game = freshDetail)
                } else {
                    current.copy(
                        game = freshDetail,
                        nameInput = freshDetail.effectiveTitle,
                        genreInput = freshDetail.scrapedGenre.orEmpty(),
                        releaseDateInput = freshDetail.scrapedReleaseDate.orEmpty(),
                        publisherInput = freshDetail.scrapedPublisher.orEmpty(),
                        developerInput = freshDetail.scrapedDeveloper.orEmpty(),
                        descriptionInput = freshDetail.scrapedDescription.orEmpty()
                    )
                }
            }
        }
    }

    fun handleGalleryMediaSelected(
        sourceUris: List<Uri>,
        mediaType: MediaPickerType
    ) = mediaController.handleGalleryMediaSelected(sourceUris, mediaType)
}
