package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.audio.BackgroundAudioStore
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GameOptionsViewModel(
    private val romRepository: RomRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val backgroundAudioStore: BackgroundAudioStore,
    private val appEventBus: AppEventBus
) : ViewModel() {

    /**
     * Null until a game is loaded; every action returns early while it is null.
     */
    private val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)

    suspend fun loadBackgroundMusicLibrary(): List<BackgroundAudioFile> = withContext(Dispatchers.IO) {
        backgroundAudioStore.listBackgroundAudioFiles()
    }

    fun importBackgroundMusic(uri: Uri) {
        // The game is captured before launching, so the saved file is attached to the game open
        // when the import started.
        val currentState = _gameOptionsState.value ?: return
        val gameId = currentState.game.id
        val platformId = currentState.game.platformId

        viewModelScope.launch {
            // Every state update checks isForGame because the user may switch games while IO runs;
            // a late result then leaves the newer game's state untouched.
            _gameOptionsState.update { state ->
                state?.takeIf { it.isForGame(gameId, platformId) }?.copy(
                    isUpdatingBackgroundMusic = true,
                    error = null
                ) ?: state
            }

            // On success the updating flag stays true until the repository write below finishes.
            when (val result = withContext(Dispatchers.IO) { backgroundAudioStore.saveBackgroundAudio(uri) }) {
                is BackgroundAudioSaveResult.Success -> {
                    updateGameBackgroundMusicInternal(gameId, platformId, result.uri)
                }
                is BackgroundAudioSaveResult.Error -> {
                    val errorMessage = resolveBackgroundAudioErrorMessage(result.reason)
                    _gameOptionsState.update { state ->
                        state?.takeIf { it.isForGame(gameId, platformId) }?.copy(
                            isUpdatingBackgroundMusic = false,
                            error = errorMessage
                        ) ?: state
                    }
                }
            }
        }
    }

    fun selectBackgroundMusic(uri: String) {
        val currentState = _gameOptionsState.value ?: return
        // Re-selecting the current track does nothing: no write, no event.
        if (currentState.game.backgroundMusicUri == uri) return

        viewModelScope.launch {
            val gameId = currentState.game.id
            val platformId = currentState.game.platformId
            updateGameBackgroundMusicInternal(gameId, platformId, uri)
        }
    }

    fun clearBackgroundMusic() {
        val currentState = _gameOptionsState.value ?: return
        // Already cleared, so there is nothing to write.
        if (currentState.game.backgroundMusicUri == null) return

        viewModelScope.launch {
            val gameId = currentState.game.id
            val platformId = currentState.game.platformId
            updateGameBackgroundMusicInternal(gameId, platformId, null)
        }
    }

    private suspend fun updateGameBackgroundMusicInternal(
        romId: String,
        platformId: String,
        backgroundMusicUri: String?
    ) {
        _gameOptionsState.update { state ->
            state?.takeIf { it.isForGame(romId, platformId) }?.copy(
                isUpdatingBackgroundMusic = true,
                error = null
            ) ?: state
        }

        try {
            withContext(Dispatchers.IO) {
                romRepository.updateGameBackgroundMusic(
                    romId = romId,
                    platformId = platformId,
                    backgroundMusicUri = backgroundMusicUri
                )
            }

            // Picking a track also switches background music on globally; clearing leaves that
            // setting as it was.
            if (!backgroundMusicUri.isNullOrBlank()) {
                appSettingsRepository.setBackgroundMusicEnabled(true)
            }

            _gameOptionsState.update { state ->
                state?.takeIf { it.isForGame(romId, platformId) }?.let {
                    it.copy(
                        game = it.game.copy(backgroundMusicUri = backgroundMusicUri),
                        isUpdatingBackgroundMusic = false
                    )
                } ?: state
            }
            // Sent only after the repository write succeeds, so listeners never hear of a change
            // that failed.
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = romId,
                    platformId = platformId,
                    updateType = GameUpdateType.BACKGROUND_MUSIC_CHANGED
                )
            )
        } catch (e: CancellationException) {
            // Rethrown so a cancelled viewModelScope stops the coroutine instead of showing a
            // write or clear error.
            throw e
        } catch (e: Exception) {
            // The message depends on whether the failed write was a clear (null) or a set.
            val errorMessage = if (backgroundMusicUri == null) {
                string(R.string.settings_audio_music_error_clear)
            } else {
                string(R.string.settings_audio_music_error_write)
            }
            _gameOptionsState.update { state ->
                state?.takeIf { it.isForGame(romId, platformId) }?.copy(
                    isUpdatingBackgroundMusic = false,
                    error = errorMessage
                ) ?: state
            }
        }
    }

}
