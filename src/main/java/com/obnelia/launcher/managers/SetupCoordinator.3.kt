package com.obnelia.launcher.managers

import android.content.Context
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.ui.home.settings.RomRootSource
import com.obnelia.launcher.utils.RomFolderDetector
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

@Singleton
class SetupCoordinator
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val setupRepository: SetupRepository,
        private val platformRepository: PlatformRepository,
        private val romRootsRepository: RomRootsRepository,
    ) {
        private val _setupState = MutableStateFlow(SetupState())
        private val removedSetupAutoRoots = MutableStateFlow<Set<String>>(emptySet())

        // Resumes work for the saved phase; Welcome, BrowsingStyle, FeatureTour and Complete need
        // none here.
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
                OnboardingPhase.LibrarySource -> beginLibrarySourcePhase()
                OnboardingPhase.PlatformSelection -> withContext(Dispatchers.IO) { checkAndTriggerPlatformWizard() }
                OnboardingPhase.WaitingForInitialScan -> resumeInitialScanGate()
            }
        }

        private suspend fun beginLibrarySourcePhase() {
            // A pending commit's scaffold root is re-registered as a user root before the wizard resumes.
            val pendingCommit = withContext(Dispatchers.IO) {
                setupRepository.pendingLibrarySourceCommit()?.also { commit ->
                    commit.scaffoldRootUri?.let { uri ->
                        romRootsRepository.addUserRoot(uri)
                        // Clearing the ignore mark keeps this root out of the ignored keys used
                        // when library source candidates are built.
                        romRootsRepository.unignoreAutoRoot(uri)
                    }
                }
            }
            // The wizard opens only when a commit is pending, resuming at its step; otherwise the
            // step resets to ExistingFolders.
            _setupState.update {
                it.copy(
                    libraryWizardStep = pendingCommit?.step ?: LibrarySourceStep.ExistingFolders,
                    showLibraryWizard = pendingCommit != null,
                )
            }
            continueFromLibrarySource()
        }

        private suspend fun continueFromLibrarySource() {
            withContext(Dispatchers.IO) {
                val shownBefore = setupRepository.hasShownRomFolderSetup()
                val skippedBefore = setupRepository.hasSkippedRomFolderSetup()
                val hasUserRoots = romRootsRepository.userRoots.first().isNotEmpty()
                val hasEnabledFolders = platformRepository.getAllRomRootFolderPaths().isNotEmpty()
                val shouldProceed =
                    shouldRunRomFolderSetup(
                        RomSetupGateState(
                            shownBefore = shownBefore,
                            skippedBefore = skippedBefore,
                            hasUserRoots = hasUserRoots,
                            hasEnabledFolders = hasEnabledFolders,
                        ),
                    )
                if (!shouldProceed) {
                    // Setup is skipped because folders already exist, so it is recorded as shown;
                    // when it was already shown or skipped, nothing more is written.
                    if (!shownBefore && !skippedBefore && (hasUserRoots || hasEnabledFolders)) {
                        setupRepository.markRomFolderSetupShown()
                    }
                    checkAndTriggerPlatformWizard()
                    return@withContext
                }

                val detectedFolders = RomFolderDetector.detectAllRomFolders(context)
                val ignoredStoredRoots = romRootsRepository.ignoredAutoRoots.first()
                // Stored ignored roots and roots removed during this setup are normalized with the
                // same key function used for the visible roots, so equal folders match despite
                // different URI forms.
                val ignored = (ignoredStoredRoots + removedSetupAutoRoots.value)
                    .mapTo(mutableSetOf()) { RomFolderDetector.normalizedFolderKey(it, null) }
                // Folders that detectedLibraryFolder cannot map are dropped.
                val detected = detectedFolders.mapNotNull(::detectedLibraryFolder)
                val candidates =
                    buildLibrarySourceCandidates(
                        detected = detected,
                        ignoredRoots = ignored,
                    )
                // User-added roots are read from the current state so roots added earlier in setup
                // survive this rebuild of the list.
                val existingUserRoots = _setupState.value.setupRomRoots
                    .filter { it.source == RomRootSource.USER_ADDED }
                // Candidates come before existing user roots, so when both share a normalized key,
                // the detected candidate is the entry kept.
                val visibleRoots = candidates + existingUserRoots
                // Keeps only the first root for each normalized folder key.
                val visibleRootKeys = mutableSetOf<String>()
                val dedupedRoots =
                    visibleRoots.filter { root ->
                        visibleRootKeys.add(RomFolderDetector.normalizedFolderKey(root.treeUri, null))
                    }
                _setupState.update {
                    it.copy(
                        showRomFolderSetup = true,
                        setupRomRoots = dedupedRoots,
                    )
                }
            }
        }

    }
