package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.audio.BackgroundAudioStore
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.ui.home.SettingsUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class SettingsViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val platformRepository: PlatformRepository,
    private val backgroundAudioStore: BackgroundAudioStore,
) : ViewModel() {

    private val _settingsUiState = MutableStateFlow(SettingsUiState())

    private suspend fun refreshRomRootGameCounts() {
        withContext(Dispatchers.IO) {
            val folders = _settingsUiState.value.romRootFolders
            // With no root folders it returns early, and the earlier romRootGameCounts stay as
            // they were.
            if (folders.isEmpty()) {
                return@withContext
            }
            val counts = buildRomRootGameCounts(folders)
            _settingsUiState.update { current ->
                current.copy(romRootGameCounts = counts)
            }
        }
    }

    suspend fun refreshRomCountsInternal(platforms: List<PlatformWithDetails>) {
        // The flag is read before switching to IO, so the counts match the setting at call time
        // even if it changes during the build.
        val hideMultiDiscParts = _settingsUiState.value.hideMultiDiscParts
        val counts = withContext(Dispatchers.IO) {
            buildRomCounts(
                platforms = platforms,
                hideMultiDiscParts = hideMultiDiscParts,
            )
        }
        // update copies the current state, so other fields changed while counting are kept. Only
        // the four count fields are replaced.
        _settingsUiState.update { current ->
            current.copy(
                romCounts = counts.romCounts,
                discCounts = counts.discCounts,
                partCount = counts.partCount,
                totalCount = counts.totalCount,
            )
        }
    }

    fun setBackgroundMusicEnabled(enabled: Boolean) {
        appSettingsRepository.setBackgroundMusicEnabled(enabled)
    }

    fun setBackgroundMusicVolume(volume: Float) {
        appSettingsRepository.setBackgroundMusicVolume(volume)
    }

    fun setBackgroundMusicLooping(looping: Boolean) {
        appSettingsRepository.setBackgroundMusicLooping(looping)
    }

    fun setBackgroundMusicRestartPlatformOnFocus(enabled: Boolean) {
        appSettingsRepository.setBackgroundMusicRestartPlatformOnFocus(enabled)
    }

    fun setBackgroundMusicRestartGameOnFocus(enabled: Boolean) {
        appSettingsRepository.setBackgroundMusicRestartGameOnFocus(enabled)
    }

    fun setBackgroundMusicOverrideDelaySeconds(delaySeconds: Float) {
        appSettingsRepository.setBackgroundMusicOverrideDelaySeconds(delaySeconds)
    }

    fun setUiSoundVolume(volume: Float) {
        appSettingsRepository.setUiSoundVolume(volume)
    }

    suspend fun saveBackgroundMusic(uri: Uri): BackgroundAudioSaveResult {
        val result = backgroundAudioStore.saveBackgroundAudio(uri)
        // Only a successful save changes settings. On failure the current URI and enabled flag
        // stay as they were.
        if (result is BackgroundAudioSaveResult.Success) {
            appSettingsRepository.setBackgroundMusicUri(result.uri)
            appSettingsRepository.setBackgroundMusicEnabled(true)
        }
        return result
    }

    /**
     * Only stores the file. Unlike saveBackgroundMusic, it neither selects it nor enables music.
     */
    suspend fun importBackgroundMusic(uri: Uri): BackgroundAudioSaveResult {
        return backgroundAudioStore.saveBackgroundAudio(uri)
    }

    suspend fun loadBackgroundMusicLibrary(): List<BackgroundAudioFile> {
        return withContext(Dispatchers.IO) {
            backgroundAudioStore.listBackgroundAudioFiles()
        }
    }

    /**
     * Picking a library file always enables background music.
     */
    fun selectBackgroundMusic(uri: String) {
        appSettingsRepository.setBackgroundMusicUri(uri)
        appSettingsRepository.setBackgroundMusicEnabled(true)
    }

    suspend fun savePlatformBackgroundMusic(platformId: String, uri: Uri): BackgroundAudioSaveResult {
        val result = backgroundAudioStore.saveBackgroundAudio(uri)
        // On failure the platform entry and the enabled flag are left unchanged.
        if (result !is BackgroundAudioSaveResult.Success) {
            return result
        }
        platformRepository.updatePlatformBackgroundMusic(platformId, result.uri)
        appSettingsRepository.setBackgroundMusicEnabled(true)
        return result
    }

    /**
     * uri may be null and is passed through as is. Music is enabled in either case.
     */
    suspend fun selectPlatformBackgroundMusic(platformId: String, uri: String?) {
        withContext(Dispatchers.IO) {
            platformRepository.updatePlatformBackgroundMusic(platformId, uri)
        }
        appSettingsRepository.setBackgroundMusicEnabled(true)
    }

}
