package com.obnelia.launcher.managers

import android.content.Context
import com.obnelia.launcher.data.externalmedia.ExternalFrontendRegistry
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.domain.usecase.AddRomRootUseCase
import com.obnelia.launcher.utils.AssetsFolderDetector
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@Singleton
class SetupCoordinator @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val setupRepository: SetupRepository,
    private val platformRepository: PlatformRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val assetsFolderDetector: AssetsFolderDetector,
    private val romRootsRepository: RomRootsRepository,
    private val addRomRootUseCase: AddRomRootUseCase,
    private val externalFrontendRegistry: ExternalFrontendRegistry,
    private val screenScraperProvider: ScreenScraperProvider,
    private val applicationScope: CoroutineScope
) {
    companion object {
        private const val TAG = "SetupCoordinator"
    }

    private val _setupState = MutableStateFlow(SetupState())
    val setupState: StateFlow<SetupState> = _setupState.asStateFlow()
    private val removedSetupAutoRoots = MutableStateFlow<Set<String>>(emptySet())

    /**
     * With no replay, requests emitted while nobody collects are dropped; the one-slot buffer only
     * lets a single emission wait for a slow collector without suspending the sender.
     */
    private val _folderPickerRequests = MutableSharedFlow<FolderPickerRequest>(extraBufferCapacity = 1)
    val folderPickerRequests: SharedFlow<FolderPickerRequest> = _folderPickerRequests.asSharedFlow()
    private val _toastMessages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastMessages: SharedFlow<String> = _toastMessages.asSharedFlow()
    /**
     * A larger buffer than the other event flows, so a burst of platform creations can queue for
     * slow collectors instead of suspending the emitter.
     */
    private val _platformCreatedEvents = MutableSharedFlow<PlatformCreatedEvent>(extraBufferCapacity = 64)
    val platformCreatedEvents: SharedFlow<PlatformCreatedEvent> = _platformCreatedEvents.asSharedFlow()
    private val _platformFoldersUpdatedEvents = MutableSharedFlow<PlatformFoldersUpdatedEvent>(extraBufferCapacity = 1)
    val platformFoldersUpdatedEvents: SharedFlow<PlatformFoldersUpdatedEvent> = _platformFoldersUpdatedEvents.asSharedFlow()
    private val _setupRomScansCompleted = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val setupRomScansCompleted: SharedFlow<Unit> = _setupRomScansCompleted.asSharedFlow()
    private val _scrapeAfterSetupRequested = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val scrapeAfterSetupRequested: SharedFlow<Unit> = _scrapeAfterSetupRequested.asSharedFlow()

    // A setup that already exists while still at the welcome phase is completed and skipped.
    suspend fun startSetupFlow() {
        val savedPhase = withContext(Dispatchers.IO) {
            setupRepository.currentOnboardingPhase()
        }
        // Kept separate from savedPhase so the welcome check below reads the stored value, while
        // only this copy can be promoted to Complete.
        var startupPhase = savedPhase
        if (startupPhase == OnboardingPhase.Welcome) {
            val hasInstalledSetup = withContext(Dispatchers.IO) { hasExistingSetup() }
            if (hasInstalledSetup) {
                // Completion must finish before the state update below, so the welcome phase is
                // never published for a setup that already exists.
                withContext(Dispatchers.IO) { runSetupCompletion() }
                startupPhase = OnboardingPhase.Complete
            }
        }
        // isVisible is set even when the phase is Complete.
        _setupState.update { state ->
            state.copy(isVisible = true, currentPhase = startupPhase)
        }
        // Runs after the state update, so the phase being resumed already matches currentPhase.
        resumeSavedOnboardingPhase(startupPhase)
    }

}
