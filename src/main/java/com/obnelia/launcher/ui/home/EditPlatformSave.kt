/*
 * Validates and commits an edit-platform form whose values live in Compose state objects owned by
 * the caller. EditPlatformSave reads those states through property delegates when save() runs, so
 * it sees whatever the form holds at that moment. save() checks for a missing emulator, blank name
 * or missing core, then applies folder removals and additions, persists unhides, reorders
 * collections, and hands every field to onUpdate before writing the custom fields. The top-level
 * predicate holds the emulator rule so it can be evaluated apart from the form.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformLaunchSettings
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel

/**
 * Every state is owned by the caller; this class only reads them, apart from the error flag and
 * the save-in-progress flag.
 */
internal class EditPlatformSave(
    private val platformWithDetails: PlatformWithDetails,
    private val isCustomPlatform: Boolean,
    private val isSystemCollection: Boolean,
    private val unifiedEmulatorOptions: List<EmulatorOption>,
    private val foldersToRemove: Set<String>,
    private val folderCallbacks: EditPlatformFolderCallbacks,
    private val pendingAdds: SnapshotStateList<RomFolder>,
    private val editPlatformViewModel: EditPlatformViewModel,
    private val isCollectionsPlatform: Boolean,
    private val onUpdate: (
        String, String, String?, String?, Float, String?, String?, String?, String?, Boolean, String?, PlatformUpdateOptions,
    ) -> Unit,
    private val onUpdateCustomFields: ((String, String, String) -> Unit)?,
    private val onDismiss: () -> Unit,
    private val selectedEmulatorOptionState: MutableState<EmulatorOption?>,
    private val selectedCustomAppState: MutableState<AppPickerEntry?>,
    private val displayNameState: MutableState<String>,
    private val showErrorState: MutableState<Boolean>,
    private val selectedCustomCoreState: MutableState<String?>,
    private val userCollectionsState: State<List<UserCollection>>,
    private val orderedCollectionsState: MutableState<List<UserCollection>>,
    private val includeSubfoldersState: MutableState<Boolean>,
    private val aspectRatioState: MutableFloatState,
    private val backgroundUriState: MutableState<String?>,
    private val logoUriState: MutableState<String?>,
    private val iconUriState: MutableState<String>,
    private val backgroundMusicUriState: MutableState<String>,
    private val displayPreferenceState: MutableState<String>,
    private val launchAnimationStyleState: MutableState<String>,
    private val introVideoUriState: MutableState<String?>,
    private val coverSpinEnabledState: MutableState<Boolean>,
    private val customAmStartArgumentsState: MutableState<String>,
    private val customExtensionsState: MutableState<String>,
    private val excludedExtensionsState: MutableState<String>,
    private val saveInProgressState: MutableState<Boolean>,
) {
    // Each delegate reads its state on every access, so a value taken during save() reflects the
    // form at that moment, not at construction.
    private val selectedEmulatorOption by selectedEmulatorOptionState
    private val selectedCustomApp by selectedCustomAppState
    private val displayName by displayNameState
    // Declared var so that assignment writes back into the caller's state, letting the form show
    // the error.
    private var showError by showErrorState
    private val selectedCustomCore by selectedCustomCoreState
    private val userCollections by userCollectionsState
    private val orderedCollections by orderedCollectionsState
    private val includeSubfolders by includeSubfoldersState
    private val aspectRatio by aspectRatioState
    private val backgroundUri by backgroundUriState
    private val logoUri by logoUriState
    private val iconUri by iconUriState
    private val backgroundMusicUri by backgroundMusicUriState
    private val displayPreference by displayPreferenceState
    private val launchAnimationStyle by launchAnimationStyleState
    private val introVideoUri by introVideoUriState
    private val coverSpinEnabled by coverSpinEnabledState
    private val customAmStartArguments by customAmStartArgumentsState
    private val customExtensions by customExtensionsState
    private val excludedExtensions by excludedExtensionsState
    private var saveInProgress by saveInProgressState

    // Each early return leaves the dialog open with the error shown; only a full pass reaches
    // onDismiss.
    suspend fun save() {
        try {
            val option = selectedEmulatorOption
            val nativeAndroid = platformWithDetails.platform.isNativeAndroid
            // For example, a non-custom emulator platform with options but none chosen is blocked,
            // and so is any platform whose display name is only spaces.
            if (editPlatformBlocksSaveForMissingEmulator(
                    isSystemCollection = isSystemCollection,
                    isNativeAndroid = nativeAndroid,
                    isCustomPlatform = isCustomPlatform,
                    hasEmulatorSelection = option != null ||
                        (isCustomPlatform && selectedCustomApp != null),
                    hasEmulatorOptions = unifiedEmulatorOptions.isNotEmpty(),
                ) || displayName.isBlank()
            ) {
                showError = true
                return
            }

            // A custom platform falls back to its stored primary emulator package when no app is
            // picked in the form.
            if (isCustomPlatform) {
                val packageName = selectedCustomApp?.packageName
                    ?: platformWithDetails.primaryEmulator?.emulatorPackage
                if (UserPlayerRepository.isRetroArchCoreMissing(packageName, selectedCustomCore)) {
                    showError = true
                    return
                }
            }

            // toList copies the set before iterating, and an id without a matching folder on the
            // platform is skipped.
            foldersToRemove.toList().forEach { folderId ->
                platformWithDetails.romFolders.firstOrNull { it.id == folderId }
                    ?.let { folderCallbacks.onRemoveFolder(it) }
            }
            // The pending list is copied first so that callbacks cannot disturb the iteration;
            // removals run before additions.
            pendingAdds.toList().forEach { folder ->
                folderCallbacks.onAddFolder(folder)
            }

            editPlatformViewModel.persistUnhides()
            // Only ids still present in the user's collections are kept, in dragged order: ordered
            // [3, 1, 7] with valid {1, 3} gives [3, 1].
            if (isCollectionsPlatform) {
                val validIds = userCollections.map { it.id }.toSet()
                val orderedIds = orderedCollections.map { it.id }
                editPlatformViewModel.reorderCollections(orderedIds.filter(validIds::contains))
            }
            // Falls back to an empty string when neither an emulator option nor a custom app is
            // chosen, as on a native Android platform.
            val primaryEmu = option?.packageName
                ?: selectedCustomApp?.packageName
                ?: ""
            // A custom platform that uses a RetroArch package takes the core picked in the form;
            // every other case takes the option's core, which may be null.
            val resolvedCore = if (isCustomPlatform && UserPlayerRepository.isRetroArchPackage(primaryEmu)) {
                selectedCustomCore
            } else {
                option?.coreName
            }
            // ROMs are refreshed only when folders change: with nothing removed or added, toggling
            // subfolders from false to true still gives true.
            val foldersChanged = foldersToRemove.isNotEmpty() ||
                pendingAdds.isNotEmpty() ||
                includeSubfolders != platformWithDetails.platform.includeSubfolders
            onUpdate(
                displayName,
                primaryEmu,
                resolvedCore,
                option?.playerUniqueId,
                aspectRatio,
                backgroundUri,
                logoUri,
                iconUri,
                backgroundMusicUri,
                includeSubfolders,
                displayPreference,
                PlatformUpdateOptions(
                    launchSettings = PlatformLaunchSettings(
                        launchAnimationStyle = launchAnimationStyle,
                        introVideoUri = introVideoUri,
                        coverSpinEnabled = coverSpinEnabled,
                    ),
                    shouldRefreshRoms = foldersChanged,
                ),
            )
            // Custom fields are written after onUpdate, and onUpdateCustomFields may be null, in
            // which case nothing is written.
            if (isCustomPlatform) {
                val appPkg = selectedCustomApp?.packageName
                    ?: platformWithDetails.primaryEmulator?.emulatorPackage
                val coreName = selectedCustomCore
                // Arguments are generated only for a RetroArch app with a non-blank core;
                // otherwise the typed arguments are saved as entered.
                val amArgs = when {
                    appPkg != null && UserPlayerRepository.isRetroArchPackage(appPkg) && !coreName.isNullOrBlank() ->
                        UserPlayerRepository.buildRetroArchAmStartArguments(appPkg, coreName)
                    else -> customAmStartArguments
                }
                onUpdateCustomFields?.invoke(customExtensions, excludedExtensions, amArgs)
            } else if (!isSystemCollection && !nativeAndroid) {
                // Non-custom emulator platforms save their extension lists with empty am-start
                // arguments; system collections and native Android platforms skip this step.
                onUpdateCustomFields?.invoke(customExtensions, excludedExtensions, "")
            }
            // Runs only after every update call has returned without throwing.
            onDismiss()
        } finally {
            // Cleared on every exit, including the validation returns and any exception, so the
            // form never stays stuck in the saving state.
            saveInProgress = false
        }
    }
}

/**
 * True when saving must wait for an emulator: a platform that launches through an emulator (not a
 * system collection, not native Android) has none chosen while there is one to choose, or, for a
 * custom platform, while no app is picked.
 */
internal fun editPlatformBlocksSaveForMissingEmulator(
    isSystemCollection: Boolean,
    isNativeAndroid: Boolean,
    isCustomPlatform: Boolean,
    hasEmulatorSelection: Boolean,
    hasEmulatorOptions: Boolean,
): Boolean {
    // A system collection, a native Android platform or an existing selection never blocks.
    if (isSystemCollection || isNativeAndroid || hasEmulatorSelection) return false
    // A custom platform with no app picked always blocks, whereas a non-custom platform with no
    // options to choose from may still save.
    return isCustomPlatform || hasEmulatorOptions
}
