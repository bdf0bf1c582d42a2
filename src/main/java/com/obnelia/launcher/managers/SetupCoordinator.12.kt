package com.obnelia.launcher.managers

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@Singleton
class SetupCoordinator @Inject constructor(
    private val setupRepository: SetupRepository,
    private val platformRepository: PlatformRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    @ApplicationScope private val applicationScope: CoroutineScope,
    private val _setupState: MutableStateFlow<SetupState>,
    private val _platformCreatedEvents: MutableSharedFlow<PlatformCreatedEvent>,
    private val _scrapeAfterSetupRequested: MutableSharedFlow<Unit>,
) {

    companion object

    /**
     * Save the trimmed SteamGridDB key; blank keys are ignored.
     */
    fun onScraperSetupSteamGridDbSave(apiKey: String) {
        if (apiKey.isBlank()) return
        applicationScope.launch(Dispatchers.IO) {
            scrapingSettingsRepository.setApiKey("steamgriddb", apiKey.trim())
            withContext(Dispatchers.Main) {
                onSteamGridDbKeySaved()
            }
        }
    }

    /** Persist that the scraper wizard was shown and request scraping after setup. */
    fun onScraperSetupStartScraping() {
        setupRepository.markScraperSetupWizardShown()
        _setupState.update {
            it.copy(
                showScraperSetupWizard = false,
                scraperSetupStep = ScraperSetupStep.Intro,
                isScraperSetupBusy = false,
            )
        }
        // The tryEmit result is ignored, so an emission the flow can't take is dropped.
        _scrapeAfterSetupRequested.tryEmit(Unit)
        finishScraperSetup()
    }

    /** Skip scraping but still complete wizard state. */
    fun onScraperSetupSkipped() {
        setupRepository.markScraperSetupWizardShown()
        _setupState.update {
            it.copy(
                showScraperSetupWizard = false,
                scraperSetupStep = ScraperSetupStep.Intro,
                isScraperSetupBusy = false,
            )
        }
        finishScraperSetup()
    }

    private fun finishScraperSetup() {
        // The library-source phase starts only when this event moves onboarding to LibrarySource.
        if (advanceFirstRunOnboarding(OnboardingEvent.ScraperSetupFinished) ==
            OnboardingPhase.LibrarySource
        ) {
            applicationScope.launch { beginLibrarySourcePhase() }
        }
    }

    /** Resume any initial scan that was left pending from first run. */
    internal fun resumeInitialScanGate() {
        // Returns early while scans are already counted or another resume is running, so platform
        // events are not emitted twice.
        if (_setupState.value.pendingSetupRomScans > 0 || _setupState.value.isResumingInitialScan) {
            return
        }
        // The flag is set before the background check so a second call made meanwhile hits the
        // guard above.
        _setupState.update { it.copy(isResumingInitialScan = true) }
        applicationScope.launch(Dispatchers.IO) {
            if (!setupRepository.hasInitialScanPending()) {
                _setupState.update { it.copy(isResumingInitialScan = false) }
                finishInitialScanIfReady()
                return@launch
            }
            // Native Android platforms take no part in the initial scan.
            val platforms = platformRepository.getAllPlatformsList().filterNot { it.isNativeAndroid() }
            // With nothing to scan, the pending marker is cleared so later launches don't retry.
            if (platforms.isEmpty()) {
                setupRepository.clearInitialScanPending()
                _setupState.update { it.copy(isResumingInitialScan = false) }
                finishInitialScanIfReady()
                return@launch
            }
            // The pending count is published before any event is emitted, so
            // finishInitialScanIfReady sees nonzero until scans report back.
            _setupState.update {
                it.copy(
                    pendingSetupRomScans = platforms.size,
                    isResumingInitialScan = false,
                    initialScanProgress =
                        InitialScanProgress.begin(platforms.map { platform -> platform.displayName }),
                )
            }
            for (platform in platforms) {
                _platformCreatedEvents.emit(
                    PlatformCreatedEvent(platform.id, false),
                )
            }
        }
    }

    /** Move onboarding out of [OnboardingPhase.WaitingForInitialScan] after all scans complete. */
    private fun finishInitialScanIfReady() {
        val current = _setupState.value
        // Advances only in WaitingForInitialScan with zero pending scans and no resume in flight.
        if (current.onboardingPhase != OnboardingPhase.WaitingForInitialScan ||
            current.pendingSetupRomScans != 0 ||
            current.isResumingInitialScan
        ) {
            return
        }
        // The summary is filled in asynchronously; onboarding advances without waiting, and a
        // failed count leaves it null.
        applicationScope.launch(Dispatchers.IO) {
            val summary = runCatching { computeInitialLibrarySummary() }.getOrNull()
            _setupState.update { it.copy(initialLibrarySummary = summary) }
        }
        advanceOnboarding(OnboardingEvent.InitialScanFinished)
    }

    /**
     * All platforms are counted here, native ones included. For example, visible games of 10, 0
     * and 5 give totalRoms 15 and platformsWithRoms 2.
     */
    private suspend fun computeInitialLibrarySummary(): InitialLibrarySummary {
        val totalRoms = platformRepository.countVisibleGames()
        var platformsWithRoms = 0
        val platforms = platformRepository.getAllPlatformsList()
        for (platform in platforms) {
            if (platformRepository.countVisibleGamesForPlatform(platform.id) > 0) {
                platformsWithRoms += 1
            }
        }
        return InitialLibrarySummary(
            totalRoms,
            platformsWithRoms,
        )
    }

}
