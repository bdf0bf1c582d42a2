package com.obnelia.launcher.ui.home

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.audio.BackgroundAudioStore
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.entities.UserPlayer
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsTab
import com.obnelia.launcher.ui.home.settings.SettingsTabbedSection
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel
import com.obnelia.launcher.utils.EmulatorOptionsLoader
import kotlinx.coroutines.launch

/**
 * Settings screen that edits one platform, in three tabs: Setup (name, emulator, ROM folders,
 * custom fields), Appearance (cover aspect ratio) and Manage (export, delete). Save runs
 * [EditPlatformSave], which applies the folder changes, the staged unhides and the collection
 * order, then hands the values to [onSave] in the order PlatformsEditorCallbacks.onUpdatePlatform
 * takes them.
 */
@Composable
fun EditPlatformScreen(
    platform: PlatformWithDetails,
    onSave: (String, String, String?, String?, Float, String?, String?, String?, String?, Boolean, String?, PlatformUpdateOptions) -> Unit,
    onDelete: () -> Unit,
    onCancel: () -> Unit,
    soundManager: SoundManager,
    folderCallbacks: EditPlatformFolderCallbacks,
    isSystemCollection: Boolean,
    assetsBasePath: String?,
    onImportBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    collectionCallbacks: EditPlatformCollectionCallbacks,
    customArguments: String?,
    onUpdateCustomFields: ((String, String, String) -> Unit)?,
    userPlayerCallbacks: EditPlatformUserPlayerCallbacks?,
    selectedTab: PlatformEditorTab,
    onTabSelected: (PlatformEditorTab) -> Unit,
    tabNavigationButtons: SettingsTabNavigationButtons,
) {
    val editPlatformViewModel: EditPlatformViewModel = hiltViewModel()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val entity = platform.platform
    val isCustomPlatform = entity.isCustom
    val isCollectionsPlatform = SystemCollections.isCollectionsPlatform(entity.id)

    // Hidden games and the user's collections follow the platform being edited.
    DisposableEffect(entity.id) {
        editPlatformViewModel.startEditing(entity.id)
        onDispose { editPlatformViewModel.stopEditing() }
    }
    val userCollectionsState = editPlatformViewModel.userCollections.collectAsState()

    val displayNameState = remember(entity.id) { mutableStateOf(entity.displayName) }
    val selectedEmulatorOptionState = remember(entity.id) { mutableStateOf<EmulatorOption?>(null) }
    val selectedCustomAppState = remember(entity.id) { mutableStateOf<AppPickerEntry?>(null) }
    val selectedCustomCoreState = remember(entity.id) { mutableStateOf(platform.primaryEmulator?.coreName) }
    val showErrorState = remember { mutableStateOf(false) }
    val orderedCollectionsState = remember(entity.id) { mutableStateOf(userCollectionsState.value) }
    // The user's collections arrive after the screen opens and change while it is open; the order
    // chosen here is kept for those that remain.
    LaunchedEffect(entity.id, userCollectionsState.value) {
        orderedCollectionsState.value = mergeCollectionOrder(orderedCollectionsState.value, userCollectionsState.value)
    }
    val includeSubfoldersState = remember(entity.id) { mutableStateOf(entity.includeSubfolders) }
    val aspectRatioState = remember(entity.id) { mutableFloatStateOf(entity.aspectRatio ?: DefaultCoverAspectRatio) }
    val backgroundUriState = remember(entity.id) { mutableStateOf(entity.backgroundImageUri) }
    val logoUriState = remember(entity.id) { mutableStateOf(entity.logoUri) }
    val iconUriState = remember(entity.id) { mutableStateOf(entity.iconUri.orEmpty()) }
    val backgroundMusicUriState = remember(entity.id) { mutableStateOf(entity.backgroundMusicUri.orEmpty()) }
    val displayPreferenceState = remember(entity.id) { mutableStateOf(entity.displayPreference.orEmpty()) }
    val launchAnimationStyleState = remember(entity.id) { mutableStateOf(entity.launchAnimationStyle.orEmpty()) }
    val introVideoUriState = remember(entity.id) { mutableStateOf(entity.introVideoUri) }
    val coverSpinEnabledState = remember(entity.id) { mutableStateOf(entity.coverSpinEnabled) }
    val customAmStartArgumentsState = remember(entity.id, customArguments) { mutableStateOf(customArguments.orEmpty()) }
    val customExtensionsState = remember(entity.id) { mutableStateOf(entity.customExtensions.orEmpty()) }
    val excludedExtensionsState = remember(entity.id) { mutableStateOf(entity.excludedExtensions.orEmpty()) }
    val saveInProgressState = remember { mutableStateOf(false) }
    val foldersToRemove = remember(entity.id) { mutableStateListOf<String>() }
    val pendingAdds = remember(entity.id) { mutableStateListOf<RomFolder>() }

    // The emulator choices: the repository's players for this platform plus the user's players.
    val unifiedEmulatorOptionsState = remember(entity.id) { mutableStateOf<List<EmulatorOption>>(emptyList()) }
    val allRetroArchCoresState = remember { mutableStateOf<List<String>>(emptyList()) }
    val platformRetroArchCoresState = remember { mutableStateOf<List<String>>(emptyList()) }
    val platformUserPlayers = remember(entity.id) { mutableStateOf<List<UserPlayer>>(emptyList()) }
    val userPlayersRefresh = remember { mutableIntStateOf(0) }
    val userPickedEmulator = remember(entity.id) { mutableStateOf(false) }
    val customInstalledApps = if (isCustomPlatform) rememberInstalledApps() else null
    val hiddenGames = editPlatformViewModel.hiddenGames.collectAsState()
    val confirmationHost = LocalConfirmationDialogHost.current
    val repository = remember { PlatformJsonRepository(context.applicationContext) }
    // Runs again after a custom emulator is added, changed or deleted.
    LaunchedEffect(entity.id, userPlayersRefresh.intValue) {
        repository.initialize()
        allRetroArchCoresState.value = repository.getAllKnownCores()
        platformRetroArchCoresState.value = repository.getCoresForPlatform(entity.internalName)
        platformUserPlayers.value = editPlatformViewModel.getUserPlayersForPlatform(entity.id)
        val options = EmulatorOptionsLoader.loadAvailableEmulators(
            platformInternalName = entity.internalName,
            primaryEmulator = platform.primaryEmulator,
            platformJsonRepository = repository,
            packageManager = context.packageManager,
            includeLegacyFallback = true,
            userPlayers = platformUserPlayers.value,
        )
        unifiedEmulatorOptionsState.value = options
        if (!userPickedEmulator.value) {
            selectedEmulatorOptionState.value = options.firstOrNull { it.isDefault }
        }
    }

    // Picked media keep their read grant, so the launcher can still open them after a restart.
    fun keepReadGrant(uri: Uri) {
        runCatching {
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
    val backgroundPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            keepReadGrant(uri)
            backgroundUriState.value = uri.toString()
        }
    }
    val logoPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            keepReadGrant(uri)
            logoUriState.value = uri.toString()
        }
    }
    val introVideoPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            keepReadGrant(uri)
            introVideoUriState.value = uri.toString()
        }
    }
    val mediaFirstFocusRequester = remember { FocusRequester() }
    val iconPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            keepReadGrant(uri)
            iconUriState.value = uri.toString()
        }
    }
    // The picked track is copied into the media folder; the stored value is the copy.
    val audioPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                val result = onImportBackgroundMusic(uri)
                if (result is BackgroundAudioSaveResult.Success) {
                    backgroundMusicUriState.value = result.uri
                }
            }
        }
    }

    val folderPickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri ->
        if (uri != null) {
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            pendingAdds.add(RomFolder(platformId = entity.id, folderPath = uri.toString()))
        }
    }

    val saver = EditPlatformSave(
        platformWithDetails = platform,
        isCustomPlatform = isCustomPlatform,
        isSystemCollection = isSystemCollection,
        unifiedEmulatorOptions = unifiedEmulatorOptionsState.value,
        foldersToRemove = foldersToRemove.toSet(),
        folderCallbacks = folderCallbacks,
        pendingAdds = pendingAdds,
        editPlatformViewModel = editPlatformViewModel,
        isCollectionsPlatform = isCollectionsPlatform,
        onUpdate = onSave,
        onUpdateCustomFields = onUpdateCustomFields,
        onDismiss = onCancel,
        selectedEmulatorOptionState = selectedEmulatorOptionState,
        selectedCustomAppState = selectedCustomAppState,
        displayNameState = displayNameState,
        showErrorState = showErrorState,
        selectedCustomCoreState = selectedCustomCoreState,
        userCollectionsState = userCollectionsState,
        orderedCollectionsState = orderedCollectionsState,
        includeSubfoldersState = includeSubfoldersState,
        aspectRatioState = aspectRatioState,
        backgroundUriState = backgroundUriState,
        logoUriState = logoUriState,
        iconUriState = iconUriState,
        backgroundMusicUriState = backgroundMusicUriState,
        displayPreferenceState = displayPreferenceState,
        launchAnimationStyleState = launchAnimationStyleState,
        introVideoUriState = introVideoUriState,
        coverSpinEnabledState = coverSpinEnabledState,
        customAmStartArgumentsState = customAmStartArgumentsState,
        customExtensionsState = customExtensionsState,
        excludedExtensionsState = excludedExtensionsState,
        saveInProgressState = saveInProgressState,
    )

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SettingsTabbedSection(
            selectedTab = selectedTab,
            tabs = listOf(
                SettingsTab(stringResource(R.string.platform_editor_tab_setup), selectedTab == PlatformEditorTab.Setup) {
                    onTabSelected(PlatformEditorTab.Setup)
                },
                SettingsTab(stringResource(R.string.platform_editor_tab_appearance), selectedTab == PlatformEditorTab.Appearance) {
                    onTabSelected(PlatformEditorTab.Appearance)
                },
                SettingsTab(stringResource(R.string.platform_editor_tab_manage), selectedTab == PlatformEditorTab.Manage) {
                    onTabSelected(PlatformEditorTab.Manage)
                },
            ),
            tabNavigationButtons = tabNavigationButtons,
            modifier = Modifier.weight(1f),
        ) { tab ->
            LazyColumn(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                when (tab) {
                    PlatformEditorTab.Setup -> {
                        item {
                            if (isSystemCollection) {
                                ReadOnlyPlatformDisplay(platformName = entity.displayName)
                            } else {
                                DisplayNameField(
                                    value = displayNameState.value,
                                    onValueChange = { displayNameState.value = it },
                                )
                            }
                        }
                        if (!isSystemCollection && !entity.isNativeAndroid) {
                            item {
                                EditPlatformFormItem(
                                    isCustomPlatform = isCustomPlatform,
                                    customInstalledApps = customInstalledApps,
                                    selectedCustomApp = selectedCustomAppState,
                                    selectedEmulatorOption = selectedEmulatorOptionState,
                                    unifiedEmulatorOptions = unifiedEmulatorOptionsState.value,
                                    userPickedEmulator = userPickedEmulator,
                                    platformUserPlayers = platformUserPlayers,
                                    platformRetroArchCores = platformRetroArchCoresState.value,
                                    allRetroArchCores = allRetroArchCoresState.value,
                                    userPlayerCallbacks = userPlayerCallbacks,
                                    showConfirmation = { request -> confirmationHost?.invoke(request) },
                                    soundManager = soundManager,
                                    userPlayersRefresh = userPlayersRefresh,
                                )
                            }
                            item {
                                RomFoldersSectionWithEntities(
                                    folders = platform.romFolders.filter { it.id !in foldersToRemove } + pendingAdds,
                                    onAddFolder = { folderPickerLauncher.launch(null) },
                                    onRemoveFolder = { folder ->
                                        if (!pendingAdds.remove(folder)) foldersToRemove.add(folder.id)
                                    },
                                    includeSubfolders = includeSubfoldersState.value,
                                    onIncludeSubfoldersChange = { includeSubfoldersState.value = it },
                                    soundManager = soundManager,
                                )
                            }
                        }
                        if (isCustomPlatform) {
                            item {
                                val customItem = remember(platform, soundManager, allRetroArchCoresState.value, platformRetroArchCoresState.value) {
                                    EditPlatformItem(
                                        platformWithDetails = platform,
                                        platformRetroArchCores = platformRetroArchCoresState.value,
                                        allRetroArchCores = allRetroArchCoresState.value,
                                        soundManager = soundManager,
                                        customExtensions = customExtensionsState,
                                        selectedCustomApp = selectedCustomAppState,
                                        selectedCustomCore = selectedCustomCoreState,
                                        customAmStartArguments = customAmStartArgumentsState,
                                    )
                                }
                                with(customItem) { Content() }
                            }
                        }
                    }

                    PlatformEditorTab.Appearance -> {
                        item {
                            EditPlatformMediaItem(
                                backgroundPickerLauncher = backgroundPickerLauncher,
                                logoPickerLauncher = logoPickerLauncher,
                                isSystemCollection = isSystemCollection,
                                mediaFirstFocusRequester = mediaFirstFocusRequester,
                                soundManager = soundManager,
                                backgroundUriState = backgroundUriState,
                                logoUriState = logoUriState,
                            )()
                        }
                        item {
                            AspectRatioSelector(
                                aspectRatio = aspectRatioState.floatValue,
                                onRatioChange = { aspectRatioState.floatValue = it },
                                soundManager = soundManager,
                            )
                        }
                        item {
                            IconPickerItem(
                                iconPickerLauncher = iconPickerLauncher,
                                soundManager = soundManager,
                                iconUriState = iconUriState,
                            )
                        }
                        item {
                            BackgroundMusicItem(
                                context = context,
                                audioPickerLauncher = audioPickerLauncher,
                                assetsBasePath = assetsBasePath.orEmpty(),
                                assetsRequiredMessage = stringResource(R.string.settings_audio_music_assets_required),
                                sizeLimitMessage = stringResource(
                                    R.string.settings_audio_music_size_limit,
                                    BackgroundAudioStore.MAX_BACKGROUND_AUDIO_MB,
                                ),
                                soundManager = soundManager,
                                backgroundMusicUriState = backgroundMusicUriState,
                            )
                        }
                        if (!isSystemCollection) {
                            item {
                                EditPlatformIntroVideoItem(
                                    soundManager = soundManager,
                                    context = context,
                                    introVideoPickerLauncher = introVideoPickerLauncher,
                                    launchAnimationStyleState = launchAnimationStyleState,
                                    coverSpinEnabledState = coverSpinEnabledState,
                                    aspectRatioState = aspectRatioState,
                                    introVideoUriState = introVideoUriState,
                                )()
                            }
                            item {
                                DisplayPreferenceItem(soundManager, displayPreferenceState).invoke(this)
                            }
                        }
                    }

                    PlatformEditorTab.Manage -> {
                        if (!isSystemCollection) {
                            item {
                                val hiddenItem = remember(editPlatformViewModel, soundManager) {
                                    EditPlatformItemContent(editPlatformViewModel, soundManager, hiddenGames)
                                }
                                with(hiddenItem) { invoke() }
                            }
                        }
                        if (isCustomPlatform) {
                            item {
                                PlatformCard {
                                    ExportPlatformCardContent(
                                        context = context,
                                        platformWithDetails = platform,
                                        soundManager = soundManager,
                                    )
                                }
                            }
                        }
                        if (isCollectionsPlatform) {
                            item {
                                CollectionManagementItem(collectionCallbacks, orderedCollectionsState, soundManager)
                            }
                        }
                        if (!isSystemCollection) {
                            item {
                                SettingsOutlinedActionButton(
                                    text = stringResource(R.string.dialog_edit_platform_delete),
                                    onClick = onDelete,
                                    soundManager = soundManager,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = MaterialTheme.colorScheme.error,
                                )
                            }
                        }
                    }
                }
            }
        }

        FormErrorMessage(showError = showErrorState.value)

        FormActionButtons(
            onCancel = onCancel,
            onSave = {
                if (!saveInProgressState.value) {
                    saveInProgressState.value = true
                    scope.launch { saver.save() }
                }
            },
            saveButtonText = stringResource(R.string.dialog_add_platform_save),
            saveEnabled = !saveInProgressState.value,
            soundManager = soundManager,
        )
    }
}
