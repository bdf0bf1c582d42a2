/*
 * Starts the background music, the global hotkey dispatcher and the achievement-progress refresh
 * on the caller's thread, then loads platform data in one coroutine on the application scope. That
 * coroutine initializes the platform and config repositories, applies display-name overrides,
 * merges configured extra players and package forks, and registers user players. Media validation
 * runs last. initialize returns as soon as the coroutine is launched. isInitialized asks only the
 * platform repository and does not track whether the coroutine's later steps have finished.
 */
package com.obnelia.launcher.di

import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.domain.usecase.retroachievements.RefreshRaProgressUseCase
import com.obnelia.launcher.input.GlobalHotkeyActionDispatcher
import com.obnelia.launcher.managers.MediaValidationManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Singleton
class AppInitializer @Inject constructor(
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val mediaValidationManager: MediaValidationManager,
    private val backgroundMusicManager: BackgroundMusicManager,
    private val globalHotkeyActionDispatcher: GlobalHotkeyActionDispatcher,
    private val refreshRaProgress: RefreshRaProgressUseCase,
    private val applicationScope: CoroutineScope
) {
    
    
    fun initialize() {
        
        backgroundMusicManager.start()

        globalHotkeyActionDispatcher.start()

        refreshRaProgress.start()
        // The order here matters: each repository's initialize runs before anything reads from it
        // or merges into it.
        applicationScope.launch {
            platformJsonRepository.initialize()
            obneLiaConfigRepository.initialize()
            PlatformEmulatorCompatibility.setDisplayNameOverrides(
                obneLiaConfigRepository.getPlatformDisplayNameOverrides()
            )
            // Merge configured extra players and package forks into the platform data.
            val extraPlayers = obneLiaConfigRepository.getAllExtraPlayers()
            val playerForks = obneLiaConfigRepository.getPlayerPackageForks()
            // The merge is skipped only when both the extra-player list and the fork list are
            // empty.
            if (extraPlayers.isNotEmpty() || playerForks.isNotEmpty()) {
                platformJsonRepository.mergeExtraPlayers(extraPlayers, playerForks)
            }
            // Stored user players are converted with toPlayer before they are registered, and
            // registration is skipped when there are none.
            val userPlayers = userPlayerRepository.getAllPlayers()
                .map { userPlayerRepository.toPlayer(it) }
            if (userPlayers.isNotEmpty()) {
                platformJsonRepository.registerUserPlayers(userPlayers)
            }
            // Runs after every player source has been registered, as the final step of the
            // coroutine.
            mediaValidationManager.validateAndCleanupAllMedia()
        }
    }
    
    
    fun isInitialized(): Boolean {
        return platformJsonRepository.isInitialized()
    }
}
