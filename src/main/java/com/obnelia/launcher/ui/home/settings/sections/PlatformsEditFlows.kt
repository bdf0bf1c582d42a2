/*
 * Chooses what to draw for the platform editor from the active PlatformScreen, passing
 * PlatformsEditorState values and PlatformsEditorCallbacks into the add, edit or collection
 * screens. In the edit flow, callbacks that need the edited platform are wrapped in lambdas that
 * capture it or its id, so the screen only supplies field values. When the state lacks the item a
 * screen needs, a PlaceholderSection titled from a string resource is shown instead. Optional
 * callbacks that are null become null arguments, so the screen receives no handler for that
 * feature.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.ui.home.AddPlatformScreen
import com.obnelia.launcher.ui.home.EditCollectionScreen
import com.obnelia.launcher.ui.home.EditPlatformCollectionCallbacks
import com.obnelia.launcher.ui.home.EditPlatformFolderCallbacks
import com.obnelia.launcher.ui.home.EditPlatformScreen
import com.obnelia.launcher.ui.home.EditPlatformUserPlayerCallbacks
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.settings.PlaceholderSection

@Composable
fun PlatformsEditorContent(
    activeScreen: PlatformScreen,
    state: PlatformsEditorState,
    callbacks: PlatformsEditorCallbacks,
    soundManager: SoundManager,
) {
    // Each branch reads only its own part of the state, so fields for the other screens may be
    // stale or null without effect.
    when (activeScreen) {
        PlatformScreen.Add -> {
            AddPlatformScreen(
                installedEmulators = state.installedEmulators,
                existingPlatformIds = state.existingPlatformInternalNames,
                repository = state.platformJsonRepository,
                onSave = callbacks.onSavePlatform,
                onSaveCustom = callbacks.onSaveCustomPlatform,
                onCancel = callbacks.onCancelAdd,
                soundManager = soundManager,
            )
        }

        PlatformScreen.Edit -> {
            // Copying the property to a local lets the null check smart-cast it, and every lambda
            // below captures this same non-null snapshot instead of reading state again when
            // invoked later.
            val editingPlatform = state.editingPlatform
            if (editingPlatform == null) {
                PlaceholderSection(stringResource(R.string.dialog_edit_platform_title))
            } else {
                // onSave prepends editingPlatform to the twelve edited values and forwards them to
                // onUpdatePlatform in the same order. onUpdateCustomFields is likewise wrapped to
                // insert the platform id as its first argument; if the host callback is null, null
                // is passed.
                EditPlatformScreen(
                    platform = editingPlatform,
                    onSave = { displayName, emulatorPackage, path1, path2, gridScale, imagePath, bgMusicUri, bgImagePath, bgVideoUri, resetAuto, wholeSegment, updateOptions ->
                        callbacks.onUpdatePlatform(editingPlatform, displayName, emulatorPackage, path1, path2, gridScale, imagePath, bgMusicUri, bgImagePath, bgVideoUri, resetAuto, wholeSegment, updateOptions)
                    },
                    onDelete = { callbacks.onDeletePlatform(editingPlatform) },
                    onCancel = callbacks.onCancelAdd,
                    soundManager = soundManager,
                    folderCallbacks = object : EditPlatformFolderCallbacks {
                        // Passed through unchanged because its type already matches; only the
                        // removal below needs the platform bound.
                        override val onAddFolder = callbacks.onAddFolder
                        override val onRemoveFolder: suspend (RomFolder) -> Unit = { folder ->
                            callbacks.onRemoveFolder(editingPlatform, folder)
                        }
                        override val onAndroidAppsChanged = callbacks.onAndroidAppsChanged
                    },
                    isSystemCollection = SystemCollections.isSystemCollection(editingPlatform.platform.id),
                    assetsBasePath = state.assetsBasePath,
                    onImportBackgroundMusic = callbacks.onImportBackgroundMusic,
                    collectionCallbacks = object : EditPlatformCollectionCallbacks {
                        // Both collection callbacks are forwarded as they are, with no platform
                        // bound.
                        override val onOpenCollectionCreator = callbacks.onOpenCollectionCreator
                        override val onOpenCollectionEditor = callbacks.onOpenCollectionEditor
                    },
                    customArguments = state.customPlatformAmStartArguments,
                    onUpdateCustomFields = callbacks.onUpdateCustomFields?.let { update ->
                        { exts, excludedExts, args ->
                            update(editingPlatform.platform.id, exts, excludedExts, args)
                        }
                    },
                    userPlayerCallbacks = run {
                        // Copying the three nullable callbacks to locals lets the null checks
                        // smart-cast them. The object is built only if all three are non-null; if
                        // any one is missing, null is passed for the whole group.
                        val addUserPlayer = callbacks.onAddUserPlayer
                        val updateUserPlayer = callbacks.onUpdateUserPlayer
                        val deleteUserPlayer = callbacks.onDeleteUserPlayer
                        if (addUserPlayer != null &&
                            updateUserPlayer != null &&
                            deleteUserPlayer != null
                        ) {
                            // The id is read once and captured by all three lambdas. For example,
                            // onDeleteUserPlayer("p1", done) calls deleteUserPlayer(platformId,
                            // "p1", done).
                            val platformId = editingPlatform.platform.id
                            object : EditPlatformUserPlayerCallbacks {
                                override val onAddUserPlayer = { name: String, emulatorPackage: String, amStartArguments: String, onComplete: () -> Unit ->
                                    addUserPlayer(platformId, name, emulatorPackage, amStartArguments, onComplete)
                                }
                                override val onUpdateUserPlayer = { playerUniqueId: String, name: String, emulatorPackage: String, amStartArguments: String, onComplete: () -> Unit ->
                                    updateUserPlayer(platformId, playerUniqueId, name, emulatorPackage, amStartArguments, onComplete)
                                }
                                override val onDeleteUserPlayer = { playerUniqueId: String, onComplete: () -> Unit ->
                                    deleteUserPlayer(platformId, playerUniqueId, onComplete)
                                }
                            }
                        } else {
                            null
                        }
                    },
                    selectedTab = state.platformEditorTab,
                    onTabSelected = callbacks.onPlatformEditorTabChanged,
                    tabNavigationButtons = state.settingsTabNavigationButtons,
                )
            }
        }

        PlatformScreen.EditCollection -> {
            // Ni collection à éditer ni création en cours : on affiche le placeholder.
            val requestedButFollowerMissing =
                state.editingCollection == null && !state.isCreatingCollection
            if (requestedButFollowerMissing) {
                PlaceholderSection(stringResource(R.string.settings_collection_editor_title))
            } else {
                // collection is null here only in creation mode, because the case with no
                // collection and no creation was handled above. Both values come from the state
                // separately, so a non-null collection can also be passed while isCreationMode is
                // true.
                EditCollectionScreen(
                    collection = state.editingCollection,
                    isCreationMode = state.isCreatingCollection,
                    selectedTab = state.collectionEditorTab,
                    onTabSelected = callbacks.onCollectionEditorTabChanged,
                    onCancel = callbacks.onCancelCollectionEdit,
                    soundManager = soundManager,
                    tabNavigationButtons = state.settingsTabNavigationButtons,
                )
            }
        }

        // The list case produces no content from this function.
        PlatformScreen.List -> Unit
    }
}
