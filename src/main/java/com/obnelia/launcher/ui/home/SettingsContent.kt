package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.hilt.navigation.compose.hiltViewModel
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.input.HotkeyButtonPair
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.input.PlatformNavigationButtons
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.managers.ads.AdState
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.ui.home.settings.AppearanceTab
import com.obnelia.launcher.ui.home.settings.AudioTab
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.ControlsTab
import com.obnelia.launcher.ui.home.settings.GeneralTab
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.settings.sections.AppearanceGamesViewCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearancePlatformBrowserCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearanceSettingsSection
import com.obnelia.launcher.ui.home.settings.sections.AppearanceThemeCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AudioSettingsSection
import com.obnelia.launcher.ui.home.settings.sections.ControlsSettingsSection
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsCallbacks
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsSection
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsUiState
import com.obnelia.launcher.ui.home.settings.sections.GeneralSettingsSection
import com.obnelia.launcher.ui.home.settings.sections.NetworkTransferSettingsSection
import com.obnelia.launcher.ui.home.settings.sections.PlatformsSection
import com.obnelia.launcher.ui.home.settings.sections.RetroAchievementsSettingsSection
import com.obnelia.launcher.ui.home.settings.sections.SupportSettingsSection
import com.obnelia.launcher.ui.home.settings.sections.SystemSettingsSection
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo
import com.obnelia.launcher.utils.RomFolderDetector
import kotlinx.coroutines.flow.Flow

