/*
 * Drives first-run onboarding and the later setup wizards: it reads the saved onboarding phase,
 * resumes the matching step, and chains ROM library roots, platform creation, the assets folder,
 * media migration and scraper credentials. Every flag, list and phase the UI shows lives in one
 * SetupState flow, and each handler rewrites it with copy inside update. One-off requests such as
 * folder pickers, toasts, platform-created events, scan completion and scrape requests go out
 * through buffered shared flows. Progress flags are saved through SetupRepository, mostly on
 * applicationScope with the IO dispatcher, so a restart resumes at the saved phase. Each step's
 * finish method advances the phase and calls the next step's check method, and platform creation
 * walks a pending list by index until it reaches the end.
 */
package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.externalmedia.ExternalFrontendRegistry
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.domain.usecase.AddRomRootUseCase
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.RomRootSource
import com.obnelia.launcher.utils.AssetsFolderDetector
import com.obnelia.launcher.utils.PlatformDetector
import com.obnelia.launcher.utils.RomFolderDetector
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns true only when all four flags are false: the ROM folder step was never shown or skipped,
 * and no user roots or platform root folders exist. Any single true flag suppresses the step. For
 * example, a user who added a root earlier gets false even though the dialog was never shown.
 */
fun shouldRunRomFolderSetup(state: RomSetupGateState): Boolean =
    !state.hasShownRomSetup &&
        !state.hasSkippedRomSetup &&
        !state.hasConfiguredUserRoots &&
        !state.hasExistingPlatformRootFolders

/**
 * True when at least one id is not a system collection. An empty list, or one holding only system
 * collections, gives false, so built-in collections alone never count as a user library.
 */
fun hasExistingUserLibrary(platformIds: List<String>): Boolean =
    platformIds.any { !SystemCollections.isSystemCollection(it) }

/**
 * Registers the granted tree as the single root and plans one folder per selected platform, named
 * by its internal name, with the display path joined by a slash. For example, display path "Games"
 * and names [snes, gba] give "Games/snes" and "Games/gba". Folders keep the input order, and
 * createLibraryScaffoldAndContinue relies on that when it zips them with the selected platforms.
 */
fun resolveLibraryScaffoldPlan(
    grantedTreeUri: String,
    grantedDisplayPath: String,
    selectedPlatformInternalNames: List<String>
): LibraryScaffoldPlan =
    LibraryScaffoldPlan(
        rootUriToRegister = grantedTreeUri,
        folders = selectedPlatformInternalNames.map { folderInternalName ->
            LibraryScaffoldFolder(
                internalName = folderInternalName,
                displayPath = "$grantedDisplayPath/$folderInternalName"
            )
        }
    )

/**
 * Chooses the initial scan progress to show once the platform wizard is confirmed; isFirstRunScan
 * is true only when onboarding advanced because of this confirmation.
 */
fun resolveConfirmScanProgress(
    isFirstRunScan: Boolean,
    hasLeftoverPendingScans: Boolean,
    scanSystemNames: List<String>,
    current: InitialScanProgress
): InitialScanProgress = when {
    // Outside a first-run scan the current progress is returned unchanged, so confirmations made
    // after onboarding never reset it.
    !isFirstRunScan -> current
    // When scans from an earlier batch are still pending, progress is reset to EMPTY instead of
    // being begun with only the new system names.
    hasLeftoverPendingScans -> InitialScanProgress.EMPTY
    else -> InitialScanProgress.begin(scanSystemNames)
}

/**
 * Filtering drops platforms that already exist. It applies to manual runs and to the LibrarySource
 * and PlatformSelection phases; every other automatic run shows the full detected list.
 */
fun shouldFilterDetectedPlatforms(
    isManualTrigger: Boolean,
    onboardingPhase: OnboardingPhase
): Boolean =
    isManualTrigger || onboardingPhase in setOf(
        OnboardingPhase.LibrarySource,
        OnboardingPhase.PlatformSelection,
    )

/**
 * Given the queued operations' Android flags (index == queue position) and the index of the
 * failed operation, returns that index clamped into [0, size] as the next position and the
 * pending-scan count reduced by the number of non-Android operations from that position on,
 * never below zero.
 */
fun planPlatformSetupFailure(
    platformIsAndroid: List<Boolean>,
    failedIndex: Int,
    pendingRomScans: Int
): PlatformSetupFailurePlan {
    // For flags [false, true, false, false], failedIndex 2 and 5 pending scans: nextOp is 2 and
    // the tail [false, false] holds two non-Android entries, so the plan retries from 2 with 3
    // pending scans. A failedIndex of -1 or 9 clamps to 0 or 4.
    val nextOp = failedIndex.coerceIn(0, platformIsAndroid.size)
    // Each non-Android entry from the failed one onward had a scan counted when the wizard was
    // confirmed, and none of those platforms was created, so their counts are removed.
    val chainedSkippedStillActive =
        platformIsAndroid.drop(nextOp).count { !it }
    return PlatformSetupFailurePlan(
        retryFromIndex = nextOp,
        pendingRomScans = (pendingRomScans - chainedSkippedStillActive).coerceAtLeast(0),
    )
}

// Coordinates the first-run setup flow.
/**
 * This coordinates first-run onboarding and setup wizards. It holds their UI state in
 * `_setupState` and runs persistence on `applicationScope`.
 *
 * Singleton that coordinates ROM folder and assets setup flows.
 *
 * Owns the setup wizard state, folder picker requests and user-facing toast messages.
 *
 * Runs the platform wizard. Selected platforms are created one at a time: each creation runs on
 * IO, then currentSetupIndex is advanced on Main and the next platform is started.
 */
