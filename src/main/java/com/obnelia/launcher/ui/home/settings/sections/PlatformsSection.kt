/*
 * Shows either a browsable list of platforms or an editor for adding or editing a platform or a
 * collection, chosen by activeScreen. The parameters are packed into a state object and a callback
 * object for whichever child is shown; most callbacks pass through unchanged. The one exception is
 * the platform click handler in the list, which first records the clicked platform's id. A
 * LaunchedEffect watches screen changes, and when the user comes back to the list from any other
 * screen it sets a flag that tells the list to focus that recorded platform again, until the user
 * interacts.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.audio.BackgroundAudioError
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.utils.RomFolderDetector

/**
 * Most parameters have defaults, so callers pass only what their screen needs. The default
 * onImportBackgroundMusic does no import and always returns an AssetsFolderMissing error.
 */
@Composable
fun PlatformsSection(
    activeScreen: PlatformScreen,
    platforms: List<PlatformWithDetails>,
    platformOrder: Map<String, Int> = emptyMap(),
    collectionOrder: Map<String, Int> = emptyMap(),
    onAddPlatform: () -> Unit,
    onPlatformClick: (PlatformWithDetails) -> Unit = {},
    onRefreshPlatform: (PlatformWithDetails) -> Unit = {},
    onRefreshAllPlatforms: () -> Unit = {},
    focusedPlatformId: String? = null,
    showPlatformNames: Boolean = false,
    installedEmulators: List<EmulatorApp>,
    repository: PlatformJsonRepository? = null,
    onSavePlatform: (
        targetFolderId: String,
        displayName: String,
        emulatorName: String,
        extensions: String,
        orientation: String,
        folders: List<RomFolderDetector.RomFolderInfo>,
        coverScale: Float
    ) -> Unit,
    onSaveCustomPlatform: ((
        platformName: String,
        fullName: String,
        extensions: String,
        emulatorName: String,
        emulatorLaunchPackageName: String,
        folders: List<RomFolderDetector.RomFolderInfo>,
        coverScale: Float
    ) -> Unit)? = null,
    onCancelAdd: () -> Unit,
    onCancelCollectionEdit: () -> Unit = {},
    onOpenCollectionCreator: () -> Unit = {},
    onReorderPlatforms: (List<String>) -> Unit,
    details: PlatformWithDetails?,
    collection: UserCollection? = null,
    collectionEnabled: Boolean = false,
    onOpenCollectionEditor: (UserCollection) -> Unit = {},
    collectionTab: CollectionEditorTab = CollectionEditorTab.Info,
    onCollectionEditorTabChanged: (CollectionEditorTab) -> Unit = {},
    platformTab: PlatformEditorTab = PlatformEditorTab.Setup,
    onPlatformEditorTabChanged: (PlatformEditorTab) -> Unit = {},
    onUpdatePlatform: (
        platform: PlatformWithDetails,
        displayName: String,
        emulatorName: String,
        emulatorLaunchPackageName: String?,
        orientation: String?,
        coverScale: Float,
        exclusionRules: String?,
        customFields: String?,
        userPlayers: String?,
        manufacturerName: String?,
        isForcedCustom: Boolean,
        source: String?,
        options: PlatformUpdateOptions
    ) -> Unit,
    onDeletePlatform: (PlatformWithDetails) -> Unit,
    onAddFolder: suspend (RomFolder) -> Unit,
    onRemoveFolder: suspend (PlatformWithDetails, RomFolder) -> Unit,
    onTriggerPlatformWizard: () -> Unit = {},
    platformsEnabled: Boolean = false,
    onAndroidAppsChanged: (String) -> Unit = {},
    androidAppsEnabled: Boolean = false,
    onEnableAllCollectionChanged: (Boolean) -> Unit = {},
    allCollectionEnabled: Boolean = true,
    onEnableFavoritesCollectionChanged: (Boolean) -> Unit = {},
    favoritesEnabled: Boolean = true,
    onEnableRecentlyPlayedCollectionChanged: (Boolean) -> Unit = {},
    recentlyPlayedEnabled: Boolean = true,
    onEnableCollectionsPlatformChanged: (Boolean) -> Unit = {},
    browseIndex: Int = 0,
    browseCount: Int = 0,
    browseFlag: Int = 0,
    onTogglePlatformVisibility: (PlatformWithDetails) -> Unit = {},
    backgroundMusicName: String? = null,
    buttons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    onImportBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult = {
        BackgroundAudioSaveResult.Error(BackgroundAudioError.AssetsFolderMissing)
    },
    backgroundMusicPath: String? = null,
    onUpdateCustomFields: ((platform: String, fullName: String, manufacturerName: String, source: String) -> Unit)? = null,
    onAddUserPlayer: ((playerName: String, pictureFileName: String?, dataFolderName: String?, heroCornerImageFileName: String?, logoImportMessage: () -> Unit) -> Unit)? = null,
    onUpdateUserPlayer: ((oldFileName: String, playerName: String, pictureFileName: String?, dataFolderName: String?, heroCornerImageFileName: String?, logoImportMessage: () -> Unit) -> Unit)? = null,
    onDeleteUserPlayer: ((fileName: String, dataFolderName: String?, imageImportMessage: () -> Unit) -> Unit)? = null,
) {
    // Read from the composition local and handed only to the editor content; the list branch does
    // not use it.
    val soundManager = LocalSoundManager.current
    // Held here rather than inside the list. PlatformsSection stays composed while the editor is
    // shown, so the scroll position is still there when the list comes back.
    val listState = rememberLazyListState()
    // Saveable, so the id of the last clicked platform survives configuration changes and
    // saved-state restoration. It is set only by the click handler and is never cleared in this
    // function.
    var returnPlatformId by rememberSaveable { mutableStateOf<String?>(null) }
    // True only between returning to the list and the user's next interaction. While true, the
    // list is asked to focus returnPlatformId.
    var restorePlatformFocus by rememberSaveable { mutableStateOf(false) }
    // Plain remember, starting at the current screen. On the effect's first run previous and
    // current are equal, so no return to the list is detected on first composition.
    var previousPlatformScreen by remember { mutableStateOf(activeScreen) }

    // Runs again on every change of activeScreen. Example: previous Edit, new List and
    // returnPlatformId "snes" gives returnedToList true, so the focus flag is set; going from List
    // to Add gives false.
    LaunchedEffect(activeScreen) {
        val returnedToList = previousPlatformScreen != PlatformScreen.List &&
            activeScreen == PlatformScreen.List
        // Updated after the comparison above, so the next change is compared against this screen.
        previousPlatformScreen = activeScreen
        // Only ever sets the flag to true. Clearing it is left to the click handler and to
        // onInteraction, so a return without a recorded platform leaves focus alone.
        if (returnedToList && returnPlatformId != null) {
            restorePlatformFocus = true
        }
    }

    // Edit and EditCollection fill the area edge to edge. List and Add get 16dp of padding on
    // every side.
    Column(
        modifier = if (activeScreen == PlatformScreen.EditCollection || activeScreen == PlatformScreen.Edit) {
            Modifier.fillMaxSize()
        } else {
            Modifier
                .fillMaxSize()
                .padding(16.dp)
        },
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        when (activeScreen) {
            // The list receives a snapshot of the parameters, built again on every recomposition,
            // plus the shared listState.
            PlatformScreen.List -> PlatformsBrowseSection(
                state = PlatformsBrowseState(
                    platforms = platforms,
                    romCounts = platformOrder,
                    hiddenCounts = collectionOrder,
                    refreshingPlatformId = focusedPlatformId,
                    isRefreshingAll = showPlatformNames,
                    isDetectingPlatforms = platformsEnabled,
                    enableAllCollection = androidAppsEnabled,
                    enableFavoritesCollection = allCollectionEnabled,
                    enableRecentlyPlayedCollection = favoritesEnabled,
                    enableCollectionsPlatform = recentlyPlayedEnabled,
                    favoritesCount = browseIndex,
                    recentlyPlayedCount = browseCount,
                    collectionsCount = browseFlag,
                ),
                callbacks = object : PlatformsBrowseCallbacks {
                    override val onAddPlatform = onAddPlatform
                    // Stores the clicked id and clears any pending focus restore before forwarding
                    // the click. The new id is then used for focus the next time the list comes
                    // back. The trailing Unit makes the lambda's return type Unit.
                    override val onPlatformClick = { platform: PlatformWithDetails ->
                        returnPlatformId = platform.platform.id
                        restorePlatformFocus = false
                        onPlatformClick(platform)
                        Unit
                    }
                    // These callbacks are passed through as they are, with no local bookkeeping.
                    override val onRefreshPlatform = onRefreshPlatform
                    override val onRefreshAllPlatforms = onRefreshAllPlatforms
                    override val onTriggerPlatformWizard = onTriggerPlatformWizard
                    override val onReorderPlatforms = onReorderPlatforms
                    override val onEnableAllCollectionChanged = onEnableAllCollectionChanged
                    override val onEnableFavoritesCollectionChanged = onEnableFavoritesCollectionChanged
                    override val onEnableRecentlyPlayedCollectionChanged = onEnableRecentlyPlayedCollectionChanged
                    override val onEnableCollectionsPlatformChanged = onEnableCollectionsPlatformChanged
                    override val onTogglePlatformVisibility = onTogglePlatformVisibility
                },
                listState = listState,
                focusPlatformId = if (restorePlatformFocus) returnPlatformId else null,
                onInteraction = { restorePlatformFocus = false },
            )

            // These three screens share one editor composable. It gets activeScreen itself to tell
            // adding, platform editing and collection editing apart.
            PlatformScreen.Add,
            PlatformScreen.Edit,
            PlatformScreen.EditCollection,
                -> PlatformsEditorContent(
                    activeScreen = activeScreen,
                    state = PlatformsEditorState(
                        installedEmulators = installedEmulators,
                        platformJsonRepository = repository,
                        existingPlatformInternalNames = platforms.map { it.platform.internalName }.toSet(),
                        editingPlatform = details,
                        editingCollection = collection,
                        isCreatingCollection = collectionEnabled,
                        collectionEditorTab = collectionTab,
                        platformEditorTab = platformTab,
                        assetsBasePath = backgroundMusicName,
                        settingsTabNavigationButtons = buttons,
                        customPlatformAmStartArguments = backgroundMusicPath,
                    ),
                    callbacks = object : PlatformsEditorCallbacks {
                        override val onSavePlatform = onSavePlatform
                        override val onSaveCustomPlatform = onSaveCustomPlatform
                        override val onCancelAdd = onCancelAdd
                        override val onCancelCollectionEdit = onCancelCollectionEdit
                        override val onOpenCollectionCreator = onOpenCollectionCreator
                        override val onOpenCollectionEditor = onOpenCollectionEditor
                        override val onCollectionEditorTabChanged = onCollectionEditorTabChanged
                        override val onPlatformEditorTabChanged = onPlatformEditorTabChanged
                        override val onUpdatePlatform = onUpdatePlatform
                        override val onDeletePlatform = onDeletePlatform
                        override val onAddFolder = onAddFolder
                        override val onRemoveFolder = onRemoveFolder
                        override val onAndroidAppsChanged = onAndroidAppsChanged
                        override val onImportBackgroundMusic = onImportBackgroundMusic
                        override val onUpdateCustomFields = onUpdateCustomFields
                        override val onAddUserPlayer = onAddUserPlayer
                        override val onUpdateUserPlayer = onUpdateUserPlayer
                        override val onDeleteUserPlayer = onDeleteUserPlayer
                    },
                    soundManager = soundManager,
                )
        }
    }
}