/**
 * The settings panel's content: one branch per section, each handing the section its slice of the
 * settings state and callbacks. Parameters are positional for SettingsContentLambda, so their order
 * is part of the contract.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
internal fun SettingsContent(
    rightStickScrollFlow: Flow<Float>,
    selectedSection: SettingsSection,
    generalTab: GeneralTab,
    onGeneralTabChanged: (GeneralTab) -> Unit,
    settingsUiState: SettingsUiState,
    onSelectAssetsFolder: () -> Unit,
    onSelectBackupFile: () -> Unit,
    onAddRomRootFolder: () -> Unit,
    onRemoveRomRootFolder: (RomRootItem) -> Unit,
    romRootActionsEnabled: Boolean,
    refreshingPlatformId: String?,
    soundManager: SoundManager,
    emulators: List<EmulatorApp>,
    backupUiState: BackupUiState,
    onExportBackup: () -> Unit,
    onConfirmRestore: () -> Unit,
    onCancelRestore: () -> Unit,
    onRestoreModeChanged: (RestoreMode) -> Unit,
    onCreateBackupBeforeRestoreChanged: (Boolean) -> Unit,
    onDismissRestoreSummary: () -> Unit,
    settingsTabNavigationButtons: SettingsTabNavigationButtons,
    activePlatformScreen: PlatformScreen,
    platforms: List<PlatformWithDetails>,
    romCounts: Map<String, Int>,
    hiddenCounts: Map<String, Int>,
    onAddPlatform: () -> Unit,
    onPlatformClick: (PlatformWithDetails) -> Unit,
    onRefreshPlatform: (PlatformWithDetails) -> Unit,
    onRefreshAllPlatforms: () -> Unit,
    isRefreshingAll: Boolean,
    platformJsonRepository: PlatformJsonRepository,
    onSavePlatform: (String, String, String, String, String, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit,
    onSaveCustomPlatform: (String, String, String, String, String, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit,
    onCancelAddPlatform: () -> Unit,
    onCancelCollectionEdit: () -> Unit,
    onOpenCollectionCreator: () -> Unit,
    onReorderPlatforms: (List<String>) -> Unit,
    editingPlatform: PlatformWithDetails?,
    editingCollection: UserCollection?,
    isCreatingCollection: Boolean,
    onOpenCollectionEditor: (UserCollection) -> Unit,
    collectionEditorTab: CollectionEditorTab,
    onCollectionEditorTabChanged: (CollectionEditorTab) -> Unit,
    platformEditorTab: PlatformEditorTab,
    onPlatformEditorTabChanged: (PlatformEditorTab) -> Unit,
    onUpdatePlatform: (PlatformWithDetails, String, String, String?, String?, Float, String, String, String?, String?, Boolean, String?, PlatformUpdateOptions) -> Unit,
    onDeletePlatform: (PlatformWithDetails) -> Unit,
    onAddFolder: suspend (RomFolder) -> Unit,
    onRemoveFolder: suspend (PlatformWithDetails, RomFolder) -> Unit,
    onTriggerPlatformWizard: () -> Unit,
    isDetectingPlatforms: Boolean,
    onAndroidAppsChanged: (String) -> Unit,
    onEnableAllCollectionChanged: (Boolean) -> Unit,
    onEnableFavoritesCollectionChanged: (Boolean) -> Unit,
    onEnableRecentlyPlayedCollectionChanged: (Boolean) -> Unit,
    onEnableCollectionsPlatformChanged: (Boolean) -> Unit,
    favoritesCount: Int,
    recentlyPlayedCount: Int,
    collectionsCount: Int,
    onTogglePlatformVisibility: (PlatformWithDetails) -> Unit,
    onImportBackgroundMusic: suspend (android.net.Uri) -> BackgroundAudioSaveResult,
    onUpdateCustomFields: (String, String, String, String) -> Unit,
    onAddUserPlayer: (String, String, String, String, () -> Unit) -> Unit,
    onUpdateUserPlayer: (String, String, String, String, String, () -> Unit) -> Unit,
    onDeleteUserPlayer: (String, String, () -> Unit) -> Unit,
    onMoveProviderUp: (String) -> Unit,
    onMoveProviderDown: (String) -> Unit,
    onToggleProviderEnabled: (String, Boolean) -> Unit,
    onSetScreenScraperRegionPriority: (List<String>) -> Unit,
    onSaveScrapingApiKey: (String, String) -> Unit,
    validateSteamGridDbApiKey: suspend (String) -> Result<Unit>,
    onScreenScraperLogin: (String, String) -> Unit,
    onScreenScraperLogout: () -> Unit,
    validateScreenScraperCredentials: suspend (String, String) -> Boolean,
    onScrapeCollection: (String, Boolean) -> Unit,
    onScrapeAllPlatforms: (Boolean) -> Unit,
    onStopScraping: () -> Unit,
    onSetPlatformOverride: (String) -> Unit,
    onClearPlatformOverride: (String) -> Unit,
    onRescanPlatformOverride: (String) -> Unit,
    onCancelPlatformOverrideScan: (String) -> Unit,
    onLaunchExternalRootPicker: (ExternalFrontendId, android.net.Uri?) -> Unit,
    onClearExternalRoot: () -> Unit,
    onCancelExternalRootScan: () -> Unit,
    onRescanExternalRoot: () -> Unit,
    onToggleExternalRootMediaType: (MediaType, Boolean) -> Unit,
    onToggleExternalOverrideMediaType: (String, MediaType, Boolean) -> Unit,
    onCoverFormatChanged: (CoverFormatPreference) -> Unit,
    onScrapeCoverChanged: (Boolean) -> Unit,
    onScrapeScreenshotsChanged: (Boolean) -> Unit,
    onScrapeFanartChanged: (Boolean) -> Unit,
    onScrapeLogosChanged: (Boolean) -> Unit,
    onScrapeVideosChanged: (Boolean) -> Unit,
    onScrapeMetadataChanged: (Boolean) -> Unit,
    getPlatformScrapeInfo: suspend (String) -> PlatformScrapeInfo?,
    getAllPlatformsScrapeInfo: suspend (List<PlatformWithDetails>) -> PlatformScrapeInfo,
    scrapingTab: ScrapingTab,
    onScrapingTabChanged: (ScrapingTab) -> Unit,
    onBackgroundMusicEnabledChanged: (Boolean) -> Unit,
    onBackgroundMusicLoopingChanged: (Boolean) -> Unit,
    onBackgroundMusicRestartPlatformOnFocusChanged: (Boolean) -> Unit,
    onBackgroundMusicRestartGameOnFocusChanged: (Boolean) -> Unit,
    onBackgroundMusicVolumeChanged: (Float) -> Unit,
    onBackgroundMusicOverrideDelayChanged: (Float) -> Unit,
    onUiSoundVolumeChanged: (Float) -> Unit,
    onSaveBackgroundMusic: suspend (android.net.Uri) -> BackgroundAudioSaveResult,
    onLoadBackgroundMusicLibrary: suspend () -> List<BackgroundAudioFile>,
    onSelectBackgroundMusic: (String?) -> Unit,
    onClearBackgroundMusic: suspend () -> Result<Unit>,
    onSavePlatformBackgroundMusic: suspend (String, android.net.Uri) -> BackgroundAudioSaveResult,
    onSelectPlatformBackgroundMusic: suspend (String, String?) -> Unit,
    onClearPlatformBackgroundMusic: suspend (String) -> Result<Unit>,
    audioTab: AudioTab,
    onAudioTabChanged: (AudioTab) -> Unit,
    appearanceThemeCallbacks: AppearanceThemeCallbacks,
    platformBrowserCallbacks: AppearancePlatformBrowserCallbacks,
    gamesViewCallbacks: AppearanceGamesViewCallbacks,
    userCollections: List<UserCollection>,
    appearanceTab: AppearanceTab,
    onAppearanceTabChanged: (AppearanceTab) -> Unit,
    onSelectSection: (SettingsSection) -> Unit,
    overlayCards: Map<String, com.obnelia.launcher.domain.theme.OverlayCardData>,
    onSetOverlayMuted: (String, Boolean) -> Unit,
    onLoadOverlayPreviewCover: suspend (String) -> String?,
    onLoadOverlayPickerOptions: suspend (String) -> List<OverlayPickerOption>,
    onOverlaySelectionFor: suspend (String) -> OverlaySelection,
    onSelectPackOverlay: suspend (String, String, String) -> Result<Unit>,
    onSelectDefaultOverlay: suspend (String, String) -> Result<Unit>,
    onSelectCustomOverlay: suspend (String) -> Result<Unit>,
    onSelectNoOverlay: suspend (String) -> Result<Unit>,
    onDeleteCustomOverlay: suspend (String) -> Result<Unit>,
    onLoadOverlayLibraryOptions: suspend () -> List<OverlayLibraryOption>,
    onNextLibraryOverlayName: suspend () -> String,
    onSelectLibraryOverlay: suspend (String, String) -> Result<Unit>,
    onCreateLibraryOverlay: suspend (OverlaySaveRequest, String, String) -> Result<String>,
    onSaveLibraryOverlay: suspend (UserOverlaySaveRequest) -> Result<Unit>,
    onDuplicateLibraryOverlay: suspend (String, String) -> Result<String>,
    onRenameLibraryOverlay: suspend (String, String) -> Result<Unit>,
    onDeleteLibraryOverlay: suspend (String) -> Result<Unit>,
    onLibraryOverlayUsage: suspend (String) -> Pair<Int, Int>?,
    onAutoUpdateCheckEnabledChanged: (Boolean) -> Unit,
    onCheckForUpdates: () -> Unit,
    onRestartApp: () -> Unit,
    onSeedDebugData: () -> Unit,
    onWebUploadServerEnabledChanged: (Boolean) -> Unit,
    onWebUploadPortChanged: (Int) -> Unit,
    onWebUploadIdleTimeoutChanged: (Int) -> Unit,
    onWebUploadForgetDevices: () -> Unit,
    onRegrantRomFolder: (String?) -> Unit,
    dualScreenSettingsUiState: DualScreenSettingsUiState,
    dualScreenSettingsCallbacks: DualScreenSettingsCallbacks,
    onDismissHotkeyNormalizationMessage: () -> Unit,
    onVolumeHotkeyEnabledChanged: (Boolean) -> Unit,
    onVolumeModifierChanged: (ModifierKey) -> Unit,
    onVolumePairChanged: (HotkeyButtonPair) -> Unit,
    onBrightnessHotkeyEnabledChanged: (Boolean) -> Unit,
    onBrightnessModifierChanged: (ModifierKey) -> Unit,
    onBrightnessPairChanged: (HotkeyButtonPair) -> Unit,
    onBrightnessSecondaryDisplayChanged: (Boolean) -> Unit,
    onQuickMenuHotkeyEnabledChanged: (Boolean) -> Unit,
    onQuickMenuModifierChanged: (ModifierKey) -> Unit,
    onQuickMenuKeyChanged: (ActionKey) -> Unit,
    platformNavigationButtons: PlatformNavigationButtons,
    onSettingsTabNavigationButtonsChanged: (SettingsTabNavigationButtons) -> Unit,
    controllerPromptStyle: ControllerPromptStyle,
    onControllerPromptStyleChanged: (ControllerPromptStyle) -> Unit,
    swapFaceButtonPrompts: Boolean,
    onSwapFaceButtonPromptsChanged: (Boolean) -> Unit,
    openSettingsBinding: LauncherButtonBinding?,
    onOpenSettingsBindingChanged: (LauncherButtonBinding) -> Unit,
    openAppDrawerBinding: LauncherButtonBinding?,
    onOpenAppDrawerBindingChanged: (LauncherButtonBinding) -> Unit,
    openVirtualScreenBinding: LauncherButtonBinding?,
    onOpenVirtualScreenBindingChanged: (LauncherButtonBinding) -> Unit,
    openSearchBinding: LauncherButtonBinding?,
    onOpenSearchBindingChanged: (LauncherButtonBinding) -> Unit,
    searchShoulderChordEnabled: Boolean,
    onSearchShoulderChordEnabledChanged: (Boolean) -> Unit,
    controlsTab: ControlsTab,
    onControlsTabChanged: (ControlsTab) -> Unit,
    supportPopupFrequency: SupportPopupFrequency,
    onSupportPopupFrequencyChanged: (SupportPopupFrequency) -> Unit,
    supportWatchAdsAvailable: Boolean,
    supportAdState: AdState,
    onWatchSupportAd: () -> Unit,
    supportPrivacyOptionsRequired: Boolean,
    onRefreshAdConsentInfo: () -> Unit,
    onManageAdConsent: () -> Unit,
    retroAchievementsUsername: String,
    retroAchievementsApiKey: String,
    retroAchievementsTestState: RetroAchievementsTestState,
    retroAchievementsSyncInProgress: Boolean,
    onRetroAchievementsUsernameChanged: (String) -> Unit,
    onRetroAchievementsApiKeyChanged: (String) -> Unit,
    onRetroAchievementsTestConnection: () -> Unit,
    onRetroAchievementsSyncData: () -> Unit,
    onRetroAchievementsDisconnect: () -> Unit,
) {
    when (selectedSection) {
        SettingsSection.General -> GeneralSettingsSection(
            tab = generalTab,
            onTabSelected = onGeneralTabChanged,
            settingsTabNavigationButtons = settingsTabNavigationButtons,
            romRootFolders = settingsUiState.romRootFolders,
            romRootGameCounts = settingsUiState.romRootGameCounts,
            assetsBasePath = settingsUiState.scrapingAssetsPath.orEmpty(),
            onSelectAssetsFolder = onSelectAssetsFolder,
            onAddRomRootFolder = onAddRomRootFolder,
            onRemoveRomRootFolder = onRemoveRomRootFolder,
            romRootActionsEnabled = romRootActionsEnabled,
            isScanning = refreshingPlatformId != null || isRefreshingAll,
            soundManager = soundManager,
            emulators = emulators,
            backupUiState = backupUiState,
            onExportBackup = onExportBackup,
            onSelectBackupFile = onSelectBackupFile,
            onConfirmRestore = onConfirmRestore,
            onCancelRestore = onCancelRestore,
            onRestoreModeChanged = onRestoreModeChanged,
            onCreateBackupBeforeRestoreChanged = onCreateBackupBeforeRestoreChanged,
            onDismissRestoreSummary = onDismissRestoreSummary,
        )
        SettingsSection.Appearance -> AppearanceSettingsSection(
            settingsUiState = settingsUiState,
            themeCallbacks = appearanceThemeCallbacks,
            platformBrowserCallbacks = platformBrowserCallbacks,
            gamesViewCallbacks = gamesViewCallbacks,
            userCollections = userCollections,
            tab = appearanceTab,
            onTabSelected = onAppearanceTabChanged,
            settingsTabNavigationButtons = settingsTabNavigationButtons,
            onManageOverlaysPerPlatform = { onSelectSection(SettingsSection.Overlays) },
        )
        SettingsSection.Platforms -> PlatformsSection(
            activeScreen = activePlatformScreen,
            platforms = platforms,
            onAddPlatform = onAddPlatform,
            onPlatformClick = onPlatformClick,
            onRefreshPlatform = onRefreshPlatform,
            onRefreshAllPlatforms = onRefreshAllPlatforms,
            installedEmulators = emulators,
            repository = platformJsonRepository,
            onSavePlatform = onSavePlatform,
            onSaveCustomPlatform = onSaveCustomPlatform,
            onCancelAdd = onCancelAddPlatform,
            onCancelCollectionEdit = onCancelCollectionEdit,
            onOpenCollectionCreator = onOpenCollectionCreator,
            onReorderPlatforms = onReorderPlatforms,
            details = editingPlatform,
            collection = editingCollection,
            onOpenCollectionEditor = onOpenCollectionEditor,
            collectionTab = collectionEditorTab,
            onCollectionEditorTabChanged = onCollectionEditorTabChanged,
            platformTab = platformEditorTab,
            onPlatformEditorTabChanged = onPlatformEditorTabChanged,
            onUpdatePlatform = { platform, name, emulator, core, player, aspect, background, logo, icon, music, subfolders, display, options ->
                onUpdatePlatform(platform, name, emulator, core, player, aspect, background.orEmpty(), logo.orEmpty(), icon, music, subfolders, display, options)
            },
            onDeletePlatform = onDeletePlatform,
            onAddFolder = onAddFolder,
            onRemoveFolder = onRemoveFolder,
            onTriggerPlatformWizard = onTriggerPlatformWizard,
            onAndroidAppsChanged = onAndroidAppsChanged,
            onEnableAllCollectionChanged = onEnableAllCollectionChanged,
            allCollectionEnabled = settingsUiState.enableAllCollection,
            onEnableFavoritesCollectionChanged = onEnableFavoritesCollectionChanged,
            favoritesEnabled = settingsUiState.enableFavoritesCollection,
            onEnableRecentlyPlayedCollectionChanged = onEnableRecentlyPlayedCollectionChanged,
            recentlyPlayedEnabled = settingsUiState.enableRecentlyPlayedCollection,
            onEnableCollectionsPlatformChanged = onEnableCollectionsPlatformChanged,
            onTogglePlatformVisibility = onTogglePlatformVisibility,
            buttons = settingsTabNavigationButtons,
            onImportBackgroundMusic = onImportBackgroundMusic,
            backgroundMusicName = settingsUiState.scrapingAssetsPath,
            backgroundMusicPath = editingPlatform?.let { rememberCustomAmStartArguments(it) },
            onUpdateCustomFields = onUpdateCustomFields,
            onAddUserPlayer = { name, picture, dataFolder, heroImage, onDone ->
                onAddUserPlayer(name, picture.orEmpty(), dataFolder.orEmpty(), heroImage.orEmpty(), onDone)
            },
            onUpdateUserPlayer = { oldName, name, picture, dataFolder, heroImage, onDone ->
                onUpdateUserPlayer(oldName, name, picture.orEmpty(), dataFolder.orEmpty(), heroImage.orEmpty(), onDone)
            },
            onDeleteUserPlayer = { name, dataFolder, onDone -> onDeleteUserPlayer(name, dataFolder.orEmpty(), onDone) },
        )
        SettingsSection.Scraping -> ScrapingSettingsSection(
            providerOrder = settingsUiState.providerOrder,
            providerEnabled = settingsUiState.providerEnabled,
            screenScraperRegionPriority = settingsUiState.screenScraperRegionPriority,
            assetsBasePath = settingsUiState.scrapingAssetsPath,
            steamGridDbApiKey = settingsUiState.scrapingSteamGridDbApiKey,
            screenScraperUsername = settingsUiState.screenScraperUsername,
            platforms = platforms,
            platformOverrides = settingsUiState.externalMediaOverrides,
            externalMediaRoot = settingsUiState.externalMediaRoot,
            externalMediaRootPlatforms = settingsUiState.externalMediaRootPlatforms,
            onMoveProviderUp = onMoveProviderUp,
            onMoveProviderDown = onMoveProviderDown,
            onToggleProviderEnabled = onToggleProviderEnabled,
            onSetScreenScraperRegionPriority = onSetScreenScraperRegionPriority,
            onSelectAssetsFolder = onSelectAssetsFolder,
            onSaveApiKey = { key -> onSaveScrapingApiKey("steamgriddb", key) },
            validateSteamGridDbApiKey = validateSteamGridDbApiKey,
            onScreenScraperLogin = onScreenScraperLogin,
            onScreenScraperLogout = onScreenScraperLogout,
            validateScreenScraperCredentials = validateScreenScraperCredentials,
            onScrapeCollection = onScrapeCollection,
            onScrapeAllPlatforms = onScrapeAllPlatforms,
            onStopScraping = onStopScraping,
            onSetPlatformOverride = onSetPlatformOverride,
            onClearPlatformOverride = onClearPlatformOverride,
            onRescanPlatformOverride = onRescanPlatformOverride,
            onCancelPlatformOverrideScan = onCancelPlatformOverrideScan,
            onLaunchExternalRootPicker = onLaunchExternalRootPicker,
            onClearExternalRoot = onClearExternalRoot,
            onCancelExternalRootScan = onCancelExternalRootScan,
            onRescanExternalRoot = onRescanExternalRoot,
            onToggleExternalRootMediaType = onToggleExternalRootMediaType,
            onToggleExternalOverrideMediaType = onToggleExternalOverrideMediaType,
            soundManager = soundManager,
            scrapingInProgress = settingsUiState.scrapingInProgress,
            scrapingProgress = settingsUiState.scrapingProgress,
            scrapingPhaseName = settingsUiState.scrapingPhaseName,
            scrapeCover = settingsUiState.scrapeCover,
            scrapeScreenshots = settingsUiState.scrapeScreenshots,
            scrapeFanart = settingsUiState.scrapeFanart,
            scrapeLogos = settingsUiState.scrapeLogos,
            scrapeVideos = settingsUiState.scrapeVideos,
            scrapeMetadata = settingsUiState.scrapeMetadata,
            coverFormat = settingsUiState.coverFormat,
            onCoverFormatChanged = onCoverFormatChanged,
            onScrapeCoverChanged = onScrapeCoverChanged,
            onScrapeScreenshotsChanged = onScrapeScreenshotsChanged,
            onScrapeFanartChanged = onScrapeFanartChanged,
            onScrapeLogosChanged = onScrapeLogosChanged,
            onScrapeVideosChanged = onScrapeVideosChanged,
            onScrapeMetadataChanged = onScrapeMetadataChanged,
            getPlatformScrapeInfo = { platformId -> getPlatformScrapeInfo(platformId) ?: PlatformScrapeInfo(platformId, 0, 0) },
            getAllPlatformsScrapeInfo = getAllPlatformsScrapeInfo,
            tab = scrapingTab,
            onTabSelected = onScrapingTabChanged,
            settingsTabNavigationButtons = settingsTabNavigationButtons,
        )
        SettingsSection.RetroAchievements -> RetroAchievementsSettingsSection(
            username = retroAchievementsUsername,
            apiKey = retroAchievementsApiKey,
            testState = retroAchievementsTestState,
            isSyncing = retroAchievementsSyncInProgress,
            onUsernameChange = onRetroAchievementsUsernameChanged,
            onApiKeyChange = onRetroAchievementsApiKeyChanged,
            onTestConnection = onRetroAchievementsTestConnection,
            onSyncData = onRetroAchievementsSyncData,
            onDisconnect = onRetroAchievementsDisconnect,
        )
        SettingsSection.Audio -> AudioSettingsSection(
            backgroundMusicEnabled = settingsUiState.backgroundMusicEnabled,
            backgroundMusicVolume = settingsUiState.backgroundMusicVolume,
            // The section's canAdjust*/canToggle*/uiScale parameters carry the looping, restart on
            // focus and UI sound volume settings.
            canAdjustVolume = settingsUiState.backgroundMusicLooping,
            canAdjustOverrideDelay = settingsUiState.backgroundMusicRestartPlatformOnFocus,
            canToggleOverride = settingsUiState.backgroundMusicRestartGameOnFocus,
            overrideDelay = settingsUiState.backgroundMusicOverrideDelaySeconds,
            uiScale = settingsUiState.uiSoundVolume,
            backgroundMusicUri = settingsUiState.backgroundMusicUri,
            // This slot carries the assets folder; music can be imported only when it is set.
            platformMusicUri = settingsUiState.scrapingAssetsPath,
            platforms = platforms,
            onBackgroundMusicEnabledChanged = onBackgroundMusicEnabledChanged,
            onCanAdjustVolumeChanged = onBackgroundMusicLoopingChanged,
            onCanAdjustOverrideDelayChanged = onBackgroundMusicRestartPlatformOnFocusChanged,
            onCanToggleOverrideChanged = onBackgroundMusicRestartGameOnFocusChanged,
            onBackgroundMusicVolumeChanged = onBackgroundMusicVolumeChanged,
            onBackgroundMusicOverrideDelayChanged = onBackgroundMusicOverrideDelayChanged,
            onUiScaleChanged = onUiSoundVolumeChanged,
            onSaveBackgroundMusic = onSaveBackgroundMusic,
            onLoadBackgroundMusicLibrary = onLoadBackgroundMusicLibrary,
            onSelectBackgroundMusic = onSelectBackgroundMusic,
            onClearBackgroundMusic = onClearBackgroundMusic,
            onSavePlatformBackgroundMusic = onSavePlatformBackgroundMusic,
            onSelectPlatformBackgroundMusic = onSelectPlatformBackgroundMusic,
            onClearPlatformBackgroundMusic = onClearPlatformBackgroundMusic,
            tab = audioTab,
            onTabSelected = onAudioTabChanged,
            settingsTabNavigationButtons = settingsTabNavigationButtons,
        )
        SettingsSection.Overlays -> OverlaysSettingsContent(
            platforms = platforms,
            romCounts = romCounts,
            overlayCardData = overlayCards,
            onSetMuted = onSetOverlayMuted,
            onLoadPreviewCover = onLoadOverlayPreviewCover,
            onLoadPickerOptions = onLoadOverlayPickerOptions,
            onLoadSelection = onOverlaySelectionFor,
            onSelectPack = onSelectPackOverlay,
            onSelectDefault = onSelectDefaultOverlay,
            onSelectCustom = onSelectCustomOverlay,
            onSelectNone = onSelectNoOverlay,
            onClearOverlay = onDeleteCustomOverlay,
            onLoadLibraries = onLoadOverlayLibraryOptions,
            onLoadRootPath = onNextLibraryOverlayName,
            onSelectLibrary = onSelectLibraryOverlay,
            onAddLibraryOverlay = onCreateLibraryOverlay,
            onSaveUserOverlay = onSaveLibraryOverlay,
            onImportPack = onDuplicateLibraryOverlay,
            onRenameOverlay = onRenameLibraryOverlay,
            onDeleteOverlay = onDeleteLibraryOverlay,
            onLoadImageSize = { onLibraryOverlayUsage(it) ?: (0 to 0) },
        )
        SettingsSection.DualScreen -> DualScreenSettingsSection(
            dualScreenUiState = dualScreenSettingsUiState,
            callbacks = dualScreenSettingsCallbacks,
        )
        SettingsSection.Controls -> ControlsSettingsSection(
            tab = controlsTab,
            onTabSelected = onControlsTabChanged,
            settingsTabNavigationButtons = settingsTabNavigationButtons,
            onDismissHotkeyNormalizationMessage = onDismissHotkeyNormalizationMessage,
            onVolumeHotkeyEnabledChanged = onVolumeHotkeyEnabledChanged,
            onVolumeModifierChanged = onVolumeModifierChanged,
            onVolumePairChanged = onVolumePairChanged,
            onBrightnessHotkeyEnabledChanged = onBrightnessHotkeyEnabledChanged,
            onBrightnessModifierChanged = onBrightnessModifierChanged,
            onBrightnessPairChanged = onBrightnessPairChanged,
            onBrightnessSecondaryDisplayChanged = onBrightnessSecondaryDisplayChanged,
            onQuickMenuHotkeyEnabledChanged = onQuickMenuHotkeyEnabledChanged,
            onQuickMenuModifierChanged = onQuickMenuModifierChanged,
            onQuickMenuKeyChanged = onQuickMenuKeyChanged,
            platformNavigationButtons = platformNavigationButtons,
            onSettingsTabNavigationButtonsChanged = onSettingsTabNavigationButtonsChanged,
            controllerPromptStyle = controllerPromptStyle,
            onControllerPromptStyleChanged = onControllerPromptStyleChanged,
            swapFaceButtonPrompts = swapFaceButtonPrompts,
            onSwapFaceButtonPromptsChanged = onSwapFaceButtonPromptsChanged,
            openSettingsBinding = openSettingsBinding ?: LauncherButtonBinding.Start,
            onOpenSettingsBindingChanged = onOpenSettingsBindingChanged,
            openAppDrawerBinding = openAppDrawerBinding,
            onOpenAppDrawerBindingChanged = { binding -> binding?.let(onOpenAppDrawerBindingChanged) },
            openVirtualScreenBinding = openVirtualScreenBinding,
            onOpenVirtualScreenBindingChanged = { binding -> binding?.let(onOpenVirtualScreenBindingChanged) },
            openSearchBinding = openSearchBinding,
            onOpenSearchBindingChanged = { binding -> binding?.let(onOpenSearchBindingChanged) },
            searchShoulderChordEnabled = searchShoulderChordEnabled,
            onSearchShoulderChordEnabledChanged = onSearchShoulderChordEnabledChanged,
            settingsUiState = settingsUiState,
        )
        SettingsSection.NetworkTransfer -> NetworkTransferSettingsSection(
            settingsUiState = settingsUiState,
            onWebUploadServerEnabledChanged = onWebUploadServerEnabledChanged,
            onWebUploadPortChanged = onWebUploadPortChanged,
            onWebUploadIdleTimeoutChanged = onWebUploadIdleTimeoutChanged,
            onWebUploadForgetDevices = onWebUploadForgetDevices,
            onRegrantRomFolder = onRegrantRomFolder,
        )
        SettingsSection.Support -> SupportSettingsSection(
            soundManager = soundManager,
            popupFrequency = supportPopupFrequency,
            onPopupFrequencyChanged = onSupportPopupFrequencyChanged,
            watchAdsAvailable = supportWatchAdsAvailable,
            adState = supportAdState,
            onWatchAd = onWatchSupportAd,
            privacyOptionsRequired = supportPrivacyOptionsRequired,
            onRefreshConsentInfo = onRefreshAdConsentInfo,
            onManageConsent = onManageAdConsent,
        )
        SettingsSection.System -> SystemSettingsSection(
            settingsUiState = settingsUiState,
            onAutoUpdateCheckEnabledChanged = onAutoUpdateCheckEnabledChanged,
            onCheckForUpdates = onCheckForUpdates,
            onRestartApp = onRestartApp,
            onSeedDebugData = onSeedDebugData,
        )
    }
}

/** The launch arguments that [platform]'s first player keeps (a custom platform's), read while it is edited. */
@Composable
private fun rememberCustomAmStartArguments(platform: PlatformWithDetails): String? {
    val editPlatformViewModel: EditPlatformViewModel = hiltViewModel()
    return produceState<String?>(null, platform.platform.id) {
        value = editPlatformViewModel.getCustomAmStartArguments(platform.platform.id)
    }.value
}
