package com.obnelia.launcher.managers

import android.content.Context
import android.util.Log
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.utils.AssetsFolderDetector
import com.obnelia.launcher.utils.RomFolderDetector
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * This coordinates first-run onboarding and setup wizards. It holds their UI state in
 * `_setupState` and runs persistence on `applicationScope`.
 */
@Singleton
class SetupCoordinator(
    private val context: Context,
    private val setupRepository: SetupRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val assetsFolderDetector: AssetsFolderDetector,
    private val romRootsRepository: RomRootsRepository,
    private val applicationScope: CoroutineScope
) {

    companion object {
        private const val TAG = "SetupCoordinator"
    }

    private val _setupState = MutableStateFlow(SetupState())

    private fun detectedLibraryFolder(
        result: RomFolderDetector.DetectionResult,
    ): DetectedLibraryFolder? {
        // Only FoundButNeedsPermission asks for a grant, and it uses the suggested URI. NotFound
        // yields no folder.
        val (uri, displayPath, needsPermission) = when (result) {
            is RomFolderDetector.DetectionResult.AlreadyGranted ->
                Triple(result.uri, result.displayPath, false)
            is RomFolderDetector.DetectionResult.FoundButNeedsPermission ->
                Triple(result.suggestedUri, result.displayPath, true)
            RomFolderDetector.DetectionResult.NotFound -> return null
        }
        val uriString = uri.toString()
        return DetectedLibraryFolder(
            uriString,
            displayPath,
            RomFolderDetector.isExternalStorageUri(uri),
            needsPermission,
            RomFolderDetector.normalizedFolderKey(uri.toString(), null),
        )
    }

    /**
     * This resets every wizard, count and busy flag so no dialog or spinner survives the forced
     * completion. Only in-memory state changes; no phase is written to `setupRepository` here.
     */
    fun completeOnboardingExternally() {
        _setupState.update {
            it.copy(
                isSetupComplete = true,
                onboardingPhase = OnboardingPhase.Complete,
                librarySourceBackLocked = false,
                isDetectingExistingFolders = false,
                isCreatingLibraryStructure = false,
                isResolvingLibraryFolder = false,
                showAssetsWizard = false,
                showPlatformWizard = false,
                showSavedJoinWizard = false,
                savedJoinCandidates = null,
                wizardPendingCount = 0,
                showPrivacyPrompt = false,
                inSetupInitialization = false,
                pendingPlatformCount = 0,
                platformWizardFromLibrarySync = false,
                isTransitioningFromPlatformSelection = false,
            )
        }
        Log.i(TAG, "onboarding force-completed externally (dev apply-defaults)")
    }

    // region Onboarding

    fun onWelcomeStart() {
        // The phase is saved inside this coroutine rather than through the `persist` flag, so the
        // write finishes before `startSetupFlow()` starts. With `persist = true` it would run in a
        // separate coroutine with no ordering.
        val phase = advanceOnboarding(OnboardingEvent.StartSetup, persist = false)
        applicationScope.launch(Dispatchers.IO) {
            setupRepository.setOnboardingPhase(phase)
            startSetupFlow()
        }
    }

    fun onChooseExistingRomFolders() {
        applicationScope.launch {
            onRomRootsSetupConfirmed()
        }
    }

    fun onChooseCreateLibraryStructure() {
        discardPendingOnboardingExistingRoots()
        _setupState.update { state ->
            state.copy(
                librarySourceBackLocked = false,
                pendingScanRootPaths = emptyList(),
                librarySourceStep =
                    reduceLibrarySourceStep(
                        state.librarySourceStep,
                        LibrarySourceEvent.ChooseCreateStructure,
                    ),
                deviceHasRemovableSdCard =
                    runCatching { RomFolderDetector.buildRemovableStorageUri(context) }.getOrNull() != null,
                pendingLibraryFolder = null,
                pickedLibraryFolder = null,
                initialLibrarySummary = null,
            )
        }
    }

    fun onLibrarySourceBack() {
        // While locked, Back does nothing, and pending roots are kept rather than discarded.
        if (_setupState.value.librarySourceBackLocked) return
        discardPendingOnboardingExistingRoots()
        _setupState.update { state ->
            state.copy(
                pendingScanRootPaths = emptyList(),
                librarySourceStep =
                    reduceLibrarySourceStep(state.librarySourceStep, LibrarySourceEvent.Back),
                pendingLibraryFolder = null,
                pickedLibraryFolder = null,
                isResolvingLibraryFolder = false,
            )
        }
        // This reads the state after the reducer has run. Folders are scanned again only when Back
        // actually landed on ExistingFolders.
        if (_setupState.value.librarySourceStep == LibrarySourceStep.ExistingFolders) {
            applicationScope.launch {
                continueFromLibrarySource()
            }
        }
    }

    /**
     * This runs asynchronously, so callers update state without waiting for it. If
     * `removeUserRoot` throws, the pending list is not cleared and still names the roots that were
     * not removed.
     */
    private fun discardPendingOnboardingExistingRoots() {
        applicationScope.launch(Dispatchers.IO) {
            for (pending in setupRepository.pendingOnboardingExistingRoots()) {
                romRootsRepository.removeUserRoot(pending)
            }
            setupRepository.clearPendingOnboardingExistingRoots()
        }
    }

    fun onBrowsingStyleSelected() {
        advanceOnboarding(OnboardingEvent.BrowsingStyleSelected, resetTourStep = true)
    }

    fun onFeatureTourNext() {
        val state = _setupState.value
        // The card count depends on `initialLibrarySummary`, so it is rebuilt on every call
        // instead of cached.
        val totalCards = buildFeatureTourCards(state.initialLibrarySummary).size
        when (val result =
            reduceFeatureTourStep(state.featureTourStep, FeatureTourNavEvent.Next, totalCards)
        ) {
            FeatureTourNavResult.Finish -> onFeatureTourFinished()
            is FeatureTourNavResult.Move -> _setupState.update { it.copy(featureTourStep = result.index) }
        }
    }

    fun onFeatureTourPrevious() {
        val state = _setupState.value
        val totalCards = buildFeatureTourCards(state.initialLibrarySummary).size
        when (val result =
            reduceFeatureTourStep(state.featureTourStep, FeatureTourNavEvent.Previous, totalCards)
        ) {
            is FeatureTourNavResult.Move -> _setupState.update { it.copy(featureTourStep = result.index) }
            // A Finish result from Previous is ignored, so going back never ends the tour.
            FeatureTourNavResult.Finish -> Unit
        }
    }

    fun onFeatureTourFinished() {
        advanceOnboarding(OnboardingEvent.FeatureTourFinished, resetTourStep = true)
    }

    /**
     * This returns the new phase so a caller that passes `persist = false` can save it itself.
     */
    private fun advanceOnboarding(
        event: OnboardingEvent,
        resetTourStep: Boolean = false,
        persist: Boolean = true,
    ): OnboardingPhase {
        val currentPhase = _setupState.value.onboardingPhase
        val nextPhase = reduceOnboardingPhase(currentPhase, event)
        _setupState.update { state ->
            state.copy(
                onboardingPhase = nextPhase,
                featureTourStep = if (resetTourStep) 0 else state.featureTourStep,
            )
        }
        if (persist) {
            applicationScope.launch(Dispatchers.IO) {
                setupRepository.setOnboardingPhase(nextPhase)
            }
        }
        return nextPhase
    }

    /**
     * Advances onboarding without downgrading a finished install: once the phase is
     * [OnboardingPhase.Complete] it stays there.
     */
    internal fun advanceFirstRunOnboarding(event: OnboardingEvent): OnboardingPhase {
        if (_setupState.value.onboardingPhase == OnboardingPhase.Complete) {
            return OnboardingPhase.Complete
        }
        return advanceOnboarding(event)
    }

    // endregion

    // region First-run setup initialization

    /**
     * Shows the assets wizard when it was never shown and no assets path is set;
     * otherwise finishes assets setup.
     */
    private suspend fun checkAndTriggerAssetsWizard() {
        // Both conditions must hold: the wizard was never shown and no assets base path is set. If
        // either fails, assets setup finishes directly.
        val needsAssetsSetup = !setupRepository.hasShownAssetsWizard() &&
                scrapingSettingsRepository.getAssetsBasePath() == null

        if (needsAssetsSetup) {
            // Run detection to check if assets folder exists but isn't recognized
            val detectionResult = assetsFolderDetector.detectAssetsFolder(context)
            _setupState.update { currentState ->
                currentState.copy(
                    showAssetsWizard = true,
                    detectionResult = detectionResult,
                )
            }
        } else {
            finishAssetsSetup()
        }
    }

    /**
     * Shows the platform wizard unless it was already shown and onboarding is not at
     * platform selection; in that case continues with the assets check.
     */
    private suspend fun checkAndTriggerPlatformWizard() {
        // Being at PlatformSelection overrides the "already shown" flag, so the platform wizard is
        // shown again in that phase.
        if (setupRepository.hasShownPlatformWizard() &&
            _setupState.value.onboardingPhase != OnboardingPhase.PlatformSelection
        ) {
            checkAndTriggerAssetsWizard()
            return
        }

        // Show the wizard
        detectPlatformsAndShowWizard(isManualTrigger = false)
    }

    // endregion

}