@Singleton
class SetupCoordinator @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    internal val setupRepository: SetupRepository,
    internal val platformRepository: PlatformRepository,
    internal val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val assetsFolderDetector: AssetsFolderDetector,
    internal val romRootsRepository: RomRootsRepository,
    internal val addRomRootUseCase: AddRomRootUseCase,
    private val externalFrontendRegistry: ExternalFrontendRegistry,
    internal val screenScraperProvider: ScreenScraperProvider,
    private val applicationScope: CoroutineScope
) {
    companion object {
        private const val TAG = "SetupCoordinator"
    }

    /**
     * The single holder of all wizard state. It is internal so extension functions in sibling
     * files can write it, and all writes go through update, which retries the copy on conflict so
     * coroutines on IO and Main do not overwrite each other's changes.
     */
    internal val _setupState = MutableStateFlow(SetupState())
    val setupState: StateFlow<SetupState> = _setupState.asStateFlow()
    /**
     * Tree URIs of auto-detected roots the user removed during onboarding whose ignore is still
     * being saved. continueFromLibrarySource merges them into the ignored set, so detection
     * running in that window does not bring them back.
     */
    private val removedSetupAutoRoots = MutableStateFlow<Set<String>>(emptySet())

    /**
     * With a collector active, one request can wait in the buffer, and tryEmit returns false
     * instead of suspending when the buffer is full. With no collector, a request is lost.
     */
    private val _folderPickerRequests = MutableSharedFlow<FolderPickerRequest>(extraBufferCapacity = 1)
    val folderPickerRequests: SharedFlow<FolderPickerRequest> = _folderPickerRequests.asSharedFlow()
    /**
     * Internal so the addRomRoot extension can emit to it; it has the same one-slot tryEmit
     * behaviour as the picker requests.
     */
    internal val _toastMessages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastMessages: SharedFlow<String> = _toastMessages.asSharedFlow()
    /**
     * Holds up to 64 events so a burst of per-platform emits can queue while the collector works.
     * The platform creators use tryEmit, which drops an event when the buffer is full, while
     * resumeInitialScanGate uses emit, which suspends instead.
     */
    private val _platformCreatedEvents = MutableSharedFlow<PlatformCreatedEvent>(extraBufferCapacity = 64)
    val platformCreatedEvents: SharedFlow<PlatformCreatedEvent> = _platformCreatedEvents.asSharedFlow()
    /**
     * Internal so code outside this class can announce folder updates; nothing in this class emits
     * it.
     */
    internal val _platformFoldersUpdatedEvents = MutableSharedFlow<PlatformFoldersUpdatedEvent>(extraBufferCapacity = 1)
    val platformFoldersUpdatedEvents: SharedFlow<PlatformFoldersUpdatedEvent> = _platformFoldersUpdatedEvents.asSharedFlow()
    /**
     * Fires from onSetupRomScanCompleted each time the pending scan counter ends at zero.
     */
    internal val _setupRomScansCompleted = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val setupRomScansCompleted: SharedFlow<Unit> = _setupRomScansCompleted.asSharedFlow()
    /**
     * Fires once from finishInitialScanIfReady when the user chose to start scraping in the
     * scraper step.
     */
    private val _scrapeAfterSetupRequested = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val scrapeAfterSetupRequested: SharedFlow<Unit> = _scrapeAfterSetupRequested.asSharedFlow()
    // "Start scraping" was chosen in the scraper step, which comes before the library exists.
    private var scrapeAfterInitialScan = false

    internal val setupFlowMutex = kotlinx.coroutines.sync.Mutex()

    // A setup that already exists while still at the welcome phase is completed and skipped.
    suspend fun startSetupFlow() {
        // The saved phase is read on IO; this is where a restarted app picks up its onboarding.
        val savedPhase = withContext(Dispatchers.IO) {
            setupRepository.currentOnboardingPhase()
        }
        var startupPhase = savedPhase
        // Only a saved Welcome phase checks for an existing library. An install that already has
        // non-system platforms has every step marked done in storage and jumps straight to
        // Complete.
        if (startupPhase == OnboardingPhase.Welcome) {
            val hasInstalledSetup = withContext(Dispatchers.IO) { hasExistingPlatformLibrary() }
            if (hasInstalledSetup) {
                withContext(Dispatchers.IO) { runSetupCompletion() }
                startupPhase = OnboardingPhase.Complete
            }
        }
        // isOnboardingResolved is set only here and in completeOnboardingExternally, once the
        // phase is settled.
        _setupState.update { state ->
            state.copy(isOnboardingResolved = true, onboardingPhase = startupPhase)
        }
        // Resumption runs after the state update because the step handlers read onboardingPhase
        // from the state; checkAndTriggerPlatformWizard is one example.
        resumeSavedOnboardingPhase(startupPhase)
    }

        /**
         * Maps a saved phase to the background work that reopens its wizard. Welcome,
         * BrowsingStyle, FeatureTour and Complete need no work here.
         */
        private suspend fun resumeSavedOnboardingPhase(phase: OnboardingPhase) {
            when (phase) {
                OnboardingPhase.Welcome,
                OnboardingPhase.BrowsingStyle,
                OnboardingPhase.FeatureTour,
                OnboardingPhase.Complete,
                -> Unit
                OnboardingPhase.Assets -> withContext(Dispatchers.IO) { checkAndTriggerAssetsWizard() }
                OnboardingPhase.MediaMigration -> withContext(Dispatchers.IO) { checkAndTriggerMediaMigration() }
                OnboardingPhase.ScraperSetup -> withContext(Dispatchers.IO) { checkAndTriggerScraperSetup() }
                // Runs on the caller's dispatcher because beginLibrarySourcePhase does its own
                // switch to IO.
                OnboardingPhase.LibrarySource -> beginLibrarySourcePhase()
                OnboardingPhase.PlatformSelection -> withContext(Dispatchers.IO) { checkAndTriggerPlatformWizard() }
                // Re-emits creation events for existing platforms so their scans run again when a
                // scan was left pending.
                OnboardingPhase.WaitingForInitialScan -> resumeInitialScanGate()
            }
        }

        /**
         * Restores a half-finished library source commit by bringing back its step and opening the
         * dialog, then runs the normal existing-folder detection.
         */
        private suspend fun beginLibrarySourcePhase() {
            // A pending commit's scaffold root is re-registered as a user root before the wizard resumes.
            val pendingCommit = withContext(Dispatchers.IO) {
                setupRepository.pendingLibrarySourceCommit()?.also { commit ->
                    commit.scaffoldRootUri?.let { uri ->
                        romRootsRepository.addUserRoot(uri)
                        romRootsRepository.unignoreAutoRoot(uri)
                    }
                }
            }
            // With no pending commit, the wizard starts at ExistingFolders with the dialog closed;
            // continueFromLibrarySource may open it afterwards.
            _setupState.update {
                it.copy(
                    librarySourceStep = pendingCommit?.step ?: LibrarySourceStep.ExistingFolders,
                    showRomRootsSetupDialog = pendingCommit != null,
                )
            }
            continueFromLibrarySource()
        }

        /**
         * Decides whether to show the ROM roots dialog. When the gate says no, the flow moves on
         * to the platform wizard; otherwise it builds the list of candidate folders and opens the
         * dialog. The whole body runs on IO.
         */
        private suspend fun continueFromLibrarySource() {
            withContext(Dispatchers.IO) {
                val shownBefore = setupRepository.hasShownRomFolderSetup()
                val skippedBefore = setupRepository.hasSkippedRomFolderSetup()
                val hasUserRoots = romRootsRepository.userRoots.value.isNotEmpty()
                val hasEnabledFolders = platformRepository.getAllRomRootFolderPaths().isNotEmpty()
                val shouldProceed =
                    shouldRunRomFolderSetup(
                        RomSetupGateState(
                            hasShownRomSetup = shownBefore,
                            hasSkippedRomSetup = skippedBefore,
                            hasConfiguredUserRoots = hasUserRoots,
                            hasExistingPlatformRootFolders = hasEnabledFolders,
                        ),
                    )
                // When the gate says no, the dialog never opens on this path.
                if (!shouldProceed) {
                    // Roots or platform folders that already exist count as the step being done,
                    // so it is recorded as shown. A show or skip recorded earlier is left as it
                    // was.
                    if (!shownBefore && !skippedBefore && (hasUserRoots || hasEnabledFolders)) {
                        setupRepository.markRomFolderSetupShown()
                    }
                    checkAndTriggerPlatformWizard()
                    return@withContext
                }

                // Detected folders are compared with the stored ignored roots plus the removals
                // still being saved. All comparisons use the normalized folder key, so different
                // URI spellings of one folder match.
                val detectedFolders = RomFolderDetector.detectAllRomFolders(context)
                val ignoredStoredRoots = romRootsRepository.ignoredAutoRoots.first()
                val ignored = (ignoredStoredRoots + removedSetupAutoRoots.value)
                    .mapTo(mutableSetOf()) { RomFolderDetector.normalizedFolderKey(it, null) }
                // NotFound results drop out here because detectedLibraryFolder returns null for
                // them.
                val detected = detectedFolders.mapNotNull(::detectedLibraryFolder)
                val candidates =
                    buildLibrarySourceCandidates(
                        detected = detected,
                        ignoredKeys = ignored,
                    )
                // User-added roots already in the state survive re-detection. Candidates come
                // first, so when a candidate and a user root share a key, the dedupe below keeps
                // the candidate.
                val existingUserRoots = _setupState.value.setupRomRoots
                    .filter { it.source == RomRootSource.USER_ADDED }
                val visibleRoots = candidates + existingUserRoots
                // Keeps only the first root for each normalized folder key.
                val visibleRootKeys = mutableSetOf<String>()
                // Set.add returns false for a key already seen, which filters out every later root
                // with that key.
                val dedupedRoots =
                    visibleRoots.filter { root ->
                        visibleRootKeys.add(RomFolderDetector.normalizedFolderKey(root.treeUri, null))
                    }
                _setupState.update {
                    it.copy(
                        showRomRootsSetupDialog = true,
                        setupRomRoots = dedupedRoots,
                    )
                }
            }
        }

    /**
     * Turns a detection result into a DetectedLibraryFolder and records whether storage access
     * still has to be requested. FoundButNeedsPermission uses its suggested URI and sets the flag
     * to true.
     */
    private fun detectedLibraryFolder(
        result: RomFolderDetector.DetectionResult,
    ): DetectedLibraryFolder? {
        val (uri, displayPath, needsPermission) = when (result) {
            is RomFolderDetector.DetectionResult.AlreadyGranted ->
                Triple(result.uri, result.displayPath, false)
            is RomFolderDetector.DetectionResult.FoundButNeedsPermission ->
                Triple(result.suggestedUri, result.displayPath, true)
            // Returns null for NotFound so that mapNotNull drops it.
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
     * Forces the in-memory state to Complete and closes every wizard, dialog and busy flag at
     * once. It writes nothing to SetupRepository.
     */
    fun completeOnboardingExternally() {
        _setupState.update {
            it.copy(
                isOnboardingResolved = true,
                onboardingPhase = OnboardingPhase.Complete,
                librarySourceBackLocked = false,
                isCreatingLibraryScaffold = false,
                showAssetsWizard = false,
                showPlatformWizard = false,
                showRomRootsSetupDialog = false,
                showMediaMigrationWizard = false,
                showScraperSetupWizard = false,
                isDetectingPlatforms = false,
                pendingPlatformSetup = null,
            )
        }
        Log.i(TAG, "onboarding force-completed externally (dev apply-defaults)")
    }

    // region Onboarding

    fun onWelcomeStart() {
        // advanceOnboarding shows the new phase at once but, with persist false, does not save it.
        // The launch below saves it first, so startSetupFlow then reads the new phase back from
        // storage.
        val phase = advanceOnboarding(OnboardingEvent.StartSetup, persist = false)
        applicationScope.launch(Dispatchers.IO) {
            setupRepository.setOnboardingPhase(phase)
            startSetupFlow()
        }
    }

    /**
     * Confirms the roots currently in the dialog. It launches on applicationScope because
     * onRomRootsSetupConfirmed suspends.
     */
    fun onChooseExistingRomFolders() {
        applicationScope.launch {
            onRomRootsSetupConfirmed()
        }
    }

    /**
     * Switches to creating a new folder structure. Roots staged from the existing-folders path are
     * removed first so they do not stay as user roots.
     */
    fun onChooseCreateLibraryStructure() {
        discardPendingOnboardingExistingRoots()
        // hasRemovableStorage is true when a removable storage URI can be built, and any exception
        // counts as none. The previous library summary is cleared.
        _setupState.update { state ->
            state.copy(
                librarySourceBackLocked = false,
                librarySourceStep =
                    reduceLibrarySourceStep(
                        state.librarySourceStep,
                        LibrarySourceEvent.ChooseCreateStructure,
                    ),
                hasRemovableStorage =
                    runCatching { RomFolderDetector.buildRemovableStorageUri(context) }.getOrNull() != null,
                initialLibrarySummary = null,
            )
        }
    }

    /**
     * Back does nothing once a library source commit has started and librarySourceBackLocked is
     * set.
     */
    fun onLibrarySourceBack() {
        if (_setupState.value.librarySourceBackLocked) return
        discardPendingOnboardingExistingRoots()
        _setupState.update { state ->
            state.copy(
                librarySourceStep =
                    reduceLibrarySourceStep(state.librarySourceStep, LibrarySourceEvent.Back),
            )
        }
        // Reading the state after the update means that only a step that lands on ExistingFolders
        // reruns folder detection, so the dialog lists current folders.
        if (_setupState.value.librarySourceStep == LibrarySourceStep.ExistingFolders) {
            applicationScope.launch {
                continueFromLibrarySource()
            }
        }
    }

    /**
     * Removes the roots that onRomRootsSetupConfirmed staged from the user roots, then clears the
     * staging list. It runs asynchronously, so callers continue before it finishes.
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

    /**
     * The card count depends on the initial library summary, so it is recomputed on each step. A
     * Finish result from the reducer ends the tour through onFeatureTourFinished.
     */
    fun onFeatureTourNext() {
        val state = _setupState.value
        val totalCards = buildFeatureTourCards(state.initialLibrarySummary).size
        when (val result =
            reduceFeatureTourStep(state.featureTourStep, FeatureTourNavEvent.Next, totalCards)
        ) {
            FeatureTourNavResult.Finish -> onFeatureTourFinished()
            is FeatureTourNavResult.Move -> _setupState.update { it.copy(featureTourStep = result.index) }
        }
    }

    /**
     * Previous never ends the tour; a Finish result is ignored.
     */
    fun onFeatureTourPrevious() {
        val state = _setupState.value
        val totalCards = buildFeatureTourCards(state.initialLibrarySummary).size
        when (val result =
            reduceFeatureTourStep(state.featureTourStep, FeatureTourNavEvent.Previous, totalCards)
        ) {
            is FeatureTourNavResult.Move -> _setupState.update { it.copy(featureTourStep = result.index) }
            FeatureTourNavResult.Finish -> Unit
        }
    }

    fun onFeatureTourFinished() {
        advanceOnboarding(OnboardingEvent.FeatureTourFinished, resetTourStep = true)
    }

    /**
     * Computes the next phase with reduceOnboardingPhase from the in-memory phase, publishes it,
     * and by default saves it in the background. The save can complete after the caller has
     * already used the returned phase.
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
        // Setup is needed only when both hold: the wizard was never shown and no assets base path
        // exists. Either one alone leads straight to finishAssetsSetup.
        val needsAssetsSetup = !setupRepository.hasShownAssetsWizard() &&
                scrapingSettingsRepository.getAssetsBasePath() == null

        if (needsAssetsSetup) {
            // Run detection to check if assets folder exists but isn't recognized
            val detectionResult = assetsFolderDetector.detectAssetsFolder(context)
            _setupState.update { currentState ->
                currentState.copy(
                    showAssetsWizard = true,
                    detectedAssetsFolder = detectionResult,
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
        // Once shown, the wizard reopens only while onboarding sits at PlatformSelection, so a
        // restart at that phase shows it again. Any other phase moves on to the assets check.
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

// ─── Platform Setup Wizard ────────────────────────────────────────────────

    fun detectPlatformsAndShowWizard(isManualTrigger: Boolean) {
        // Runs in the background. It gathers installed emulators and candidate roots, asks
        // PlatformDetector which platforms those roots hold, drops existing platforms when
        // required, and shows the result on Main. Automatic runs then pick the next onboarding
        // step when nothing is left to show.
        applicationScope.launch(Dispatchers.IO) {
            // isDetectingPlatforms is reset in the finally block, so it also clears on failure and
            // on cancellation.
            _setupState.update { it.copy(isDetectingPlatforms = true) }
            // Stays true unless detection fails with an exception
            var detectionSucceeded = true
            try {
                // Platform JSON data is loaded here if needed, because emulator detection below
                // reads it.
                if (!platformJsonRepository.isInitialized()) {
                    platformJsonRepository.initialize()
                }

                val packageManager = context.packageManager
                val detected = detectInstalledEmulators(
                    packageManager,
                    platformJsonRepository,
                    emulatorRepository
                )

                val userRoots = romRootsRepository.userRoots.value

                // Build a dedup key set from ignored auto roots to skip re-discovered roots
                val ignoredAutoRoots = romRootsRepository.ignoredAutoRoots.value
                // Only already-granted auto roots are used, and those the user ignored are removed
                // by normalized key.
                val ignoredAutoKeys = ignoredAutoRoots.map { RomFolderDetector.normalizedFolderKey(it, null) }.toSet()

                val allDetected = RomFolderDetector.detectAllRomFolders(context)
                val allPlatformRootUris = allDetected
                    .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
                    .map { it.uri }
                    .filter { RomFolderDetector.normalizedFolderKey(it.toString(), null) !in ignoredAutoKeys }

                val platformParent = _setupState.value.customParentFolderUri
                // Root order is the custom parent, then auto roots, then user roots. distinctBy
                // keeps the first URI for each normalized key, and user roots that fail to parse
                // are skipped.
                val rootUris = buildList {
                    if (platformParent != null) add(platformParent)
                    addAll(allPlatformRootUris)
                    addAll(userRoots.mapNotNull { runCatching { Uri.parse(it) }.getOrNull() })
                }.distinctBy { RomFolderDetector.normalizedFolderKey(it.toString(), null) }

                    // Excluded file patterns are supplied per platform name from the config
                    // repository.
                    val detectedPlatforms = PlatformDetector.detectAvailablePlatformsForRoots(
                        context = context,
                        installedEmulators = detected,
                        roots = rootUris,
                        emulatorRepository = emulatorRepository,
                        platformJsonRepository = platformJsonRepository,
                        excludedPatternsProvider = { name ->
                            obneLiaConfigRepository.getExcludedFilePatterns(name)
                        }
                    )

                val shouldFilter = shouldFilterDetectedPlatforms(
                    isManualTrigger,
                    _setupState.value.onboardingPhase
                )
                // Existing platforms are matched by internal name. The unfiltered list is still
                // passed on so a manual run can tell "all already exist" apart from "nothing
                // found".
                val filteredPlatforms = if (shouldFilter) {
                    val existing = platformRepository.getAllPlatforms().first()
                        .map { it.internalName }.toSet()
                    detectedPlatforms.filterNot { it.template.internalName in existing }
                } else {
                    detectedPlatforms
                }

                // Wizard state and toasts are published on Main.
                withContext(Dispatchers.Main) {
                    showDetectedPlatforms(
                        isManualTrigger = isManualTrigger,
                        platformsToShow = filteredPlatforms,
                        allDetectedPlatforms = detectedPlatforms
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops, which keeps the generic handler
                // below from catching it.
                throw e
            } catch (e: Exception) {
                detectionSucceeded = false
                Log.e("SetupCoordinator", "Error detecting platforms", e)
                _toastMessages.tryEmit(context.getString(R.string.error_detecting_platforms, e.message))
            } finally {
                _setupState.update { it.copy(isDetectingPlatforms = false) }
            }

            // Only automatic runs continue here. Once onboarding is complete the wizard is
            // recorded as shown, and the next step is chosen only when detection succeeded and
            // left nothing to show.
            if (!isManualTrigger) {
                if (_setupState.value.onboardingPhase == OnboardingPhase.Complete) {
                    setupRepository.markPlatformWizardShown()
                }
                // detectedPlatforms is the filtered list that showDetectedPlatforms just wrote. A
                // failed detection leaves the flow where it is.
                if (detectionSucceeded && _setupState.value.detectedPlatforms.isEmpty()) {
                    if (_setupState.value.onboardingPhase == OnboardingPhase.Complete) {
                        // After onboarding, an empty result goes straight on to the media
                        // migration check.
                        checkAndTriggerMediaMigration()
                    } else if (_setupState.value.librarySourceBackLocked) {
                        // A locked library source commit with nothing left to add finishes
                        // platform setup.
                        finishPlatformSetup()
                    } else {
                        // Otherwise the wizard opens with an empty list.
                        _setupState.update { it.copy(showPlatformWizard = true) }
                    }
                }
            }
        }
    }

    /**
     * Runs runPlatformDetection for a single new root on IO.
     */
    fun detectPlatformsForNewRoot(rootUri: Uri) {
        applicationScope.launch(Dispatchers.IO) {
            runPlatformDetection(rootUri = rootUri)
        }
    }

    /**
     * Asks the UI to open the picker at the folder that resolveLibrarySourcePresentation reports
     * as awaiting a grant. It does nothing when no folder is pending.
     */
    fun onRomFolderAccessGranted() {
        val presentation = resolveLibrarySourcePresentation(_setupState.value.setupRomRoots)
        val pending = presentation.pendingGrantFolder ?: return
        _folderPickerRequests.tryEmit(FolderPickerRequest.RomFolder(Uri.parse(pending.treeUri)))
    }

    fun onAddSetupRomRoot() {
        val initialUri = RomFolderDetector.buildPrimaryStorageUri()
        _folderPickerRequests.tryEmit(FolderPickerRequest.SetupRomRoot(initialUri))
    }

    fun onChooseFirstSetupRomRoot() {
        // The ROMs picker URI is built from the context on IO before the request is emitted.
        applicationScope.launch(Dispatchers.IO) {
            _folderPickerRequests.tryEmit(
                FolderPickerRequest.SetupRomRoot(
                    RomFolderDetector.buildPrimaryRomsPickerUri(context)
                )
            )
        }
    }

    /**
     * Remembers the chosen storage target and opens the document picker there.
     */
    fun onCreateLibraryScaffold(storageTarget: LibraryScaffoldStorageTarget) {
        // The chosen target is stored before the picker opens so that
        // onLibraryScaffoldParentSelected can check the picked folder against it.
        val targetUri = when (storageTarget) {
            LibraryScaffoldStorageTarget.InternalStorage -> RomFolderDetector.buildPrimaryStorageUri()
            LibraryScaffoldStorageTarget.SdCard -> RomFolderDetector.buildRemovableStorageUri(context)
        }
        _setupState.update { it.copy(libraryScaffoldStorageTarget = storageTarget) }
        _folderPickerRequests.tryEmit(FolderPickerRequest.LibraryScaffoldParent(targetUri))
    }

    fun onLibraryScaffoldParentSelected(parentUri: Uri) {
        // A folder outside the chosen storage target only shows a toast; nothing is created.
        if (!isSelectedLibraryScaffoldStorage(parentUri)) {
            _toastMessages.tryEmit(
                context.getString(R.string.onboarding_scaffold_storage_mismatch)
            )
            return
        }
        applicationScope.launch(Dispatchers.IO) {
            try {
                // A null tree, or a folder that is not a writable directory, throws here and falls
                // to the toast handler below.
                val parent = requireNotNull(DocumentFile.fromTreeUri(context, parentUri))
                require(parent.isDirectory && parent.canWrite())
                if (!platformJsonRepository.isInitialized()) {
                    platformJsonRepository.initialize()
                }

                val detectedEmulators = detectInstalledEmulators(
                    packageManager = context.packageManager,
                    platformJsonRepository = platformJsonRepository,
                    emulatorRepository = emulatorRepository
                )

                // Only platforms that are not already configured go into the scaffold.
                val installedPlatformNames = platformRepository
                    .getAllPlatforms()
                    .first()
                    .map { it.internalName }
                    .toSet()
                // Every platform template, ordered by orderLibraryScaffoldPlatforms and without
                // the ones already configured, becomes a candidate with no ROM folders yet.
                // hasEmulator and emulatorApp share one predicate, so emulatorApp is non-null
                // exactly when hasEmulator is true.
                val detectedPlatforms = PlatformEmulatorCompatibility
                    .getAllPlatformTemplates(platformJsonRepository)
                    .let(::orderLibraryScaffoldPlatforms)
                    .filterNot { platform -> platform.internalName in installedPlatformNames }
                    .map { platform ->
                        PlatformDetector.DetectedPlatform(
                            template = platform,
                            romFolderPaths = emptyList(),
                            romFolderLocations = emptyList(),
                            hasEmulator = detectedEmulators.any { emulator ->
                                emulator.installed &&
                                    platform.compatibleEmulatorPackages.contains(emulator.packageName)
                            },
                            emulatorApp = detectedEmulators.firstOrNull { emulator ->
                                emulator.installed &&
                                    platform.compatibleEmulatorPackages.contains(emulator.packageName)
                            }
                        )
                    }

                // The move to the scaffold platform step is published on Main.
                withContext(Dispatchers.Main) {
                    libraryScaffoldDetected(parentUri, detectedPlatforms)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Log.e("SetupCoordinator", "Unable to prepare library scaffold", error)
                _toastMessages.tryEmit(
                    context.getString(R.string.onboarding_scaffold_create_failed)
                )
            }
        }
    }

    /**
     * Checks whether the picked parent folder lies on the selected library
     * scaffold storage target.
     */
    internal fun isSelectedLibraryScaffoldStorage(parentUri: Uri): Boolean {
        // Returns false while no storage target has been chosen.
        return _setupState.value.libraryScaffoldStorageTarget?.accepts(parentUri) == true
    }

    /**
     * Creates or reuses one folder per selected platform under the parent, records the commit and
     * the new root, then passes the platforms, now carrying their folder locations, to
     * onPlatformWizardConfirmed. Any failure shows a toast and clears the busy flag.
     */
    private fun createLibraryScaffoldAndContinue(
        selectedPlatforms: List<PlatformDetector.DetectedPlatform>,
        parentUri: Uri
    ) {
        applicationScope.launch(Dispatchers.IO) {
            _setupState.update { it.copy(isCreatingLibraryScaffold = true) }
            try {
                // An empty selection, or a parent that is not a writable directory, fails into the
                // toast handler.
                require(selectedPlatforms.isNotEmpty())
                val parent = requireNotNull(DocumentFile.fromTreeUri(context, parentUri))
                require(parent.isDirectory && parent.canWrite())
                // Uses the plain display path when no volume-aware path is available.
                val plan = resolveLibraryScaffoldPlan(
                    parentUri.toString(),
                    RomFolderDetector.getVolumeAwareDisplayPath(parentUri)
                        ?: RomFolderDetector.getDisplayPath(parentUri),
                    selectedPlatforms.map { it.template.internalName }
                )
                // zip pairs items by position, so plan.folders must follow the order of
                // selectedPlatforms, which resolveLibraryScaffoldPlan keeps.
                val committedPlatforms = selectedPlatforms.zip(plan.folders).map { (platform, folder) ->
                    // Reuse an existing platform directory, otherwise create it
                    val directory = parent.findFile(folder.internalName)
                        ?.takeIf(DocumentFile::isDirectory)
                        ?: requireNotNull(parent.createDirectory(folder.internalName))
                    // Each folder must yield a document id; one missing id aborts the whole
                    // scaffold before anything is recorded.
                    val documentId = requireNotNull(RomFolderDetector.extractDocumentId(directory.uri))
                    platform.copy(
                        romFolderPaths = listOf(directory.name ?: folder.internalName),
                        romFolderLocations = listOf(PlatformDetector.RomFolderLocation(
                            parentUri,
                            documentId,
                            folder.displayPath
                        ))
                    )
                }
                // canCommitLibraryScaffold compares the selected and committed internal names. A
                // false result aborts before any commit or root is recorded.
                require(canCommitLibraryScaffold(
                    selectedPlatforms.map { it.template.internalName }.toSet(),
                    committedPlatforms.map { it.template.internalName }.toSet()
                ))
                // The commit, including its root, is recorded before the root is added, so an
                // interrupted run can re-register the root through beginLibrarySourcePhase.
                setupRepository.markLibrarySourceCommitStarted(
                    step = LibrarySourceStep.ScaffoldPlatforms,
                    scaffoldRootUri = plan.rootUriToRegister
                )
                // The root is also removed from the ignored list in case it had been dismissed
                // earlier as an auto root.
                romRootsRepository.addUserRoot(plan.rootUriToRegister)
                romRootsRepository.unignoreAutoRoot(plan.rootUriToRegister)
                setupRepository.markRomFolderSetupShown()
                _setupState.update {
                    it.copy(
                        isCreatingLibraryScaffold = false,
                    )
                }
                onPlatformWizardConfirmed(committedPlatforms)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Log.e("SetupCoordinator", "Unable to create library scaffold", error)
                _toastMessages.tryEmit(
                    context.getString(R.string.onboarding_scaffold_create_failed)
                )
                _setupState.update {
                    it.copy(isCreatingLibraryScaffold = false)
                }
            }
        }
    }

    /**
     * Adds a picked folder to the dialog's list unless a root with the same normalized key is
     * already there; a duplicate only shows a toast.
     */
    suspend fun onSetupRomRootSelected(uri: Uri) {
        withContext(Dispatchers.IO) {
            // isAddingSetupRoot stays true for the whole check and is cleared in finally,
            // including on the duplicate early return.
            _setupState.update { it.copy(isAddingSetupRoot = true) }
            try {
                val key = RomFolderDetector.normalizedFolderKey(uri.toString(), null)
                val existing = _setupState.value.setupRomRoots
                    .map { RomFolderDetector.normalizedFolderKey(it.treeUri, null) }
                    .toSet()
                if (key in existing) {
                    withContext(Dispatchers.Main) {
                        context.getString(R.string.onboarding_rom_root_duplicate)
                            .also(_toastMessages::tryEmit)
                    }
                    return@withContext
                }
                // isExternal is true for any URI string that does not contain "primary".
                val item = RomRootItem(
                    treeUri = uri.toString(),
                    displayPath = RomFolderDetector.getDisplayPath(uri),
                    isExternal = !uri.toString().contains("primary"),
                    source = RomRootSource.USER_ADDED
                )
                withContext(Dispatchers.Main) {
                    addRomRoot(item)
                }
            } finally {
                _setupState.update { it.copy(isAddingSetupRoot = false) }
            }
        }
    }

    /**
     * Removes the root from the dialog. During onboarding an auto-detected root is also ignored in
     * storage, and it stays in removedSetupAutoRoots until that write finishes, so detection in
     * the meantime still hides it.
     */
    fun onRemoveSetupRomRoot(root: RomRootItem) {
        _setupState.update { state ->
            state.copy(setupRomRoots = state.setupRomRoots.filterNot { it.treeUri == root.treeUri })
        }
        if (_setupState.value.onboardingPhase != OnboardingPhase.Complete &&
            root.source == RomRootSource.AUTO_DETECTED) {
            removedSetupAutoRoots.update { it + root.treeUri }
            applicationScope.launch(Dispatchers.IO) {
                romRootsRepository.ignoreAutoRoot(root.treeUri)
                // The stored ignore list now covers the root, so it leaves the in-flight set.
                removedSetupAutoRoots.update { it - root.treeUri }
            }
        }
    }

    // =========================================================================
    // ROM ROOTS SETUP FLOW
    // =========================================================================

    /** User confirmed the detected ROM roots in the picker. */
    suspend fun onRomRootsSetupConfirmed() {
        // readyLibrarySourceRoots chooses which roots in the dialog's list are committed.
        val roots = readyLibrarySourceRoots(_setupState.value.setupRomRoots)
        withContext(Dispatchers.IO) {
            // Any already granted auto-detected root the user did not keep
            // is ignored so it is not auto-added again on the next
            // detectAllRomFolders() pass.
            val detected = RomFolderDetector.detectAllRomFolders(context)
            // Granted auto roots are collected as URI strings, but they are matched against the
            // selection by normalized key.
            val detectedAutoAddedUris = detected
                .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
                .map { it.uri.toString() }
                .toSet()
            val selectedUris = roots.map {
                RomFolderDetector.normalizedFolderKey(it.treeUri, null)
            }.toSet()
            // Each granted auto root that is not among the selected keys is ignored. For example,
            // with two detected folders of which one was kept, the other is ignored.
            for (autoUri in detectedAutoAddedUris) {
                val autoKey = RomFolderDetector.normalizedFolderKey(autoUri, null)
                if (autoKey !in selectedUris) {
                    romRootsRepository.ignoreAutoRoot(autoUri)
                }
            }
            // Selected user-added roots are persisted, un-ignored and staged
            // for onboarding.
            roots.forEach { root ->
                if (root.source == RomRootSource.USER_ADDED) {
                    romRootsRepository.addUserRoot(root.treeUri)
                    romRootsRepository.unignoreAutoRoot(root.treeUri)
                    // Staged so that discardPendingOnboardingExistingRoots can remove it again if
                    // the user switches to creating a structure or goes back.
                    setupRepository.addPendingOnboardingExistingRoot(root.treeUri)
                }
            }
            val firstRoot = roots.firstOrNull()
            if (firstRoot != null) {
                // The first kept root becomes the custom parent, which
                // detectPlatformsAndShowWizard puts first in its root list.
                _setupState.update { it.copy(customParentFolderUri = Uri.parse(firstRoot.treeUri)) }
            }
            // Recorded as shown before the platform wizard runs, so the gate in
            // continueFromLibrarySource returns false afterwards.
            setupRepository.markRomFolderSetupShown()
            withContext(Dispatchers.Main) {
                _setupState.recordRomFolderSetupShown()
            }
            // Run the platform setup flow next.
            checkAndTriggerPlatformWizard()
        }
    }

    /** User skipped the ROM roots picker. */
    suspend fun onRomRootsSetupSkipped() {
        // Only clears the dialog's list; nothing is saved and no later step is triggered here.
        _setupState.update { it.copy(setupRomRoots = emptyList()) }
    }

    /** Single ROM folder picker callback. */
    suspend fun onRomFolderSelected(uri: Uri) {
        // Shows a toast, then restarts startSetupFlow on Main from the saved phase.
        _toastMessages.tryEmit(context.getString(R.string.onboarding_library_access_granted))
        applicationScope.launch(Dispatchers.Main) {
            startSetupFlow()
        }
    }

    fun onSelectAssetsFolder() {
        // The picker starts at the detected assets folder when detection suggested one, otherwise
        // at primary storage.
        val suggestedUri = _setupState.value.detectedAssetsFolder?.suggestedUri
            ?: RomFolderDetector.buildPrimaryStorageUri()
        _folderPickerRequests.tryEmit(FolderPickerRequest.AssetsFolder(suggestedUri))
    }

    /**
     * Sets the assets base path, creating a media subfolder when possible, then records the wizard
     * as shown, closes it and continues the chain. Any exception shows a toast and leaves the
     * wizard open.
     */
    suspend fun onAssetsFolderSelected(uri: Uri) {
        withContext(Dispatchers.IO) {
            try {
                // Create the media subfolder when the picked tree is writable.
                val dir = DocumentFile.fromTreeUri(context, uri)
                // An existing media entry, or a tree that cannot be written, skips the folder
                // creation; the path is saved either way.
                if (dir != null && dir.canWrite() && dir.findFile("media") == null) {
                    dir.createDirectory("media")
                }
                scrapingSettingsRepository.setAssetsBasePath(uri.toString())
                setupRepository.markAssetsWizardShown()
                withContext(Dispatchers.Main) { markAssetsWizardMainStep() }
                finishAssetsSetup()
            } catch (e: Exception) {
                Log.e(TAG, "Error setting up assets folder", e)
                _toastMessages.tryEmit("Error setting up assets folder: ${e.message}")
            }
        }
    }

    /**
     * Advances past assets unless onboarding is already complete, then always moves on to the
     * media migration check.
     */
    private suspend fun finishAssetsSetup() {
        advanceFirstRunOnboarding(OnboardingEvent.AssetsConfigured)
        checkAndTriggerMediaMigration()
    }

    /**
     * Handles confirmation of the platform wizard. Outside the scaffold path it locks library
     * source back navigation, may advance the phase, counts the scans to expect, and starts
     * creating the platforms one at a time.
     */
    suspend fun onPlatformWizardConfirmed(selectedPlatforms: List<PlatformDetector.DetectedPlatform>) {
        val parentUri = _setupState.value.libraryScaffoldParentUri
        // While a scaffold parent is set, the platforms go to folder creation instead.
        if (parentUri != null) {
            createLibraryScaffoldAndContinue(selectedPlatforms, parentUri)
            return
        }
        // After onboarding, an empty selection falls through and only closes the wizard, because
        // there is nothing to create or count.
        if (selectedPlatforms.isEmpty() && _setupState.value.onboardingPhase != OnboardingPhase.Complete) {
            // Nothing selected during onboarding: keep the wizard open.
            _setupState.update {
                it.copy(showPlatformWizard = true)
            }
            return
        }
        // The first confirmation in the LibrarySource phase records the commit as started and
        // locks back navigation; later confirmations skip this.
        if (_setupState.value.onboardingPhase == OnboardingPhase.LibrarySource &&
            !_setupState.value.librarySourceBackLocked
        ) {
            val source = _setupState.value.librarySourceStep
            withContext(Dispatchers.IO) {
                setupRepository.markLibrarySourceCommitStarted(source)
            }
            _setupState.update {
                it.copy(librarySourceBackLocked = true)
            }
        }
        // Separate Android from non-Android platforms
        val created = selectedPlatforms.filterNot { it.isAndroidPlatform }

        // Only non-Android platforms get ROM scans, so only they are counted. For example, three
        // selected with one Android gives 2.
        val counted = created.size
        // The phase advances, and the initial scan is marked pending, only during onboarding and
        // only when at least one platform will be scanned.
        val phaseAdvanced = counted > 0 && _setupState.value.onboardingPhase != OnboardingPhase.Complete
        if (phaseAdvanced) {
            withContext(Dispatchers.IO) {
                updateWizardPhase()
            }
        }
        val lines = created.map { it.template.displayName }
        // pendingPlatformSetup keeps the full list, Android included. The index restarts at 0, and
        // the new count is added to any scans still pending.
        _setupState.update { s ->
            val scanProgress = resolveConfirmScanProgress(
                phaseAdvanced,
                s.pendingSetupRomScans > 0,
                lines,
                s.initialScanProgress,
            )
            s.copy(
                showPlatformWizard = false,
                pendingPlatformSetup = selectedPlatforms,
                currentSetupIndex = 0,
                pendingSetupRomScans = s.pendingSetupRomScans + counted,
                initialScanProgress = scanProgress,
            )
        }
        // Creation then walks the list one platform at a time through
        // requestNextPlatformPermission.
        if (selectedPlatforms.isNotEmpty()) {
            requestNextPlatformPermission()
        }
    }

    /**
     * During onboarding, skipping returns to the ROM roots dialog and drops the scaffold parent
     * and the detected list. After onboarding it closes the wizard and continues with media
     * migration.
     */
    fun onPlatformWizardSkipped() {
        if (_setupState.value.onboardingPhase != OnboardingPhase.Complete) {
            _setupState.update {
                it.copy(
                    showRomRootsSetupDialog = true,
                    libraryScaffoldParentUri = null,
                    showPlatformWizard = false,
                    detectedPlatforms = emptyList(),
                )
            }
            return
        }
        _setupState.update {
            it.copy(showPlatformWizard = false)
        }
        applicationScope.launch(Dispatchers.IO) {
            checkAndTriggerMediaMigration()
        }
    }

    /**
     * After onboarding, back behaves like skip. Once a library source commit is locked, back does
     * nothing.
     */
    fun onPlatformWizardBack() {
        val state = _setupState.value
        if (state.onboardingPhase == OnboardingPhase.Complete) {
            onPlatformWizardSkipped()
            return
        }
        if (state.librarySourceBackLocked) return
        // From the scaffold platform step, back moves within library source and drops the scaffold
        // parent.
        if (state.librarySourceStep == LibrarySourceStep.ScaffoldPlatforms) {
            _setupState.update {
                it.copy(
                    librarySourceStep = reduceLibrarySourceStep(
                        it.librarySourceStep,
                        LibrarySourceEvent.Back,
                    ),
                    libraryScaffoldParentUri = null,
                    showPlatformWizard = false,
                    detectedPlatforms = emptyList(),
                )
            }
        } else {
            // Otherwise the phase returns to LibrarySource, saved in the background, and the roots
            // dialog reopens.
            applicationScope.launch(Dispatchers.IO) {
                setupRepository.setOnboardingPhase(OnboardingPhase.LibrarySource)
            }
            _setupState.update {
                it.copy(
                    onboardingPhase = OnboardingPhase.LibrarySource,
                    showRomRootsSetupDialog = true,
                    showPlatformWizard = false,
                    detectedPlatforms = emptyList(),
                )
            }
        }
    }

    /**
     * Sends the platform at currentSetupIndex to the Android or regular creator. Each creator
     * increments the index and calls back here, so the list is walked in order until the index
     * reaches its size and setup finishes.
     */
    private fun requestNextPlatformPermission() {
        val state = _setupState.value
        // No pending list means no setup is running, so nothing happens.
        val platforms = state.pendingPlatformSetup ?: return
        val index = state.currentSetupIndex

        if (index >= platforms.size) {
            finishPlatformSetup()
            return
        }

        val platform = platforms[index]

        if (platform.isAndroidPlatform) {
            createAndroidPlatform(platform)
        } else {
            createPlatform(platform)
        }
    }

    /**
     * A native Android platform is created without an emulator and with a 2:3 aspect ratio.
     */
    private fun createAndroidPlatform(platform: PlatformDetector.DetectedPlatform) {
        applicationScope.launch(Dispatchers.IO) {
            try {
                val platformId = platformRepository.addPlatform(
                    platform.template.internalName,
                    platform.template.displayName,
                    platform.template.defaultColorHex,
                    primaryEmulatorPackage = null,
                    aspectRatio = 2f / 3f,
                    isNativeAndroid = true
                )
                _platformCreatedEvents.tryEmit(
                    PlatformCreatedEvent(platformId, true)
                )
                withContext(Dispatchers.Main) {
                    // Advance to next platform
                    _setupState.update {
                        it.copy(currentSetupIndex = it.currentSetupIndex + 1)
                    }
                    requestNextPlatformPermission()
                }
            } catch (e: Exception) {
                Log.e("SetupCoordinator", "Error creating Android platform", e)
                _toastMessages.tryEmit("Error creating Android platform: ${e.message}")
                // A failed Android platform is skipped: the index still advances and the walk
                // continues, whereas a failure in createPlatform stops the walk and calls
                // recoverFromPlatformSetupFailure.
                withContext(Dispatchers.Main) {
                    _setupState.update {
                        it.copy(currentSetupIndex = it.currentSetupIndex + 1)
                    }
                    // Continue with the next platform
                    requestNextPlatformPermission()
                }
            }
        }
    }

    /**
     * Creates a platform with its detected emulator and folder locations. On success it emits a
     * creation event and moves to the next index.
     */
    private fun createPlatform(platform: PlatformDetector.DetectedPlatform) {
        applicationScope.launch(Dispatchers.IO) {
            val platformId = try {
                platformRepository.addPlatformWithFolderLocations(
                    internalName = platform.template.internalName,
                    displayName = platform.template.displayName,
                    colorHex = platform.template.defaultColorHex,
                    primaryEmulatorPackage = platform.emulatorApp?.packageName,
                    romFolderLocations = platform.romFolderLocations.map { location ->
                        PlatformRepository.RomFolderData(
                            parentTreeUri = location.parentTreeUri.toString(),
                            subfolderDocId = location.subfolderDocId,
                        )
                    },
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Error creating platform", e)
                _toastMessages.tryEmit("Error creating platform: ${e.message}")
                withContext(Dispatchers.Main) {
                    // The walk does not resume here; the failed platform and those after it remain
                    // as a new pending list starting at index 0.
                    recoverFromPlatformSetupFailure()
                }
                return@launch
            }
            _platformCreatedEvents.tryEmit(PlatformCreatedEvent(platformId, false))
            withContext(Dispatchers.Main) {
                _setupState.update {
                    it.copy(currentSetupIndex = it.currentSetupIndex + 1)
                }
                requestNextPlatformPermission()
            }
        }
    }

    /**
     * Handles a folder picked for the platform at currentSetupIndex. A URI creates that platform
     * with the best player for the installed emulators; a null URI skips the platform.
     */
    suspend fun onPlatformFolderSelected(uri: Uri?) {
        val currentState = _setupState.value
        val platforms = currentState.pendingPlatformSetup ?: return
        val index = currentState.currentSetupIndex

        // An index past the end means the walk has already finished.
        if (index >= platforms.size) return

        val platform = platforms[index]
        if (uri != null) {
            withContext(Dispatchers.IO) {
                try {
                    // Get best player and emulator
                    val pm = context.packageManager
                    val installedEmulators = detectInstalledEmulators(
                        pm,
                        platformJsonRepository,
                        emulatorRepository,
                    ).filter { it.installed }.map { it.packageName }.toSet()

                    // The best player is looked up by the platform's internal name together with
                    // the installed package names.
                    val bestPlayerFullName = obneLiaConfigRepository.getBestPlayer(
                        platformUniqueId = platform.template.internalName,
                        installedPackages = installedEmulators,
                    )

                    val playerData = bestPlayerFullName?.let { platformJsonRepository.getPlayer(it) }

                    // The package falls back to the detected emulator when there is no player data
                    // or it has no package. Without player data the core name and the player name
                    // stay null.
                    var packageName = playerData?.packageName
                    if (playerData == null || packageName == null) {
                        packageName = platform.emulatorApp?.packageName
                    }

                    val coreName = playerData?.retroArchCoreName

                    // Arguments are positional: the player name is passed only when player data
                    // exists, the folder list holds just the picked URI, and 0.6666667f equals the
                    // 2f / 3f used for Android platforms.
                    val newPlatformId =
                        platformRepository.addPlatform(
                            platform.template.internalName,
                            platform.template.displayName,
                            platform.template.defaultColorHex,
                            null,
                            packageName,
                            coreName,
                            playerData?.let { bestPlayerFullName },
                            listOf(uri.toString()),
                            0.6666667f,
                        )
                    _platformCreatedEvents.tryEmit(
                        PlatformCreatedEvent(newPlatformId, false),
                    )
                    withContext(Dispatchers.Main) {
                        advanceToNextPlatform()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error creating platform", e)
                    _toastMessages.tryEmit("Error creating platform: ${e.message}")
                    withContext(Dispatchers.Main) {
                        recoverFromPlatformSetupFailure()
                    }
                }
            }
        } else {
            // A null URI skips this platform without creating it or emitting an event.
            advanceToNextPlatform()
        }
    }

    /**
     * Increments the index, then either continues or finishes. For example, with three pending
     * platforms and index 2, the next index is 3, which reaches the size, so setup finishes.
     */
    internal fun advanceToNextPlatform() {
        val nextIndex = _setupState.value.currentSetupIndex + 1
        _setupState.update { it.copy(currentSetupIndex = nextIndex) }

        val platforms = _setupState.value.pendingPlatformSetup
        if (platforms != null && nextIndex < platforms.size) {
            requestNextPlatformPermission()
        } else {
            finishPlatformSetup()
        }
    }

    /**
     * Cuts the pending list down to the failed platform and those after it, restarts the index at
     * 0, removes their scan counts and clears the progress. The walk is not restarted here.
     */
    internal fun recoverFromPlatformSetupFailure() {
        val state = _setupState.value
        val platforms = state.pendingPlatformSetup.orEmpty()
        val recoveryPlan =
            planPlatformSetupFailure(
                platformIsAndroid = platforms.map { it.isAndroidPlatform },
                failedIndex = state.currentSetupIndex,
                pendingRomScans = state.pendingSetupRomScans,
            )

        // Retry starts over with the remaining platforms from the plan's index
        _setupState.update {
            it.copy(
                pendingPlatformSetup = platforms.drop(recoveryPlan.retryFromIndex),
                currentSetupIndex = 0,
                pendingSetupRomScans = recoveryPlan.pendingRomScans,
                initialScanProgress = InitialScanProgress.EMPTY,
            )
        }

        // With no scans left, the saved initial-scan pending flag is cleared as well.
        if (recoveryPlan.pendingRomScans == 0) {
            applicationScope.launch(Dispatchers.IO) {
                setupRepository.clearInitialScanPending()
            }
        }
    }

    /**
     * Records the platform wizard as shown, clears the library source staging when that phase was
     * active, resets the pending list, then continues to media migration.
     */
    private fun finishPlatformSetup() {
        // The phase is captured before the launch, so the check uses the phase at the moment setup
        // finished.
        val completedOnboardingPhase = _setupState.value.onboardingPhase
        applicationScope.launch(Dispatchers.IO) {
            setupRepository.markPlatformWizardShown()
            if (completedOnboardingPhase == OnboardingPhase.LibrarySource) {
                setupRepository.clearPendingOnboardingExistingRoots()
                setupRepository.clearLibrarySourceCommitStarted()
            }

            withContext(Dispatchers.Main) {
                _setupState.update {
                    it.copy(
                        pendingPlatformSetup = null,
                        currentSetupIndex = 0,
                    )
                }
                checkAndTriggerMediaMigration()
            }
        }
    }

    /**
     * If already shown, this moves straight on. Otherwise the wizard opens only when a supported
     * external frontend is installed; with none, it is recorded as shown and skipped.
     */
    private suspend fun checkAndTriggerMediaMigration() {
        if (setupRepository.hasShownMediaMigrationWizard()) {
            finishMediaMigration()
            return
        }
        val installedFrontends = externalFrontendRegistry.getInstalledSupportedFrontends(context.packageManager)
        if (installedFrontends.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                _setupState.update {
                    it.copy(
                        showMediaMigrationWizard = true,
                        detectedFrontends = installedFrontends,
                    )
                }
            }
        } else {
            setupRepository.markMediaMigrationWizardShown()
            finishMediaMigration()
        }
    }

    /**
     * Records the wizard as shown and closes it; the next step then runs in the background, in the
     * same way as onMediaMigrationCompleted.
     */
    fun onMediaMigrationSkipped() {
        setupRepository.markMediaMigrationWizardShown()
        _setupState.update {
            it.copy(
                showMediaMigrationWizard = false,
                detectedFrontends = emptyList(),
            )
        }
        applicationScope.launch(Dispatchers.IO) {
            finishMediaMigration()
        }
    }

    /**
     * Called after the user confirms or dismisses the media migration wizard.
     */
    fun onMediaMigrationCompleted() {
        setupRepository.markMediaMigrationWizardShown()
        _setupState.update {
            it.copy(
                showMediaMigrationWizard = false,
                detectedFrontends = emptyList()
            )
        }
        applicationScope.launch(Dispatchers.IO) {
            finishMediaMigration()
        }
    }

    /**
     * Advances past media migration unless onboarding is complete, then moves to the scraper setup
     * check.
     */
    private suspend fun finishMediaMigration() {
        advanceFirstRunOnboarding(OnboardingEvent.MediaMigrationFinished)
        checkAndTriggerScraperSetup()
    }

    /**
     * Called when the media migration wizard selects a frontend.
     * Emits a FolderPickerRequest for the frontend's external root.
     */
    fun onMediaMigrationFrontendSelected(frontendId: ExternalFrontendId, suggestedUri: Uri?) {
        // Asks the UI to open a picker for the chosen frontend's root, passing the suggested URI
        // along.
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
        // update can run its lambda more than once under contention, so the flag is assigned
        // rather than toggled and reflects the run that succeeded.
        var allScansCompleted = false
        _setupState.update { state ->
            val newPending = (state.pendingSetupRomScans - 1).coerceAtLeast(0)
            allScansCompleted = newPending == 0
            state.copy(
                pendingSetupRomScans = newPending,
                initialScanProgress = state.initialScanProgress.advance()
            )
        }
        // Ending at zero fires the completion event, clears the saved pending flag and may leave
        // WaitingForInitialScan. For example, a counter of 1 becomes 0 and all three happen; a
        // counter already at 0 stays 0 and they happen again.
        if (allScansCompleted) {
            _setupRomScansCompleted.tryEmit(Unit)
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
        val hasAssets = scrapingSettingsRepository.getAssetsBasePath() != null
        if (!hasAssets) {
            // No assets base path: mark the wizard as shown and skip it.
            setupRepository.markScraperSetupWizardShown()
            finishScraperSetup()
            return
        }
        // Detect existing credentials so the wizard can skip their steps.
        val existingCreds = scrapingSettingsRepository.getScreenScraperCredentials()
        // ScreenScraper credentials count only when both the username and the password are
        // non-blank.
        val hasScreenScraperCreds = existingCreds != null &&
            existingCreds.first.isNotBlank() && existingCreds.second.isNotBlank()
        // A SteamGridDB key counts when it is neither null nor blank.
        val existingStgKey = scrapingSettingsRepository.getApiKey("steamgriddb")
        val hasSteamGridDbKey = !existingStgKey.isNullOrBlank()
        // The wizard always restarts at Intro with validation state and errors cleared.
        withContext(Dispatchers.Main) {
            _setupState.update {
                it.copy(
                    showScraperSetupWizard = true,
                    scraperSetupStep = ScraperSetupStep.Intro,
                    hasExistingScreenScraperCreds = hasScreenScraperCreds,
                    hasExistingSteamGridDbKey = hasSteamGridDbKey,
                    screenScraperValidating = false,
                    screenScraperError = null
                )
            }
        }
    }

    /**
     * Forward navigation skips any step whose credentials already exist. For example, with
     * ScreenScraper credentials but no SteamGridDB key, Intro goes straight to SteamGridDbKey.
     */
    fun onScraperSetupNextStep() {
        val state = _setupState.value
        when (state.scraperSetupStep) {
            ScraperSetupStep.Intro -> {
                // 1. Logged into SS? → next is StgDb (or Ready if already logged into StgDb)
                // 2. Not logged into SS? → next is SsLogin
                val nextStep = when {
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

    /**
     * Back mirrors the forward skips, and back from Intro skips the whole wizard.
     */
    fun onScraperSetupBack() {
        val state = _setupState.value
        when (state.scraperSetupStep) {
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
        if (username.isBlank() || password.isBlank()) {
            _setupState.update {
                it.copy(screenScraperError = context.getString(R.string.setup_scraper_error_required))
            }
            return
        }
        applicationScope.launch {
            // Each outcome that is not cancellation resets screenScraperValidating to false.
            _setupState.update { it.copy(screenScraperValidating = true, screenScraperError = null) }
            try {
                // Validation runs on IO, and the credentials are saved only after it returns true.
                val valid = withContext(Dispatchers.IO) {
                    validateScreenScraperLogin(username, password)
                }
                if (!valid) {
                    _setupState.update { it.copy(screenScraperValidating = false, screenScraperError = context.getString(R.string.setup_scraper_error_invalid)) }
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    saveScreenScraperLogin(username, password)
                }
                _setupState.update { it.copy(screenScraperValidating = false, hasExistingScreenScraperCreds = true, screenScraperError = null) }
                // The flag is updated first, so the next step is chosen with ScreenScraper
                // credentials counted as present.
                onScraperSetupNextStep()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                _setupState.update { it.copy(screenScraperValidating = false, screenScraperError = context.getString(R.string.setup_scraper_error_connection, e.message ?: "Unknown error")) }
            }
        }
    }

    /**
     * Save the trimmed SteamGridDB key; blank keys are ignored.
     */
    fun onScraperSetupSteamGridDbSave(apiKey: String) {
        if (apiKey.isBlank()) return
        applicationScope.launch(Dispatchers.IO) {
            scrapingSettingsRepository.setApiKey("steamgriddb", apiKey.trim())
            // Back on Main, the key is marked present and the wizard advances.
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
                screenScraperValidating = false,
            )
        }
        // The scrape is requested once the initial scan has finished (finishInitialScanIfReady).
        scrapeAfterInitialScan = true
        finishScraperSetup()
    }

    /** Skip scraping but still complete wizard state. */
    fun onScraperSetupSkipped() {
        setupRepository.markScraperSetupWizardShown()
        _setupState.update {
            it.copy(
                showScraperSetupWizard = false,
                scraperSetupStep = ScraperSetupStep.Intro,
                screenScraperValidating = false,
            )
        }
        finishScraperSetup()
    }

    /**
     * Only an advance that lands in LibrarySource starts follow-up work here, which is library
     * source detection; any other resulting phase starts nothing.
     */
    private fun finishScraperSetup() {
        if (advanceFirstRunOnboarding(OnboardingEvent.ScraperSetupFinished) ==
            OnboardingPhase.LibrarySource
        ) {
            applicationScope.launch { beginLibrarySourcePhase() }
        }
    }

    /** Resume any initial scan that was left pending from first run. */
    internal fun resumeInitialScanGate() {
        // Returns early while scans are already counted or a resume is in progress, so repeated
        // calls do not count the same scans twice.
        if (_setupState.value.pendingSetupRomScans > 0 || _setupState.value.isResumingInitialScan) {
            return
        }
        // The resume flag is set before the launch, so a second call made at once sees it.
        _setupState.update { it.copy(isResumingInitialScan = true) }
        applicationScope.launch(Dispatchers.IO) {
            // When nothing is pending in storage, the flow tries to leave the waiting phase
            // directly.
            if (!setupRepository.hasInitialScanPending()) {
                _setupState.update { it.copy(isResumingInitialScan = false) }
                finishInitialScanIfReady()
                return@launch
            }
            // Only non-Android platforms are scanned again; with none, the saved pending flag is
            // cleared.
            val platforms = platformRepository.getAllPlatformsList().filterNot { it.isNativeAndroid }
            if (platforms.isEmpty()) {
                setupRepository.clearInitialScanPending()
                _setupState.update { it.copy(isResumingInitialScan = false) }
                finishInitialScanIfReady()
                return@launch
            }
            // The counter and progress are set before any event is emitted, so each reported
            // completion counts down from the full number.
            _setupState.update {
                it.copy(
                    pendingSetupRomScans = platforms.size,
                    isResumingInitialScan = false,
                    initialScanProgress =
                        InitialScanProgress.begin(platforms.map { platform -> platform.displayName }),
                )
            }
            for (platform in platforms) {
                // emit suspends when the 64-slot buffer is full instead of dropping the event.
                _platformCreatedEvents.emit(
                    PlatformCreatedEvent(platform.id, false),
                )
            }
        }
    }

    /**
     * An install that already holds a user library skips onboarding: every setup step is recorded
     * as done and the phase is saved as Complete.
     */
    private fun runSetupCompletion() {
        setupRepository.markRomFolderSetupShown()
        setupRepository.markPlatformWizardShown()
        setupRepository.markAssetsWizardShown()
        setupRepository.markMediaMigrationWizardShown()
        setupRepository.markScraperSetupWizardShown()
        setupRepository.setOnboardingPhase(OnboardingPhase.Complete)
    }

    /** The ROM folder step was recorded as shown, so its dialog closes. */
    private fun MutableStateFlow<SetupState>.recordRomFolderSetupShown() {
        update { it.copy(showRomRootsSetupDialog = false) }
    }

    /** Opens the platform wizard on what detection found; a manual run with nothing new says why. */
    private fun showDetectedPlatforms(
        isManualTrigger: Boolean,
        platformsToShow: List<PlatformDetector.DetectedPlatform>,
        allDetectedPlatforms: List<PlatformDetector.DetectedPlatform>,
    ) {
        // The wizard shows only when something is left after filtering.
        _setupState.update {
            it.copy(detectedPlatforms = platformsToShow, showPlatformWizard = platformsToShow.isNotEmpty())
        }
        // When a manual run has nothing to show, the toast says either that all found platforms
        // already exist or that none were found.
        if (isManualTrigger && platformsToShow.isEmpty()) {
            _toastMessages.tryEmit(
                context.getString(
                    if (allDetectedPlatforms.isNotEmpty()) R.string.settings_rom_root_all_existing
                    else R.string.settings_rom_root_no_platforms_found,
                ),
            )
        }
    }

    /** The scaffold parent is accepted: the wizard offers the platforms to create folders for. */
    private fun libraryScaffoldDetected(parentUri: Uri, candidates: List<PlatformDetector.DetectedPlatform>) {
        // The stored parent makes a later onPlatformWizardConfirmed send the platforms to folder
        // creation.
        _setupState.update {
            it.copy(
                librarySourceStep = reduceLibrarySourceStep(it.librarySourceStep, LibrarySourceEvent.StorageLocationSelected),
                libraryScaffoldParentUri = parentUri,
                detectedPlatforms = candidates,
                showPlatformWizard = true,
            )
        }
    }

    /** The assets folder is set, so the assets wizard closes. */
    private fun markAssetsWizardMainStep() {
        _setupState.update { it.copy(showAssetsWizard = false) }
    }

    /** Platforms to scan were chosen during onboarding: the initial scan is now pending. */
    private fun updateWizardPhase() {
        // The initial scan is marked pending before the phase is advanced and saved. The event
        // depends on the phase: LibrarySource means library setup finished, and any other phase
        // means platforms were configured.
        setupRepository.markInitialScanPending()
        advanceFirstRunOnboarding(
            if (_setupState.value.onboardingPhase == OnboardingPhase.LibrarySource) OnboardingEvent.LibrarySetupFinished
            else OnboardingEvent.PlatformsConfigured,
        )
    }

    private suspend fun validateScreenScraperLogin(username: String, password: String): Boolean =
        screenScraperProvider.validateCredentials(username, password)

    private fun saveScreenScraperLogin(username: String, password: String) {
        scrapingSettingsRepository.setScreenScraperCredentials(username, password)
    }

    private fun onSteamGridDbKeySaved() {
        _setupState.update { it.copy(hasExistingSteamGridDbKey = true) }
        onScraperSetupNextStep()
    }

    /** Move onboarding out of [OnboardingPhase.WaitingForInitialScan] after all scans complete. */
    private fun finishInitialScanIfReady() {
        // Leaves the waiting phase only when onboarding is at that phase, no scans are pending and
        // no resume is in progress.
        val current = _setupState.value
        if (current.onboardingPhase != OnboardingPhase.WaitingForInitialScan ||
            current.pendingSetupRomScans != 0 ||
            current.isResumingInitialScan
        ) {
            return
        }
        // The summary is computed in the background and can arrive after the phase has advanced; a
        // failure leaves it null.
        applicationScope.launch(Dispatchers.IO) {
            val summary = runCatching { computeInitialLibrarySummary() }.getOrNull()
            _setupState.update { it.copy(initialLibrarySummary = summary) }
        }
        advanceOnboarding(OnboardingEvent.InitialScanFinished)
        // A scrape chosen in the scraper step is requested once, and the flag is cleared.
        if (scrapeAfterInitialScan) {
            scrapeAfterInitialScan = false
            _scrapeAfterSetupRequested.tryEmit(Unit)
        }
    }

    /**
     * Counts visible games in total and the platforms that have at least one visible game. For
     * example, three platforms of which two have visible games give 2.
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
