package com.obnelia.launcher.managers

import android.util.Log
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.utils.PlatformDetector
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Runs the platform wizard. Selected platforms are created one at a time: each creation runs on
 * IO, then currentSetupIndex is advanced on Main and the next platform is started.
 */
@Singleton
class SetupCoordinator @Inject constructor(
    private val setupRepository: SetupRepository,
    private val platformRepository: PlatformRepository,
    private val applicationScope: CoroutineScope,
    private val _setupState: MutableStateFlow<SetupState>,
    private val _toastMessages: MutableSharedFlow<String>,
    private val _platformCreatedEvents: MutableSharedFlow<PlatformCreatedEvent>,
) {
    suspend fun onPlatformWizardConfirmed(selectedPlatforms: List<PlatformDetector.DetectedPlatform>) {
        val parentUri = _setupState.value.libraryScaffoldParentUri
        // A pending scaffold parent takes over the whole confirm step. None of the checks below
        // run for it.
        if (parentUri != null) {
            createLibraryScaffoldAndContinue(selectedPlatforms, parentUri)
            return
        }
        if (selectedPlatforms.isEmpty() && _setupState.value.onboardingPhase != OnboardingPhase.Complete) {
            // Nothing selected during onboarding: keep the wizard open.
            _setupState.update {
                it.copy(showPlatformWizardDialog = true)
            }
            return
        }
        // The first confirm during LibrarySource records that the commit has started and locks
        // Back. After that, onPlatformWizardBack returns early.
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
        val created = selectedPlatforms.filterNot { it.isAndroidPlatform() }

        val counted = created.size
        // Choosing only Android platforms leaves the phase unchanged.
        val phaseAdvanced = counted > 0 && _setupState.value.onboardingPhase != OnboardingPhase.Complete
        if (phaseAdvanced) {
            withContext(Dispatchers.IO) {
                updateWizardPhase()
            }
        }
        val lines = created.map { it.template.displayName }
        _setupState.update { s ->
            val scanProgress = resolveConfirmScanProgress(
                phaseAdvanced,
                s.pendingSetupRomScans > 0,
                lines,
                s.initialScanProgress,
            )
            s.copy(
                showPlatformWizardDialog = false,
                pendingPlatformSetup = selectedPlatforms,
                currentSetupIndex = 0,
                pendingSetupRomScans = s.pendingSetupRomScans + counted,
                initialScanProgress = scanProgress,
            )
        }
        // An empty selection only reaches here once onboarding is Complete. The dialog closes and
        // no platform is created.
        if (selectedPlatforms.isNotEmpty()) {
            requestNextPlatformPermission()
        }
    }

    /**
     * During onboarding, skipping goes back to the library source wizard and drops any scaffold
     * parent. Afterwards it just closes the wizard and starts media migration in the background.
     */
    fun onPlatformWizardSkipped() {
        if (_setupState.value.onboardingPhase != OnboardingPhase.Complete) {
            _setupState.update {
                it.copy(
                    showLibrarySourceWizardDialog = true,
                    libraryScaffoldParentUri = null,
                    showPlatformWizardDialog = false,
                    detectedPlatforms = emptyList(),
                )
            }
            return
        }
        _setupState.update {
            it.copy(showPlatformWizardDialog = false)
        }
        applicationScope.launch(Dispatchers.IO) {
            checkAndTriggerMediaMigration()
        }
    }

    fun onPlatformWizardBack() {
        val state = _setupState.value
        if (state.onboardingPhase == OnboardingPhase.Complete) {
            onPlatformWizardSkipped()
            return
        }
        // Once the library source commit has started, Back does nothing outside Complete.
        if (state.librarySourceBackLocked) return
        if (state.librarySourceStep == LibrarySourceStep.ScaffoldPlatforms) {
            _setupState.update {
                it.copy(
                    librarySourceStep = reduceLibrarySourceStep(
                        it.librarySourceStep,
                        LibrarySourceEvent.Back,
                    ),
                    libraryScaffoldParentUri = null,
                    libraryScaffoldError = null,
                    showPlatformWizardDialog = false,
                    detectedPlatforms = emptyList(),
                )
            }
        } else {
            // Persisting the phase runs in the background. The in-memory state below switches at
            // once.
            applicationScope.launch(Dispatchers.IO) {
                setupRepository.setOnboardingPhase(OnboardingPhase.LibrarySource)
            }
            _setupState.update {
                it.copy(
                    onboardingPhase = OnboardingPhase.LibrarySource,
                    showLibrarySourceWizardDialog = true,
                    showPlatformWizardDialog = false,
                    detectedPlatforms = emptyList(),
                )
            }
        }
    }

    private fun requestNextPlatformPermission() {
        val state = _setupState.value
        // A null list means no setup run is in progress.
        val platforms = state.pendingPlatformSetup ?: return
        val index = state.currentSetupIndex

        // The index reaches the list size after the last platform, and the setup is then finished.
        if (index >= platforms.size) {
            finishPlatformSetup()
            return
        }

        val platform = platforms[index]

        if (platform.isAndroidPlatform()) {
            createAndroidPlatform(platform)
        } else {
            createPlatform(platform)
        }
    }

    private fun createAndroidPlatform(platform: PlatformDetector.DetectedPlatform) {
        applicationScope.launch(Dispatchers.IO) {
            try {
                val platformId = platformRepository.addPlatform(
                    platform.template.internalName,
                    platform.template.displayName,
                    platform.template.defaultColorHex,
                    breadcrumbLabels = emptyList(),
                    cardAspectRatio = 2f / 3f,
                    isNativePlatform = true
                )
                // tryEmit does not suspend. If the flow cannot take the event right away, it is
                // dropped.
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

    private fun createPlatform(platform: PlatformDetector.DetectedPlatform) {
        applicationScope.launch(Dispatchers.IO) {
            val platformId = platformRepository.addPlatform(
                platform.template.internalName,
                platform.template.displayName,
                platform.template.defaultColorHex,
            )
            _platformCreatedEvents.tryEmit(PlatformCreatedEvent(platformId, false))
            withContext(Dispatchers.Main) {
                // The index is advanced inside update, then read again by the next call on Main.
                // The increment must come first or the same platform would be created again.
                _setupState.update {
                    it.copy(currentSetupIndex = it.currentSetupIndex + 1)
                }
                requestNextPlatformPermission()
            }
        }
    }
}
