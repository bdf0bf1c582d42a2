package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.PlatformEmulator
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.RomDetail
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.domain.usecase.UpdateGameEmulatorUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.utils.EmulatorOptionsLoader
import com.obnelia.launcher.utils.PackageUtils
import com.obnelia.launcher.utils.WindowsLaunchPlayerSelector
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the options sheet state for one game and saves emulator and display choices, then notifies
 * other screens through the event bus.
 */
@HiltViewModel
class GameOptionsViewModel @Inject constructor(
    private val romRepository: RomRepository,
    private val appEventBus: AppEventBus,
    private val updateGameEmulatorUseCase: UpdateGameEmulatorUseCase,
    private val platformRepository: PlatformRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Stays null until a game is loaded, and every action returns early while it is null.
     */
    private val _gameOptionsState: MutableStateFlow<GameOptionsUiState?> = MutableStateFlow(null)

    private suspend fun loadAvailableEmulators(
        platformId: String,
        currentPlayerUniqueId: String?
    ): List<EmulatorOption> {
        val primaryEmulator: PlatformEmulator? = platformRepository.getPrimaryEmulator(platformId)
        // With an unknown platform no options are offered, even if a primary emulator was found.
        val platform = platformRepository.getPlatformById(platformId) ?: return emptyList()
        val packageManager = context.packageManager
        val userPlayers = userPlayerRepository.getPlayersForPlatform(platformId)
        return EmulatorOptionsLoader.loadAvailableEmulators(
            platformInternalName = platform.internalName,
            primaryEmulator = primaryEmulator,
            platformJsonRepository = platformJsonRepository,
            packageManager = packageManager,
            includeParticipatingCandidates = true,
            userPlayers = userPlayers
        )
    }

    /**
     * Joueur réellement utilisé au lancement : override manuel du jeu, sinon règles de lancement Windows
     * si la plateforme est Windows, sinon aucun.
     */
    private suspend fun resolveEffectiveWindowsPlayer(
        details: RomDetail,
        emulators: List<EmulatorOption>
    ): String? {
        val manual = details.customPlayerUniqueId?.takeIf { it.isNotBlank() }
        // A non-blank manual choice always wins, even on Windows.
        if (manual != null) return details.customPlayerUniqueId
        // On other platforms the stored value is returned as is, whether it is null or blank.
        if (!details.platformInternalName.equals("windows", ignoreCase = true)) return details.customPlayerUniqueId
        if (emulators.isEmpty()) return details.customPlayerUniqueId // aucun joueur disponible
        val installedPackages = PackageUtils.getInstalledPackageNames(context)
        val windowsOptions = platformJsonRepository.getPlayersForPlatform("windows")
        val primary = platformRepository.getPrimaryEmulator(details.platformId)
        val primaryDefaultId = WindowsLaunchPlayerSelector.findDefaultPlayerUniqueId(
            primary, windowsOptions, installedPackages
        )
        val rules = obneLiaConfigRepository.getWindowsLaunchRules()
        // The manual override is null here because a non-blank manual choice has already returned
        // above.
        return WindowsLaunchPlayerSelector.pickEffectivePlayerUniqueId(
            romFileName = details.romFileName,
            rules = rules,
            windowsPlayerOptions = windowsOptions,
            installedPackages = installedPackages,
            primaryPlatformDefaultPlayerId = primaryDefaultId,
            manualOverridePlayerId = null
        )
    }
    
    fun selectEmulator(emulatorOption: EmulatorOption?) {
        // The snapshot taken here supplies the game and platform ids, even if the state changes
        // before the coroutine runs.
        val currentState = _gameOptionsState.value ?: return
        
        viewModelScope.launch {
            // The flag is raised before the save starts and cleared on both success and failure.
            _gameOptionsState.update { it?.copy(isSaving = true) }
            
            // Both a null option and the default option store null, which clears the per-game
            // override.
            val emulatorUniqueId = if (emulatorOption != null && !emulatorOption.isDefault()) {
                emulatorOption.playerUniqueId
            } else {
                null
            }
            
            val result = updateGameEmulatorUseCase(
                gameId = currentState.game.id,
                platformId = currentState.game.platformId,
                customPlayerUniqueId = emulatorUniqueId
            )
            
            result
                .onSuccess {
                    // Mettre à jour l'état local
                    _gameOptionsState.update { state ->
                        state?.copy(
                            game = state.game.copy(customPlayerUniqueId = emulatorUniqueId),
                            isSaving = false,
                            effectivePlayerUniqueId = emulatorUniqueId
                        )
                    }
                    // This is emitted only after a successful save, so listeners never reload a
                    // change that failed.
                    appEventBus.tryEmitData(
                        DataEvent.GameUpdated(
                            currentState.game.id,
                            currentState.game.platformId,
                            GameUpdateType.EMULATOR_CHANGED
                        )
                    )
                }
                .onFailure { exception ->
                    if (exception is CancellationException) {
                        // Rethrown so that coroutine cancellation propagates instead of being
                        // shown to the user as a save error.
                        throw exception
                    }
                    _gameOptionsState.update { state ->
                        state?.copy(
                            isSaving = false,
                            errorMessage = resolveScrapeErrorMessage(
                                exception,
                                R.string.game_options_error_update_emulator_failed
                            )
                        )
                    }
                }
        }
    }
    
    fun setDisplayPreference(preference: DisplayPreference) {
        val currentState = _gameOptionsState.value ?: return
        viewModelScope.launch {
            // The preference is written before the state is updated. If this call throws, neither
            // the state nor the event is changed.
            romRepository.setGameDisplayPreference(
                currentState.game.id,
                currentState.game.platformId,
                preference
            )
            
            _gameOptionsState.update { state ->
                state?.copy(
                    game = state.game.copy(displayPreference = preference),
                    selectedDisplayPreference = preference
                )
            }
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    currentState.game.id,
                    currentState.game.platformId,
                    GameUpdateType.DISPLAY_PREFERENCE_CHANGED
                )
            )
        }
    }
    
}
