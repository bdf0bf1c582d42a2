package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.util.Log
import com.obnelia.launcher.R
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import com.obnelia.launcher.utils.PlatformDetector
import com.obnelia.launcher.utils.RomFolderDetector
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

@Singleton
class SetupCoordinator @Inject constructor(
    private val context: Context,
    private val setupRepository: SetupRepository,
    private val platformRepository: PlatformRepository,
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val romRootsRepository: RomRootsRepository,
    @ApplicationScope private val applicationScope: CoroutineScope
) {
    private val _setupState = MutableStateFlow(SetupState())
    val setupState: StateFlow<SetupState>
        get() = _setupState.asStateFlow()

    /**
     * With no replay and one extra buffer slot, tryEmit from the IO thread never suspends. A
     * message is lost if nobody is collecting, or if the buffer is already full.
     */
    private val _toastMessages = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
    val toastMessages: SharedFlow<String>
        get() = _toastMessages.asSharedFlow()

    companion object

// ─── Platform Setup Wizard ────────────────────────────────────────────────

    fun detectPlatformsAndShowWizard(isManualTrigger: Boolean) {
        applicationScope.launch(Dispatchers.IO) {
            _setupState.update { it.copy(isDetectingPlatforms = true) }
            // Stays true unless detection fails with an exception
            var detectionSucceeded = true
            try {
                if (!platformJsonRepository.isInitialized()) {
                    platformJsonRepository.initialize()
                }

                val packageManager = context.packageManager
                val detected = detectInstalledEmulators(
                    packageManager,
                    platformJsonRepository,
                    emulatorRepository
                )

                val userRoots = romRootsRepository.getUserRoots().first()

                // Build a dedup key set from ignored auto roots to skip re-discovered roots
                val ignoredAutoRoots = romRootsRepository.getIgnoredAutoRoots().first()
                val ignoredAutoKeys = ignoredAutoRoots.map { RomFolderDetector.normalizedFolderKey(it, null) }.toSet()

                val allDetected = RomFolderDetector.detectAllRomFolders(context)
                // Only folders whose access is already granted are used, minus those the user
                // chose to ignore.
                val allPlatformRootUris = allDetected
                    .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
                    .map { it.uri }
                    .filter { RomFolderDetector.normalizedFolderKey(it.toString(), null) !in ignoredAutoKeys }

                val platformParent = _setupState.value.customParentFolderUri
                // The custom parent folder is added first, and distinctBy keeps the first item for
                // each normalized key, so it wins over a duplicate auto-detected or user root.
                val rootUris = buildList {
                    if (platformParent != null) add(platformParent)
                    addAll(allPlatformRootUris)
                    // User roots that fail to parse are dropped and do not abort detection.
                    addAll(userRoots.mapNotNull { runCatching { Uri.parse(it) }.getOrNull() })
                }.distinctBy { RomFolderDetector.normalizedFolderKey(it.toString(), null) }

                    val detectedPlatforms = PlatformDetector.detectAvailablePlatformsForRoots(
                        context = context,
                        installedEmulators = detected,
                        rootUris = rootUris,
                        emulatorRepository = emulatorRepository,
                        platformJsonRepository = platformJsonRepository,
                        excludedFilePatternsProvider = { name ->
                            obneLiaConfigRepository.getExcludedFilePatterns(name)
                        }
                    )

                val shouldFilter = shouldFilterDetectedPlatforms(
                    isManualTrigger,
                    _setupState.value.onboardingPhase
                )
                // When filtering, platforms already saved are hidden, but the full detected list
                // is still passed on.
                val filteredPlatforms = if (shouldFilter) {
                    val existing = platformRepository.getAllPlatforms().first()
                        .map { it.internalName }.toSet()
                    detectedPlatforms.filterNot { it.template.internalName in existing }
                } else {
                    detectedPlatforms
                }

                // Switched to Main because showDetectedPlatforms is called from the IO job.
                withContext(Dispatchers.Main) {
                    showDetectedPlatforms(
                        isManualTrigger = isManualTrigger,
                        platformsToShow = filteredPlatforms,
                        allDetectedPlatforms = detectedPlatforms
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the job instead of being reported as
                // a detection error with a toast.
                throw e
            } catch (e: Exception) {
                detectionSucceeded = false
                Log.e("SetupCoordinator", "Error detecting platforms", e)
                _toastMessages.tryEmit(context.getString(R.string.error_detecting_platforms, e.message))
            } finally {
                // Cleared in finally so the detecting flag never stays set after a failure or a
                // cancellation.
                _setupState.update { it.copy(isDetectingPlatforms = false) }
            }

            // The follow-up steps below run only for automatic triggers and read the state after
            // showDetectedPlatforms has run.
            if (!isManualTrigger) {
                if (_setupState.value.onboardingPhase == OnboardingPhase.Complete) {
                    // This is marked even when detection failed.
                    setupRepository.markPlatformWizardShown()
                }
                // A failed detection also leaves the list empty, so detectionSucceeded keeps an
                // error from advancing setup.
                if (detectionSucceeded && _setupState.value.detectedPlatforms.isEmpty()) {
                    if (_setupState.value.onboardingPhase == OnboardingPhase.Complete) {
                        checkAndTriggerMediaMigration()
                    } else if (_setupState.value.librarySourceBackLocked) {
                        finishPlatformSetup()
                    } else {
                        _setupState.update { it.copy(showSetupFinishedDialog = true) }
                    }
                }
            }
        }
    }

}
