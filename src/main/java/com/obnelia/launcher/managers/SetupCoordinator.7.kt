package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.R
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.RomRootSource
import com.obnelia.launcher.utils.PlatformDetector
import com.obnelia.launcher.utils.RomFolderDetector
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

@Singleton
class SetupCoordinator @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val setupRepository: SetupRepository,
    private val romRootsRepository: RomRootsRepository,
    @param:ApplicationScope private val applicationScope: CoroutineScope
) {
    private val _setupState = MutableStateFlow(SetupState())
    private val removedSetupAutoRoots = MutableStateFlow<Set<String>>(emptySet())

    /**
     * tryEmit never suspends; when the 4 extra slots are full the message is dropped instead of
     * waiting.
     */
    private val _toastMessages = MutableSharedFlow<String>(extraBufferCapacity = 4)

    private fun createLibraryScaffoldAndContinue(
        selectedPlatforms: List<PlatformDetector.DetectedPlatform>,
        parentUri: Uri
    ) {
        applicationScope.launch(Dispatchers.IO) {
            // Clears a previous failure so a retry starts clean.
            _setupState.update { it.copy(isCreatingScaffold = true, scaffoldFailed = false) }
            try {
                require(selectedPlatforms.isNotEmpty())
                val parent = requireNotNull(DocumentFile.fromTreeUri(context, parentUri))
                // The platform folders are created inside this directory, so it must be writable.
                require(parent.isDirectory && parent.canWrite())
                val plan = resolveLibraryScaffoldPlan(
                    parentUri.toString(),
                    RomFolderDetector.getVolumeAwareDisplayPath(parentUri)
                        ?: RomFolderDetector.getDisplayPath(parentUri),
                    selectedPlatforms.map { it.template.internalName }
                )
                // zip stops at the shorter list, so a platform without a planned folder is dropped
                // here; the set check below catches that before the commit is recorded.
                val committedPlatforms = selectedPlatforms.zip(plan.folders).map { (platform, folder) ->
                    // Reuse an existing platform directory, otherwise create it
                    val directory = parent.findFile(folder.internalName)
                        ?.takeIf(DocumentFile::isDirectory)
                        ?: requireNotNull(parent.createDirectory(folder.internalName))
                    val documentId = requireNotNull(RomFolderDetector.extractDocumentId(directory.uri))
                    platform.copy(
                        folderNames = listOf(directory.name ?: folder.internalName),
                        romFolders = listOf(PlatformDetector.RomFolderLocation(
                            parentUri,
                            documentId,
                            folder.displayPath
                        ))
                    )
                }
                require(canCommitLibraryScaffold(
                    selectedPlatforms.map { it.template.internalName }.toSet(),
                    committedPlatforms.map { it.template.internalName }.toSet()
                ))
                // Recorded before the root is registered and unignored, so the commit start comes
                // first.
                setupRepository.markLibrarySourceCommitStarted(
                    step = LibrarySourceStep.ScaffoldPlatforms,
                    selectedTreeUri = plan.rootUriToRegister
                )
                romRootsRepository.addUserRoot(plan.rootUriToRegister)
                romRootsRepository.unignoreAutoRoot(plan.rootUriToRegister)
                _setupState.update { it.copy(libraryReady = true) }
                setupRepository.markRomFolderSetupShown()
                _setupState.update {
                    it.copy(
                        isCreatingScaffold = false,
                        pendingMessage = null,
                        pendingAction = null
                    )
                }
                onPlatformWizardConfirmed(committedPlatforms)
            } catch (error: CancellationException) {
                // Rethrown so a cancelled job is not reported as a scaffold failure with a toast
                // and scaffoldFailed.
                throw error
            } catch (error: Exception) {
                Log.e("SetupCoordinator", "Unable to create library scaffold", error)
                _toastMessages.tryEmit(
                    context.getString(R.string.onboarding_scaffold_create_failed)
                )
                _setupState.update {
                    it.copy(isCreatingScaffold = false, scaffoldFailed = true)
                }
            }
        }
    }

    suspend fun onSetupRomRootSelected(uri: Uri) {
        withContext(Dispatchers.IO) {
            _setupState.update { it.copy(isProcessingRomRoot = true) }
            try {
                // Normalized keys let two URI spellings of the same folder count as a duplicate.
                val key = RomFolderDetector.normalizedFolderKey(uri.toString(), null)
                val existing = _setupState.value.setupRomRoots
                    .map { RomFolderDetector.normalizedFolderKey(it.treeUri, null) }
                    .toSet()
                if (key in existing) {
                    withContext(Dispatchers.Main) {
                        context.getString(R.string.onboarding_rom_root_duplicate)
                            .also(_toastMessages::tryEmit)
                    }
                    // Leaves only the withContext block; the finally below still clears
                    // isProcessingRomRoot.
                    return@withContext
                }
                val item = RomRootItem(
                    treeUri = uri.toString(),
                    displayPath = RomFolderDetector.getDisplayPath(uri),
                    isSdCard = !uri.toString().contains("primary"),
                    source = RomRootSource.USER_ADDED
                )
                withContext(Dispatchers.Main) {
                    addSetupRomRoot(item)
                }
            } finally {
                _setupState.update { it.copy(isProcessingRomRoot = false) }
            }
        }
    }

    fun onRemoveSetupRomRoot(root: RomRootItem) {
        _setupState.update { state ->
            state.copy(setupRomRoots = state.setupRomRoots.filterNot { it.treeUri == root.treeUri })
        }
        // Only auto-detected roots removed during onboarding are persisted as ignored; other
        // removals only change setup state.
        if (_setupState.value.onboardingPhase != OnboardingPhase.Complete &&
            root.source == RomRootSource.AUTO_DETECTED) {
            // The URI stays in this set only while ignoreAutoRoot is running, marking the root as
            // removed until the repository reflects it.
            removedSetupAutoRoots.update { it + root.treeUri }
            applicationScope.launch(Dispatchers.IO) {
                romRootsRepository.ignoreAutoRoot(root.treeUri)
                removedSetupAutoRoots.update { it - root.treeUri }
            }
        }
    }

}
