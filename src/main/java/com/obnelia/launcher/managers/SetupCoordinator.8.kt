package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.R
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.ui.home.settings.RomRootSource
import com.obnelia.launcher.utils.RomFolderDetector
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Singleton that coordinates ROM folder and assets setup flows.
 *
 * Owns the setup wizard state, folder picker requests and user-facing toast messages.
 */
@Singleton
class SetupCoordinator @Inject constructor(
    private val context: Context,
    private val setupRepository: SetupRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val romRootsRepository: RomRootsRepository,
    private val applicationScope: CoroutineScope
) {

    companion object {
        private const val TAG = "SetupCoordinator"
    }

    private val _setupState = MutableStateFlow(SetupState())
    val setupState: StateFlow<SetupState> = _setupState.asStateFlow()

    // ── Folder picker requests ─────────────────────────────────────────────
    private val _folderPickerRequests = MutableSharedFlow<FolderPickerRequest>(extraBufferCapacity = 1)
    val folderPickerRequests: SharedFlow<FolderPickerRequest> = _folderPickerRequests.asSharedFlow()

    // ── Custom source completion results (one-shot transient channel) ───────
    private val _customSourceResults = MutableSharedFlow<CustomSourceResult>()
    /**
     * The backing flow has no buffer, so emit suspends until every collector takes the value.
     */
    val customSourceResults: SharedFlow<CustomSourceResult> = _customSourceResults.asSharedFlow()

    // ── Generic user-facing toast channel ──────────────────────────────────
    private val _toastMessages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastMessages: SharedFlow<String> = _toastMessages.asSharedFlow()

    internal val setupFlowMutex = kotlinx.coroutines.sync.Mutex()

    // =========================================================================
    // ROM ROOTS SETUP FLOW
    // =========================================================================

    /** User confirmed the detected ROM roots in the picker. */
    suspend fun onRomRootsSetupConfirmed() {
        // The roots are read once, before the IO switch, so later state changes do not affect this
        // pass.
        val roots = readyLibrarySourceRoots(_setupState.value.setupRomRoots)
        withContext(Dispatchers.IO) {
            // Any already granted auto-detected root the user did not keep
            // is ignored so it is not auto-added again on the next
            // detectAllRomFolders() pass.
            val detected = RomFolderDetector.detectAllRomFolders(context)
            val detectedAutoAddedUris = detected
                .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
                .map { it.uri.toString() }
                .toSet()
            val selectedUris = roots.map {
                RomFolderDetector.normalizedFolderKey(it.treeUri, null)
            }.toSet()
            // Keys are compared in normalized form so one folder written as two URI strings still
            // counts as selected. The raw detected URI is what gets ignored.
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
                    setupRepository.addPendingOnboardingExistingRoot(root.treeUri)
                }
            }
            // An empty selection leaves saveRoot unchanged.
            val firstRoot = roots.firstOrNull()
            if (firstRoot != null) {
                _setupState.update { it.copy(saveRoot = Uri.parse(firstRoot.treeUri)) }
            }
            // The flag is persisted first, then mirrored into in-memory state on Main.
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
        // Only the in-memory list is cleared, and nothing marks the ROM folder setup as shown.
        _setupState.update { it.copy(setupRomRoots = emptyList()) }
    }

    /** Single ROM folder picker callback. */
    suspend fun onRomFolderSelected(uri: Uri) {
        _toastMessages.tryEmit(context.getString(R.string.onboarding_library_access_granted))
        // This runs in applicationScope, so startSetupFlow outlives the caller, which returns
        // before it starts.
        applicationScope.launch(Dispatchers.Main) {
            startSetupFlow()
        }
    }

    fun onSelectAssetsFolder() {
        // With no detected assets folder, the picker starts at primary storage.
        val suggestedUri = _setupState.value.detectedAssetsFolder?.suggestedUri
            ?: RomFolderDetector.buildPrimaryStorageUri()
        // tryEmit never suspends. If a request is still buffered it returns false and this one is
        // dropped, and with no collector it is lost.
        _folderPickerRequests.tryEmit(FolderPickerRequest.AssetsFolder(suggestedUri))
    }

    suspend fun onAssetsFolderSelected(uri: Uri) {
        withContext(Dispatchers.IO) {
            try {
                // Create the media subfolder when the picked tree is writable.
                val dir = DocumentFile.fromTreeUri(context, uri)
                // The folder is created only when missing, and an unwritable tree is still saved
                // as the assets path.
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

    private suspend fun finishAssetsSetup() {
        // Onboarding advances before the media migration check runs.
        advanceFirstRunOnboarding(OnboardingEvent.AssetsConfigured)
        checkAndTriggerMediaMigration()
    }
}
