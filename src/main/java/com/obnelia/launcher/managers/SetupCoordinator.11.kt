package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Coordinates the first-run setup flow.
@Singleton
class SetupCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val setupRepository: SetupRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val applicationScope: CoroutineScope
) {
    private val _setupState = MutableStateFlow(SetupState())

    /**
     * The single slot of spare buffer lets tryEmit succeed without suspending. With the default
     * overflow policy, a second request made before a collector takes the first is refused.
     */
    private val _folderPickerRequests = MutableSharedFlow<FolderPickerRequest?>(extraBufferCapacity = 1)

    private val _setupRomScansCompleted = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Called after the user confirms or dismisses the media migration wizard.
     */
    fun onMediaMigrationCompleted() {
        setupRepository.markMediaMigrationWizardShown()
        _setupState.update {
            it.copy(
                showMediaMigrationWizard = false,
                mediaMigrationCandidates = emptyList()
            )
        }
        // The repository checks that follow run off the caller's thread, and the wizard flags
        // above are already cleared.
        applicationScope.launch(Dispatchers.IO) {
            finishMediaMigration()
        }
    }

    private suspend fun finishMediaMigration() {
        // Onboarding is advanced before the scraper wizard is considered, so the wizard never
        // appears ahead of this step.
        advanceFirstRunOnboarding(OnboardingEvent.MediaMigrationFinished)
        checkAndTriggerScraperSetup()
    }

    /**
     * Called when the media migration wizard selects a frontend.
     * Emits a FolderPickerRequest for the frontend's external root.
     */
    fun onMediaMigrationFrontendSelected(frontendId: ExternalFrontendId, suggestedUri: Uri?) {
        _folderPickerRequests.tryEmit(
            FolderPickerRequest.SetupExternalRoot(frontendId, suggestedUri)
        )
    }

    // ---- Setup ROM scan tracking -------------------------------------------------------

    /**
     * Called when a setup ROM scan reports completion.  Decrements
     * [SetupState.pendingSetupRomScans] and advances the initial scan progress; once the
     * counter reaches zero emits [_setupRomScansCompleted].
     *
     * The counter is floored at zero so it cannot go negative.
     */
    fun onSetupRomScanCompleted() {
        // The update lambda can run more than once under contention, so this flag holds the result
        // of the attempt that was committed.
        var allScansCompleted = false
        _setupState.update { state ->
            val newPending = (state.pendingSetupRomScans - 1).coerceAtLeast(0)
            // The counter is floored at zero, so a completion that arrives while the count is
            // already 0 sets this to true again. Example: with 2 pending, the first call leaves 1
            // and the second leaves 0 and emits.
            allScansCompleted = newPending == 0
            state.copy(
                pendingSetupRomScans = newPending,
                initialScanProgress = state.initialScanProgress.advance()
            )
        }
        if (allScansCompleted) {
            _setupRomScansCompleted.tryEmit(Unit)
            // The persisted flag is cleared in the background, and finishInitialScanIfReady runs
            // without waiting for that write.
            applicationScope.launch(Dispatchers.IO) {
                setupRepository.clearInitialScanPending()
            }
            finishInitialScanIfReady()
        }
    }

    /**
     * Shows the scraper setup wizard unless it has already been shown or no assets
     * base path is set.
     */
    private suspend fun checkAndTriggerScraperSetup() {
        if (setupRepository.hasShownScraperSetupWizard()) {
            finishScraperSetup()
            return
        }
        // Without an assets base path, the wizard is marked as shown so it is not offered again.
        val hasAssets = scrapingSettingsRepository.getAssetsBasePath() != null
        if (!hasAssets) {
            // No assets base path: mark the wizard as shown and skip it.
            setupRepository.markScraperSetupWizardShown()
            finishScraperSetup()
            return
        }
        // Detect existing credentials so the wizard can skip their steps.
        val existingCreds = scrapingSettingsRepository.getScreenScraperCredentials()
        // Credentials count only when both the username and the password are non-blank.
        val hasScreenScraperCreds = existingCreds != null &&
            existingCreds.first.isNotBlank() && existingCreds.second.isNotBlank()
        val existingStgKey = scrapingSettingsRepository.getApiKey("steamgriddb")
        val hasSteamGridDbKey = !existingStgKey.isNullOrBlank()
        // The state update is switched to Main because this function runs on IO when reached from
        // finishMediaMigration.
        withContext(Dispatchers.Main) {
            _setupState.update {
                it.copy(
                    showScraperSetupWizard = true,
                    scraperSetupStep = ScraperSetupStep.Intro,
                    hasExistingScreenScraperCreds = hasScreenScraperCreds,
                    hasExistingSteamGridDbKey = hasSteamGridDbKey,
                    isValidating = false,
                    scraperSetupError = null
                )
            }
        }
    }

    fun onScraperSetupNextStep() {
        val state = _setupState.value
        when (state.scraperSetupStep) {
            ScraperSetupStep.Intro -> {
                // 1. Logged into SS? → next is StgDb (or Ready if already logged into StgDb)
                // 2. Not logged into SS? → next is SsLogin
                val nextStep = when {
                    // ScreenScraper login comes before the SteamGridDB key. A step is skipped when
                    // its credentials already exist.
                    !state.hasExistingScreenScraperCreds -> ScraperSetupStep.ScreenScraperLogin
                    !state.hasExistingSteamGridDbKey -> ScraperSetupStep.SteamGridDbKey
                    else -> ScraperSetupStep.ReadyToScrape
                }
                _setupState.update { it.copy(scraperSetupStep = nextStep) }
            }
            ScraperSetupStep.ScreenScraperLogin -> {
                // 1. Logged into StgDb? → next is ReadyToScrape
                // 2. Not logged into StgDb? → next is StgKey
                val nextStep = if (!state.hasExistingSteamGridDbKey) ScraperSetupStep.SteamGridDbKey else ScraperSetupStep.ReadyToScrape
                _setupState.update { it.copy(scraperSetupStep = nextStep) }
            }
            ScraperSetupStep.SteamGridDbKey -> {
                _setupState.update { it.copy(scraperSetupStep = ScraperSetupStep.ReadyToScrape) }
            }
            ScraperSetupStep.ReadyToScrape -> { /* final; no forward */ }
        }
    }

    fun onScraperSetupBack() {
        val state = _setupState.value
        when (state.scraperSetupStep) {
            // Back from the first step is treated as skipping the whole wizard.
            ScraperSetupStep.Intro -> onScraperSetupSkipped()
            ScraperSetupStep.ScreenScraperLogin -> {
                _setupState.update { it.copy(scraperSetupStep = ScraperSetupStep.Intro) }
            }
            ScraperSetupStep.SteamGridDbKey -> {
                // 1. Logged into SS? → go to Intro (skip SsLogin step)
                // 2. Not logged into SS? → go to SsLogin
                val nextStep = if (!state.hasExistingScreenScraperCreds) ScraperSetupStep.ScreenScraperLogin else ScraperSetupStep.Intro
                _setupState.update { it.copy(scraperSetupStep = nextStep) }
            }
            // This mirrors the forward order, returning to the latest step that was not skipped.
            ScraperSetupStep.ReadyToScrape -> {
                // 1. No StgDb key? → go to StgKey
                // 2. Not logged into SS? → go to SsLogin
                // 3. Both present? → go to Intro
                val nextStep = when {
                    !state.hasExistingSteamGridDbKey -> ScraperSetupStep.SteamGridDbKey
                    !state.hasExistingScreenScraperCreds -> ScraperSetupStep.ScreenScraperLogin
                    else -> ScraperSetupStep.Intro
                }
                _setupState.update { it.copy(scraperSetupStep = nextStep) }
            }
        }
    }

    /**
     * Called when the user submits ScreenScraper credentials.  Validates the credentials
     * before saving them.  On failure the user sees an error; on success the wizard
     * advances to the next step.
     */
    fun onScraperSetupScreenScraperLogin(username: String, password: String) {
        // Blank input is rejected synchronously, so isValidating is never set and nothing is
        // saved.
        if (username.isBlank() || password.isBlank()) {
            _setupState.update {
                it.copy(scraperSetupError = context.getString(R.string.setup_scraper_error_required))
            }
            return
        }
        applicationScope.launch {
            _setupState.update { it.copy(isValidating = true, scraperSetupError = null) }
            try {
                val valid = withContext(Dispatchers.IO) {
                    validateScreenScraperLogin(username, password)
                }
                // Invalid credentials are never saved.
                if (!valid) {
                    _setupState.update { it.copy(isValidating = false, scraperSetupError = context.getString(R.string.setup_scraper_error_invalid)) }
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    saveScreenScraperLogin(username, password)
                }
                // Setting hasExistingScreenScraperCreds here makes Back from SteamGridDbKey return
                // to Intro instead of the login step. It is set before advancing, which reads the
                // step from the current state.
                _setupState.update { it.copy(isValidating = false, hasExistingScreenScraperCreds = true, scraperSetupError = null) }
                onScraperSetupNextStep()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // If the exception has no message, the literal "Unknown error" is shown in its
                // place.
                _setupState.update { it.copy(isValidating = false, scraperSetupError = context.getString(R.string.setup_scraper_error_connection, e.message ?: "Unknown error")) }
            }
        }
    }

}
