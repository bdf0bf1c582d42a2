package com.obnelia.launcher.ui.home.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.repositories.GameMediaRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.domain.usecase.UpdateRomDisplayNameUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class GameOptionsViewModel
    @Inject
    constructor(
        application: Application,
        private val romRepository: RomRepository,
        private val updateRomDisplayNameUseCase: UpdateRomDisplayNameUseCase,
        private val gameMediaRepository: GameMediaRepository,
        private val appEventBus: AppEventBus,
    ) : ViewModel() {
        // The application context is kept instead of an Activity context, so the ViewModel does
        // not hold on to a screen.
        private val context: Context = application.applicationContext

        // This stays null until a game is loaded, and the save and hide actions do nothing while
        // it is null.
        private val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)

        /**
         * Saves the current game metadata (Name, Genre, Developer, etc).
         * Uses updateRomDisplayNameUseCase for name specific logic and gameMediaRepository for metadata.
         */
        fun saveGameMetadata() {
            // The state is read once here, so edits made while the save runs are not written by
            // this call, and the result is applied to whatever state exists when it finishes.
            val currentState = _gameOptionsState.value ?: return

            viewModelScope.launch {
                // Any earlier error is cleared when saving starts, so a failure shown later always
                // belongs to this attempt.
                _gameOptionsState.update {
                    it?.copy(
                        isSaving = true,
                        errorMessage = null,
                    )
                }

                try {
                    val nameResult =
                        updateRomDisplayNameUseCase(
                            currentState.game.id,
                            currentState.game.platformId,
                            currentState.nameInput,
                        )
                    // A failed name update stops the save before any other metadata is written,
                    // and the inputs stay as typed so the user can retry.
                    if (nameResult.isFailure) {
                        val error = nameResult.exceptionOrNull()
                        // A failed Result can carry a cancellation; it is rethrown so the
                        // coroutine stops instead of showing it as an error.
                        if (error is CancellationException) throw error
                        _gameOptionsState.update {
                            it?.copy(
                                isSaving = false,
                                errorMessage =
                                    resolveScrapeErrorMessage(
                                        error ?: Exception("Unknown error"),
                                        R.string.game_options_error_update_name_failed,
                                    ),
                            )
                        }
                        return@launch
                    }

                    // Use GameMediaRepository to save extended metadata
                    gameMediaRepository.updateUserMetadata(
                        gameId = currentState.game.id,
                        platformId = currentState.game.platformId,
                        genre = currentState.genreInput.trim().takeIf { it.isNotEmpty() },
                        releaseDate = currentState.releaseDateInput.trim().takeIf { it.isNotEmpty() },
                        publisher = currentState.publisherInput.trim().takeIf { it.isNotEmpty() },
                        developer = currentState.developerInput.trim().takeIf { it.isNotEmpty() },
                        description = currentState.descriptionInput.trim().takeIf { it.isNotEmpty() },
                    )

                    // Emit event
                    val updatedName =
                        currentState.nameInput
                            .trim()
                            .takeIf { it.isNotEmpty() } ?: currentState.game.defaultTitle
                    // The event is sent after both writes succeed and is always tagged
                    // NAME_CHANGED, even when only genre, dates or other fields changed.
                    appEventBus.tryEmitData(
                        DataEvent.GameUpdated(
                            romId = currentState.game.id,
                            platformId = currentState.game.platformId,
                            updateType = GameUpdateType.NAME_CHANGED,
                        ),
                    )

                    // Update local state to reflect saved changes
                    _gameOptionsState.update {
                        // A blank field becomes null in the game but an empty string in its input.
                        // A blank name sets displayName to null and refills the name input with
                        // defaultTitle: "  " becomes null and defaultTitle, while " Foo " becomes
                        // "Foo" in both.
                        it?.copy(
                            isSaving = false,
                            isEditingName = false,
                            game =
                                it.game.copy(
                                    displayName =
                                        currentState.nameInput
                                            .trim()
                                            .takeIf { n -> n.isNotEmpty() },
                                    genre =
                                        currentState.genreInput
                                            .trim()
                                            .takeIf { g -> g.isNotEmpty() },
                                    releaseDate =
                                        currentState.releaseDateInput
                                            .trim()
                                            .takeIf { d -> d.isNotEmpty() },
                                    publisher =
                                        currentState.publisherInput
                                            .trim()
                                            .takeIf { p -> p.isNotEmpty() },
                                    developer =
                                        currentState.developerInput
                                            .trim()
                                            .takeIf { dev -> dev.isNotEmpty() },
                                    description =
                                        currentState.descriptionInput
                                            .trim()
                                            .takeIf { desc -> desc.isNotEmpty() },
                                    scrapedName = updatedName,
                                ),
                            nameInput = updatedName,
                            genreInput = currentState.genreInput.trim(),
                            releaseDateInput =
                                currentState.releaseDateInput.trim(),
                            publisherInput = currentState.publisherInput.trim(),
                            developerInput = currentState.developerInput.trim(),
                            descriptionInput =
                                currentState.descriptionInput.trim(),
                        )
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // This catch comes before the general Exception catch because a cancellation
                    // is also an Exception and would otherwise be shown as a save error.
                    throw e
                } catch (e: Exception) {
                    _gameOptionsState.update {
                        it?.copy(
                            isSaving = false,
                            errorMessage =
                                resolveScrapeErrorMessage(e, R.string.game_options_error_update_name_failed),
                        )
                    }
                }
            }
        }

        /**
         * Saves the current game name via saveGameMetadata.
         */
        fun saveGameDisplayName() {
            // Saving the name writes every metadata field in the current inputs, not just the
            // name.
            saveGameMetadata()
        }

        /**
         * Deletes the current cover art.
         */
        fun deleteCoverArt() {
            getMediaController().deleteCoverArt()
        }

        /**
         * Hides the current game.
         */
        fun hideGame() {
            val currentState = _gameOptionsState.value ?: return
            // A game already hidden in this session is not hidden again, so no repeated write or
            // event is sent.
            if (currentState.wasHiddenInSession) return

            // The ids are kept before launching, so the result can be matched against the game
            // shown when the write finishes.
            val romId = currentState.game.id
            val platformId = currentState.game.platformId

            viewModelScope.launch {
                try {
                    romRepository.setGameHidden(romId, platformId, true)

                    // Emit event
                    appEventBus.tryEmitData(
                        DataEvent.GameUpdated(
                            romId = romId,
                            platformId = platformId,
                            updateType = GameUpdateType.HIDDEN,
                        ),
                    )

                    _gameOptionsState.update {
                        // The shown game may have changed during the write; only a state for the
                        // same rom and platform is marked as hidden.
                        if (it != null && isForGame(it, romId, platformId)) {
                            it.copy(wasHiddenInSession = true)
                        } else {
                            it
                        }
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    _gameOptionsState.update {
                        // An error for a game that is no longer shown is dropped rather than shown
                        // against another game.
                        if (it != null && isForGame(it, romId, platformId)) {
                            it.copy(errorMessage = resolveScrapeErrorMessage(e, R.string.game_options_error_operation_failed))
                        } else {
                            it
                        }
                    }
                }
            }
        }

        /**
         * Sets the active cover.
         */
        fun setActiveCover(media: GameMedia) {
            getMediaController().setActiveCover(media)
        }

        fun toggleMediaEditMode() {
            getMediaController().toggleMediaEditMode()
        }

        fun toggleEditMediaSelection(mediaId: String) {
            getMediaController().toggleEditMediaSelection(mediaId)
        }

        fun selectAllMediaInSection(mediaType: MediaPickerType) {
            getMediaController().selectAllMediaInSection(mediaType)
        }

        fun clearEditMediaSelection() {
            getMediaController().clearEditMediaSelection()
        }

        fun deleteSelectedMedia() {
            getMediaController().deleteSelectedMedia()
        }

        fun requestDeleteMedia(
            mediaId: String,
            mediaType: MediaPickerType,
        ) {
            getMediaController().requestDeleteMedia(mediaId, mediaType)
        }

        fun cancelDeleteMedia() {
            getMediaController().cancelDeleteMedia()
        }

        fun confirmDeleteMedia() {
            getMediaController().confirmDeleteMedia()
        }

        fun setFavoriteMedia(
            mediaId: String,
            mediaType: MediaPickerType,
        ) {
            getMediaController().setFavoriteMedia(mediaId, mediaType)
        }

        // With no arguments the resource text is returned as stored, with no format handling
        // applied.
        private fun string(
            resId: Int,
            vararg args: Any,
        ): String = if (args.isNotEmpty()) context.getString(resId, *args) else context.getString(resId)

        // A game is identified by its rom id together with its platform id; the same rom id on
        // another platform does not match.
        private fun isForGame(
            state: GameOptionsUiState,
            romId: String,
            platformId: String,
        ): Boolean = state.game.id == romId && state.game.platformId == platformId

    }
