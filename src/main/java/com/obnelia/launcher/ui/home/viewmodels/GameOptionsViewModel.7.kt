package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.R
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.MetadataField
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class GameOptionsViewModel(
    private val userCollectionRepository: UserCollectionRepository,
    private val appEventBus: AppEventBus,
    private val gameMediaScrapeControllerLazy: Lazy<GameMediaScrapeController>
) : ViewModel() {

    /**
     * Null means no game's options are open, and every update below does nothing then.
     */
    private val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)
    /**
     * Makes concurrent dismiss calls run one at a time.
     */
    private val dismissGameOptionsMutex = Mutex()

    fun updateGameOptionsName(input: String) {
        _gameOptionsState.update { current ->
            current?.copy(
                nameInput = input,
                errorMessage = null
            )
        }
    }

    fun resetGameOptionsName() {
        _gameOptionsState.update { current ->
            current?.copy(
                nameInput = current.game.defaultTitle,
                errorMessage = null
            )
        }
    }

    fun updateMetadataInput(field: MetadataField, value: String) {
        // Only the field named by field changes. Like every edit, this clears errorMessage.
        _gameOptionsState.update { current ->
            current?.copy(
                genreInput = if (field is MetadataField.Genre) value else current.genreInput,
                releaseDateInput = if (field is MetadataField.ReleaseDate) value else current.releaseDateInput,
                publisherInput = if (field is MetadataField.Publisher) value else current.publisherInput,
                developerInput = if (field is MetadataField.Developer) value else current.developerInput,
                descriptionInput = if (field is MetadataField.Description) value else current.descriptionInput,
                errorMessage = null
            )
        }
    }

    fun resetAllMetadataInputs() {
        // Missing scraped values reset to empty strings. The name resets to effectiveTitle, not
        // defaultTitle.
        _gameOptionsState.update { current ->
            current?.copy(
                nameInput = current.game.effectiveTitle,
                genreInput = current.game.scrapedGenre ?: "",
                releaseDateInput = current.game.scrapedReleaseDate ?: "",
                publisherInput = current.game.scrapedPublisher ?: "",
                developerInput = current.game.scrapedDeveloper ?: "",
                descriptionInput = current.game.scrapedDescription ?: "",
                errorMessage = null
            )
        }
    }

    fun dismissGameOptions() {
        val initial = _gameOptionsState.value ?: return
        // This check skips launching a coroutine while a save is already running.
        if (initial.isSaving) return

        viewModelScope.launch {
            // The value is read again under the lock because another dismiss may have finished or
            // started saving while this one waited.
            dismissGameOptionsMutex.withLock {
                val state = _gameOptionsState.value ?: return@withLock
                if (state.isSaving) return@withLock
                _gameOptionsState.update { current ->
                    if (current?.isForGame(state.game.id, state.game.platformId) == true) {
                        current.copy(
                            isSaving = true,
                            errorMessage = null
                        )
                    } else {
                        current
                    }
                }
                // If the commit fails, the sheet stays open with isSaving cleared, so the user
                // sees the error and can dismiss again.
                if (!commitPendingCollectionMembershipChanges(state.game.id, state.game.platformId)) {
                    _gameOptionsState.update { current ->
                        if (current?.isForGame(state.game.id, state.game.platformId) == true) {
                            current.copy(isSaving = false)
                        } else {
                            current
                        }
                    }
                    return@withLock
                }
                mediaController.onDismissGameOptions()
                // Only dismiss the scrape controller if it was ever created.
                if (gameMediaScrapeControllerLazy.isInitialized()) {
                    gameMediaScrapeController.dismiss()
                }
                _gameOptionsState.value = null
            }
        }
    }

    private suspend fun commitPendingCollectionMembershipChanges(romId: String, platformId: String): Boolean {
        val state = _gameOptionsState.value ?: return true
        // Options for another game have no pending changes for this one, so they never block
        // dismissal.
        if (!state.isForGame(romId, platformId)) return true

        val desiredCollectionIds = state.gameCollectionIds
        val initialCollectionIds = state.initialGameCollectionIds
        // Set differences give the delta: desired {a, b} against initial {b, c} adds {a} and
        // removes {c}.
        val collectionIdsToAdd = desiredCollectionIds - initialCollectionIds
        val collectionIdsToRemove = initialCollectionIds - desiredCollectionIds
        // With no changes there is no repository call and no event, and dismissal goes ahead.
        if (collectionIdsToAdd.isEmpty() && collectionIdsToRemove.isEmpty()) return true

        return try {
            withContext(Dispatchers.IO) {
                userCollectionRepository.applyGameCollectionMembershipDelta(
                    romId = romId,
                    platformId = platformId,
                    addedCollectionIds = collectionIdsToAdd,
                    removedCollectionIds = collectionIdsToRemove
                )
            }
            // Events are sent only after the repository call returns: removals first, then
            // additions, then one GameUpdated for the game.
            collectionIdsToRemove.forEach { collectionId ->
                appEventBus.tryEmitData(
                    DataEvent.CollectionGamesChanged(
                        collectionId = collectionId,
                        gameId = romId,
                        platformId = platformId,
                        added = false
                    )
                )
            }
            collectionIdsToAdd.forEach { collectionId ->
                appEventBus.tryEmitData(
                    DataEvent.CollectionGamesChanged(
                        collectionId = collectionId,
                        gameId = romId,
                        platformId = platformId,
                        added = true
                    )
                )
            }
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    gameId = romId,
                    platformId = platformId,
                    updateType = GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
                )
            )
            true
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The error is attached only if the options still belong to this game, and false keeps
            // the sheet open.
            _gameOptionsState.update {
                if (it?.isForGame(romId, platformId) == true) {
                    it.copy(
                        errorMessage = resolveScrapeErrorMessage(
                            error,
                            R.string.game_options_error_operation_failed
                        )
                    )
                } else {
                    it
                }
            }
            false
        }
    }

}
