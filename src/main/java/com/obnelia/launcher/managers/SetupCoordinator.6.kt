package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import com.obnelia.launcher.utils.PlatformDetector
import com.obnelia.launcher.utils.RomFolderDetector
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class SetupCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    @Named("ApplicationScope") private val applicationScope: CoroutineScope
) {

    private val _setupState = MutableStateFlow(SetupState())
    /**
     * tryEmit does not suspend. While one request is still buffered, another emit returns false
     * and that request is lost.
     */
    private val _folderPickerRequests = MutableSharedFlow<FolderPickerRequest>(extraBufferCapacity = 1)

    /**
     * Toasts never suspend the sender. When four messages are waiting, the oldest is dropped for
     * the new one.
     */
    private val _toastMessages = MutableSharedFlow<String>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun detectPlatformsForNewRoot(rootUri: Uri) {
        applicationScope.launch(Dispatchers.IO) {
            runPlatformDetection(rootUri = rootUri)
        }
    }

    fun onRomFolderAccessGranted() {
        val presentation = resolveLibrarySourcePresentation(_setupState.value.setupRomRoots)
        // Nothing is emitted when no folder is waiting for a grant.
        val pending = presentation.pendingGrantFolder ?: return
        _folderPickerRequests.tryEmit(FolderPickerRequest.RomFolder(Uri.parse(pending.treeUri)))
    }

    fun onAddSetupRomRoot() {
        val initialUri = RomFolderDetector.buildPrimaryStorageUri()
        _folderPickerRequests.tryEmit(FolderPickerRequest.SetupRomRoot(initialUri))
    }

    fun onChooseFirstSetupRomRoot() {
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
        val targetUri = when (storageTarget) {
            LibraryScaffoldStorageTarget.InternalStorage -> RomFolderDetector.buildPrimaryStorageUri()
            LibraryScaffoldStorageTarget.SdCard -> RomFolderDetector.buildRemovableStorageUri(context)
        }
        // The target is stored before the picker opens, because the returned parent is checked
        // against it in onLibraryScaffoldParentSelected.
        _setupState.update { it.copy(libraryScaffoldStorageTarget = storageTarget) }
        _folderPickerRequests.tryEmit(FolderPickerRequest.LibraryScaffoldParent(targetUri))
    }

    fun onLibraryScaffoldParentSelected(parentUri: Uri) {
        if (!isSelectedLibraryScaffoldStorage(parentUri)) {
            _toastMessages.tryEmit(
                context.getString(R.string.onboarding_scaffold_storage_mismatch)
            )
            return
        }
        applicationScope.launch(Dispatchers.IO) {
            try {
                val parent = requireNotNull(DocumentFile.fromTreeUri(context, parentUri))
                // A failed require throws IllegalArgumentException, which the Exception catch
                // turns into the create-failed toast.
                require(parent.isDirectory && parent.canWrite())
                // Both emulator detection and the platform templates below receive this
                // repository, so it is initialized first.
                if (!platformJsonRepository.isInitialized()) {
                    platformJsonRepository.initialize()
                }

                val detectedEmulators = detectInstalledEmulators(
                    packageManager = context.packageManager,
                    platformRepository = platformJsonRepository,
                    emulatorRepository = emulatorRepository
                )

                // Only platforms that are not already configured go into the scaffold.
                val installedPlatformNames = platformRepository
                    .getAllPlatforms()
                    .first()
                    .map { it.internalName }
                    .toSet()
                // filterNot runs after ordering, so the remaining platforms keep the scaffold
                // order. Both emulator fields use the same predicate, so hasCompatibleEmulator is
                // true exactly when installedEmulator is non-null.
                val detectedPlatforms = PlatformEmulatorCompatibility
                    .getAllPlatformTemplates(platformJsonRepository)
                    .orderLibraryScaffoldPlatforms()
                    .filterNot { platform -> platform.internalName in installedPlatformNames }
                    .map { platform ->
                        PlatformDetector.DetectedPlatform(
                            platform = platform,
                            requiredFolders = emptyList(),
                            detectedSubfolders = emptyList(),
                            hasCompatibleEmulator = detectedEmulators.any { emulator ->
                                emulator.installed &&
                                    platform.compatibleEmulatorPackages.contains(emulator.packageName)
                            },
                            installedEmulator = detectedEmulators.firstOrNull { emulator ->
                                emulator.installed &&
                                    platform.compatibleEmulatorPackages.contains(emulator.packageName)
                            }
                        )
                    }

                // Results are handed back on the main dispatcher. The detection work above stays
                // on IO.
                withContext(Dispatchers.Main) {
                    libraryScaffoldDetected(parentUri, detectedPlatforms)
                }
            } catch (error: CancellationException) {
                // Cancellation must propagate. The generic catch below would otherwise report a
                // cancelled job as a failed scaffold.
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
        // A null target means no storage was chosen, so the comparison is false and every parent
        // is rejected until onCreateLibraryScaffold has run.
        return _setupState.value.libraryScaffoldStorageTarget?.accepts(parentUri) == true
    }

}
