package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.util.Log
import com.obnelia.launcher.data.externalmedia.ExternalFrontendRegistry
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import com.obnelia.launcher.utils.PlatformDetector
import dagger.hilt.android.qualifiers.ApplicationContext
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
    @ApplicationContext private val context: Context,
    private val setupRepository: SetupRepository,
    private val platformRepository: PlatformRepository,
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val externalFrontendRegistry: ExternalFrontendRegistry,
    private val applicationScope: CoroutineScope,
) {
    companion object {
        private const val TAG = "SetupCoordinator"
    }

    private val _setupState = MutableStateFlow(SetupState())

    /**
     * The extra buffer lets tryEmit succeed from non-suspending code while collectors lag behind.
     */
    private val _toastMessages = MutableSharedFlow<String>(extraBufferCapacity = 16)

    private val _platformCreatedEvents = MutableSharedFlow<PlatformCreatedEvent>(extraBufferCapacity = 16)

    /**
     * A null uri skips this platform without creating it. Nothing happens when no setup is pending
     * or the index has already run past the list.
     */
    suspend fun onPlatformFolderSelected(uri: Uri?) {
        val currentState = _setupState.value
        val platforms = currentState.pendingPlatformSetup ?: return
        val index = currentState.currentSetupIndex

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

                    val bestPlayerFullName = obneLiaConfigRepository.getBestPlayer(
                        platformShortName = platform.template.internalName,
                        installedPackages = installedEmulators,
                    )

                    val playerData = bestPlayerFullName?.let { platformJsonRepository.getPlayer(it) }

                    var packageName = playerData?.packageName
                    // When no player data is found, or the player has no package, the platform's
                    // own emulator app package is used instead, which may also be null.
                    if (playerData == null || packageName == null) {
                        packageName = platform.emulatorApp?.packageName
                    }

                    val coreName = playerData?.retroArchCoreName

                    // The best player name is stored only when it resolved to player data.
                    // Otherwise only the fallback package is saved, with no core.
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
                    // tryEmit never suspends. The event is lost if the 16-slot buffer is full.
                    _platformCreatedEvents.tryEmit(
                        PlatformCreatedEvent(newPlatformId, false),
                    )
                    withContext(Dispatchers.Main) {
                        advanceToNextPlatform()
                    }
                } catch (e: Exception) {
                    // This also catches failures from advancing, so any error in this step goes
                    // through recovery instead of moving on.
                    Log.e(TAG, "Error creating platform", e)
                    _toastMessages.tryEmit("Error creating platform: ${e.message}")
                    withContext(Dispatchers.Main) {
                        recoverFromPlatformSetupFailure()
                    }
                }
            }
        } else {
            advanceToNextPlatform()
        }
    }

    private fun advanceToNextPlatform() {
        // The index is advanced before the bounds check, so reaching the list size, or having no
        // list, finishes setup.
        val nextIndex = _setupState.value.currentSetupIndex + 1
        _setupState.update { it.copy(currentSetupIndex = nextIndex) }

        val platforms = _setupState.value.pendingPlatformSetup
        if (platforms != null && nextIndex < platforms.size) {
            requestNextPlatformPermission()
        } else {
            finishPlatformSetup()
        }
    }

    private fun recoverFromPlatformSetupFailure() {
        val state = _setupState.value
        val platforms = state.pendingPlatformSetup.orEmpty()
        val recoveryPlan =
            planPlatformSetupFailure(
                isAndroidPlatform = platforms.map { it.isAndroidPlatform() },
                currentSetupIndex = state.currentSetupIndex,
                pendingSetupRomScans = state.pendingSetupRomScans,
            )

        // Retry starts over with the remaining platforms from the plan's index
        _setupState.update {
            // Index 0 refers to the trimmed list. With five platforms and retryFromIndex 2, the
            // list keeps three and index 0 is the old third platform.
            it.copy(
                isPlatformSetupFailed = true,
                pendingPlatformSetup = platforms.drop(recoveryPlan.retryFromIndex),
                currentSetupPlatform = null,
                currentSetupIndex = 0,
                pendingSetupRomScans = recoveryPlan.pendingRomScans,
                initialScanProgress = InitialScanProgress.EMPTY,
            )
        }

        // The stored scan-pending flag is cleared only when the recovery plan leaves no ROM scans
        // outstanding.
        if (recoveryPlan.pendingRomScans == 0) {
            applicationScope.launch(Dispatchers.IO) {
                setupRepository.clearInitialScanPending()
            }
        }
    }

    private fun finishPlatformSetup() {
        // The phase is read before launching, so later state changes cannot change which
        // onboarding flags get cleared.
        val completedOnboardingPhase = _setupState.value.onboardingPhase
        applicationScope.launch(Dispatchers.IO) {
            setupRepository.markPlatformWizardShown()
            if (completedOnboardingPhase == OnboardingPhase.LibrarySource) {
                setupRepository.clearPendingOnboardingExistingRoots()
                setupRepository.clearLibrarySourceCommitStarted()
            }

            // In-memory setup state is reset only after the wizard flags have been saved.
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

    private suspend fun checkAndTriggerMediaMigration() {
        // Once the migration wizard has been shown, it is never offered again.
        if (setupRepository.hasShownMediaMigrationWizard()) {
            finishMediaMigration()
            return
        }
        val installedFrontends = externalFrontendRegistry.getInstalledSupportedFrontends(context.packageManager)
        // The wizard appears only when a supported frontend is installed. Otherwise it is marked
        // shown so this check is not repeated.
        if (installedFrontends.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                _setupState.update {
                    it.copy(
                        mediaMigrationWizardVisible = true,
                        installedFrontends = installedFrontends,
                    )
                }
            }
        } else {
            setupRepository.markMediaMigrationWizardShown()
            finishMediaMigration()
        }
    }

    /**
     * The wizard is marked shown and hidden right away, while the remaining migration finish work
     * runs on the IO dispatcher.
     */
    fun onMediaMigrationSkipped() {
        setupRepository.markMediaMigrationWizardShown()
        _setupState.update {
            it.copy(
                mediaMigrationWizardVisible = false,
                installedFrontends = emptyList(),
            )
        }
        applicationScope.launch(Dispatchers.IO) {
            finishMediaMigration()
        }
    }

}
