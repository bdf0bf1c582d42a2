/*
 * Lays out the launcher's settings panel: a header, a section picker and a content surface that
 * shows the selected section through SettingsContentLambda. The class keeps every setting value
 * and callback as constructor fields. When invoked as a composable, it picks either a top-tabs
 * layout or a side-rail layout from useTopRailLayout. The top-level function of the same name
 * sends its inputs straight to SettingsContentLambda, with no header, picker or focus wiring.
 * Focus moves between two requesters, one on the content surface and one handed to the picker, and
 * sectionRailKeyHandler sends unconsumed Left and Up presses from the content back to the picker.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.runtime.Composable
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
import com.obnelia.launcher.domain.theme.OverlayCardData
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
import com.obnelia.launcher.ui.home.settings.sections.AppearanceThemeCallbacks
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsCallbacks
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsUiState
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo
import com.obnelia.launcher.utils.RomFolderDetector
import kotlinx.coroutines.flow.Flow
import android.content.res.Configuration
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.settings.SettingsLayoutDefaults
import com.obnelia.launcher.ui.home.settings.SettingsRailHeader
import com.obnelia.launcher.ui.home.settings.SettingsContentSurface
import com.obnelia.launcher.ui.home.settings.SettingsHorizontalTabs
import com.obnelia.launcher.ui.home.settings.SettingsNavRail
import com.obnelia.launcher.ui.home.settings.SettingsPortraitHeader
import com.obnelia.launcher.ui.home.settings.SettingsScrollbar
import com.obnelia.launcher.ui.home.settings.isCompactSettingsNav

/**
 * Bare form of the settings content. It takes the section state and callbacks the class takes, but
 * not the layout flag, configuration, title, back action or focus inputs, and passes them straight
 * to SettingsContentLambda. It draws no header, section picker or content surface, so any frame or
 * focus handling around it is up to the caller. Its emulators parameter is already a non-null
 * list, so the orEmpty step the class needs does not appear here. Nothing is remembered or
 * derived; each recomposition forwards the current arguments as they are.
 */
@Composable
fun HomeSettingsPanelContent(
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
    onSavePlatform: (String, String?, String?, String?, String, List<RomFolderDetector.RomFolderInfo>, Float?) -> Unit,
    onSaveCustomPlatform: (String, String, String, String?, String?, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit,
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
    onImportBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    onUpdateCustomFields: (String, String?, String?, String?) -> Unit,
    onAddUserPlayer: (name: String, aspect: String, url: String?, mimeType: String?, onComplete: () -> Unit) -> Unit,
    onUpdateUserPlayer: (id: String, name: String, aspect: String, url: String?, mimeType: String?, onComplete: () -> Unit) -> Unit,
    onDeleteUserPlayer: (id: String, mimeType: String?, onComplete: () -> Unit) -> Unit,
    onMoveProviderUp: (String) -> Unit,
    onMoveProviderDown: (String) -> Unit,
    onToggleProviderEnabled: (String, Boolean) -> Unit,
    onSetScreenScraperRegionPriority: (List<String>) -> Unit,
    onSaveScrapingApiKey: (String, String?) -> Unit,
    validateSteamGridDbApiKey: suspend (String) -> Result<Unit>,
    onScreenScraperLogin: (String, String) -> Unit,
    onScreenScraperLogout: () -> Unit,
    validateScreenScraperCredentials: suspend (String, String) -> Boolean,
    onScrapeCollection: (collectionId: String, forceHighQuality: Boolean) -> Unit,
    onScrapeAllPlatforms: (forceHighQuality: Boolean) -> Unit,
    onStopScraping: () -> Unit,
    onSetPlatformOverride: (String) -> Unit,
    onClearPlatformOverride: (String) -> Unit,
    onRescanPlatformOverride: (String) -> Unit,
    onCancelPlatformOverrideScan: (String) -> Unit,
    onLaunchExternalRootPicker: (ExternalFrontendId, Uri?) -> Unit,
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
    onSaveBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    onLoadBackgroundMusicLibrary: suspend () -> List<BackgroundAudioFile>,
    onSelectBackgroundMusic: (String?) -> Unit,
    onClearBackgroundMusic: suspend () -> Result<Unit>,
    onSavePlatformBackgroundMusic: suspend (String, Uri) -> BackgroundAudioSaveResult,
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
    overlayCards: Map<String, OverlayCardData>,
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
    onLibraryOverlayUsage: suspend (String) -> Pair<Int, Int>,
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
    onRetroAchievementsDisconnect: () -> Unit
) {
    // Arguments bind by position, not by name, so their order must match SettingsContentLambda's
    // parameter list one for one. Many neighbours share a type. The six scrape toggles from
    // onScrapeCoverChanged to onScrapeMetadataChanged are all (Boolean) -> Unit, and
    // favoritesCount, recentlyPlayedCount and collectionsCount are all Int. Swapping two of them
    // would still compile and send a value or callback to the wrong setting. When a parameter is
    // added or moved, change this call together with both named calls inside the class.
    SettingsContentLambda(rightStickScrollFlow, selectedSection, generalTab, onGeneralTabChanged, settingsUiState, onSelectAssetsFolder, onSelectBackupFile, onAddRomRootFolder, onRemoveRomRootFolder, romRootActionsEnabled, refreshingPlatformId, soundManager, emulators, backupUiState, onExportBackup, onConfirmRestore, onCancelRestore, onRestoreModeChanged, onCreateBackupBeforeRestoreChanged, onDismissRestoreSummary, settingsTabNavigationButtons, activePlatformScreen, platforms, romCounts, hiddenCounts, onAddPlatform, onPlatformClick, onRefreshPlatform, onRefreshAllPlatforms, isRefreshingAll, platformJsonRepository, onSavePlatform, onSaveCustomPlatform, onCancelAddPlatform, onCancelCollectionEdit, onOpenCollectionCreator, onReorderPlatforms, editingPlatform, editingCollection, isCreatingCollection, onOpenCollectionEditor, collectionEditorTab, onCollectionEditorTabChanged, platformEditorTab, onPlatformEditorTabChanged, onUpdatePlatform, onDeletePlatform, onAddFolder, onRemoveFolder, onTriggerPlatformWizard, isDetectingPlatforms, onAndroidAppsChanged, onEnableAllCollectionChanged, onEnableFavoritesCollectionChanged, onEnableRecentlyPlayedCollectionChanged, onEnableCollectionsPlatformChanged, favoritesCount, recentlyPlayedCount, collectionsCount, onTogglePlatformVisibility, onImportBackgroundMusic, onUpdateCustomFields, onAddUserPlayer, onUpdateUserPlayer, onDeleteUserPlayer, onMoveProviderUp, onMoveProviderDown, onToggleProviderEnabled, onSetScreenScraperRegionPriority, onSaveScrapingApiKey, validateSteamGridDbApiKey, onScreenScraperLogin, onScreenScraperLogout, validateScreenScraperCredentials, onScrapeCollection, onScrapeAllPlatforms, onStopScraping, onSetPlatformOverride, onClearPlatformOverride, onRescanPlatformOverride, onCancelPlatformOverrideScan, onLaunchExternalRootPicker, onClearExternalRoot, onCancelExternalRootScan, onRescanExternalRoot, onToggleExternalRootMediaType, onToggleExternalOverrideMediaType, onCoverFormatChanged, onScrapeCoverChanged, onScrapeScreenshotsChanged, onScrapeFanartChanged, onScrapeLogosChanged, onScrapeVideosChanged, onScrapeMetadataChanged, getPlatformScrapeInfo, getAllPlatformsScrapeInfo, scrapingTab, onScrapingTabChanged, onBackgroundMusicEnabledChanged, onBackgroundMusicLoopingChanged, onBackgroundMusicRestartPlatformOnFocusChanged, onBackgroundMusicRestartGameOnFocusChanged, onBackgroundMusicVolumeChanged, onBackgroundMusicOverrideDelayChanged, onUiSoundVolumeChanged, onSaveBackgroundMusic, onLoadBackgroundMusicLibrary, onSelectBackgroundMusic, onClearBackgroundMusic, onSavePlatformBackgroundMusic, onSelectPlatformBackgroundMusic, onClearPlatformBackgroundMusic, audioTab, onAudioTabChanged, appearanceThemeCallbacks, platformBrowserCallbacks, gamesViewCallbacks, userCollections, appearanceTab, onAppearanceTabChanged, onSelectSection, overlayCards, onSetOverlayMuted, onLoadOverlayPreviewCover, onLoadOverlayPickerOptions, onOverlaySelectionFor, onSelectPackOverlay, onSelectDefaultOverlay, onSelectCustomOverlay, onSelectNoOverlay, onDeleteCustomOverlay, onLoadOverlayLibraryOptions, onNextLibraryOverlayName, onSelectLibraryOverlay, onCreateLibraryOverlay, onSaveLibraryOverlay, onDuplicateLibraryOverlay, onRenameLibraryOverlay, onDeleteLibraryOverlay, onLibraryOverlayUsage, onAutoUpdateCheckEnabledChanged, onCheckForUpdates, onRestartApp, onSeedDebugData, onWebUploadServerEnabledChanged, onWebUploadPortChanged, onWebUploadIdleTimeoutChanged, onWebUploadForgetDevices, onRegrantRomFolder, dualScreenSettingsUiState, dualScreenSettingsCallbacks, onDismissHotkeyNormalizationMessage, onVolumeHotkeyEnabledChanged, onVolumeModifierChanged, onVolumePairChanged, onBrightnessHotkeyEnabledChanged, onBrightnessModifierChanged, onBrightnessPairChanged, onBrightnessSecondaryDisplayChanged, onQuickMenuHotkeyEnabledChanged, onQuickMenuModifierChanged, onQuickMenuKeyChanged, platformNavigationButtons, onSettingsTabNavigationButtonsChanged, controllerPromptStyle, onControllerPromptStyleChanged, swapFaceButtonPrompts, onSwapFaceButtonPromptsChanged, openSettingsBinding, onOpenSettingsBindingChanged, openAppDrawerBinding, onOpenAppDrawerBindingChanged, openVirtualScreenBinding, onOpenVirtualScreenBindingChanged, openSearchBinding, onOpenSearchBindingChanged, searchShoulderChordEnabled, onSearchShoulderChordEnabledChanged, controlsTab, onControlsTabChanged, supportPopupFrequency, onSupportPopupFrequencyChanged, supportWatchAdsAvailable, supportAdState, onWatchSupportAd, supportPrivacyOptionsRequired, onRefreshAdConsentInfo, onManageAdConsent, retroAchievementsUsername, retroAchievementsApiKey, retroAchievementsTestState, retroAchievementsSyncInProgress, onRetroAchievementsUsernameChanged, onRetroAchievementsApiKeyChanged, onRetroAchievementsTestConnection, onRetroAchievementsSyncData, onRetroAchievementsDisconnect)
}

internal class HomeSettingsPanelContent(
    private val useTopRailLayout: Boolean,
    private val selectedSection: SettingsSection,
    private val configuration: Configuration,
    private val contentFocusRequester: FocusRequester,
    private val onContentFocusChanged: (Boolean) -> Unit,
    private val focusManager: FocusManager,
    private val sectionRailFocusRequester: FocusRequester,
    private val contentRestoreFallback: FocusRequester?,
    private val title: String,
    private val onNavigateBack: () -> Unit,
    private val onSelectSection: (SettingsSection) -> Unit,
    private val rightStickScrollFlow: Flow<Float>,
    private val generalTab: GeneralTab,
    private val onGeneralTabChanged: (GeneralTab) -> Unit,
    private val settingsUiState: SettingsUiState,
    private val onSelectAssetsFolder: () -> Unit,
    private val onSelectBackupFile: () -> Unit,
    private val onAddRomRootFolder: () -> Unit,
    private val onRemoveRomRootFolder: (RomRootItem) -> Unit,
    private val romRootActionsEnabled: Boolean,
    private val refreshingPlatformId: String?,
    private val soundManager: SoundManager,
    private val emulators: List<EmulatorApp>?,
    private val backupUiState: BackupUiState,
    private val onExportBackup: () -> Unit,
    private val onConfirmRestore: () -> Unit,
    private val onCancelRestore: () -> Unit,
    private val onRestoreModeChanged: (RestoreMode) -> Unit,
    private val onCreateBackupBeforeRestoreChanged: (Boolean) -> Unit,
    private val onDismissRestoreSummary: () -> Unit,
    private val settingsTabNavigationButtons: SettingsTabNavigationButtons,
    private val activePlatformScreen: PlatformScreen,
    private val platforms: List<PlatformWithDetails>,
    private val romCounts: Map<String, Int>,
    private val hiddenCounts: Map<String, Int>,
    private val onAddPlatform: () -> Unit,
    private val onPlatformClick: (PlatformWithDetails) -> Unit,
    private val onRefreshPlatform: (PlatformWithDetails) -> Unit,
    private val onRefreshAllPlatforms: () -> Unit,
    private val isRefreshingAll: Boolean,
    private val platformJsonRepository: PlatformJsonRepository,
    private val onSavePlatform: (String, String, String, String, String, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit,
    private val onSaveCustomPlatform: (String, String, String, String, String, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit,
    private val onCancelAddPlatform: () -> Unit,
    private val onCancelCollectionEdit: () -> Unit,
    private val onOpenCollectionCreator: () -> Unit,
    private val onReorderPlatforms: (List<String>) -> Unit,
    private val editingPlatform: PlatformWithDetails?,
    private val editingCollection: UserCollection?,
    private val isCreatingCollection: Boolean,
    private val onOpenCollectionEditor: (UserCollection) -> Unit,
    private val collectionEditorTab: CollectionEditorTab,
    private val onCollectionEditorTabChanged: (CollectionEditorTab) -> Unit,
    private val platformEditorTab: PlatformEditorTab,
    private val onPlatformEditorTabChanged: (PlatformEditorTab) -> Unit,
    private val onUpdatePlatform: (PlatformWithDetails, String, String, String?, String?, Float, String, String, String?, String?, Boolean, String?, PlatformUpdateOptions) -> Unit,
    private val onDeletePlatform: (PlatformWithDetails) -> Unit,
    private val onAddFolder: suspend (RomFolder) -> Unit,
    private val onRemoveFolder: suspend (PlatformWithDetails, RomFolder) -> Unit,
    private val onTriggerPlatformWizard: () -> Unit,
    private val isDetectingPlatforms: Boolean,
    private val onAndroidAppsChanged: (String) -> Unit,
    private val onEnableAllCollectionChanged: (Boolean) -> Unit,
    private val onEnableFavoritesCollectionChanged: (Boolean) -> Unit,
    private val onEnableRecentlyPlayedCollectionChanged: (Boolean) -> Unit,
    private val onEnableCollectionsPlatformChanged: (Boolean) -> Unit,
    private val favoritesCount: Int,
    private val recentlyPlayedCount: Int,
    private val collectionsCount: Int,
    private val onTogglePlatformVisibility: (PlatformWithDetails) -> Unit,
    private val onImportBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    private val onUpdateCustomFields: (String, String, String, String) -> Unit,
    private val onAddUserPlayer: (String, String, String, String, () -> Unit) -> Unit,
    private val onUpdateUserPlayer: (String, String, String, String, String, () -> Unit) -> Unit,
    private val onDeleteUserPlayer: (String, String, () -> Unit) -> Unit,
    private val onMoveProviderUp: (String) -> Unit,
    private val onMoveProviderDown: (String) -> Unit,
    private val onToggleProviderEnabled: (String, Boolean) -> Unit,
    private val onSetScreenScraperRegionPriority: (List<String>) -> Unit,
    private val onSaveScrapingApiKey: (String, String) -> Unit,
    private val validateSteamGridDbApiKey: suspend (String) -> Result<Unit>,
    private val onScreenScraperLogin: (String, String) -> Unit,
    private val onScreenScraperLogout: () -> Unit,
    private val validateScreenScraperCredentials: suspend (String, String) -> Boolean,
    private val onScrapeCollection: (String, Boolean) -> Unit,
    private val onScrapeAllPlatforms: (Boolean) -> Unit,
    private val onStopScraping: () -> Unit,
    private val onSetPlatformOverride: (String) -> Unit,
    private val onClearPlatformOverride: (String) -> Unit,
    private val onRescanPlatformOverride: (String) -> Unit,
    private val onCancelPlatformOverrideScan: (String) -> Unit,
    private val onLaunchExternalRootPicker: (ExternalFrontendId, Uri?) -> Unit,
    private val onClearExternalRoot: () -> Unit,
    private val onCancelExternalRootScan: () -> Unit,
    private val onRescanExternalRoot: () -> Unit,
    private val onToggleExternalRootMediaType: (MediaType, Boolean) -> Unit,
    private val onToggleExternalOverrideMediaType: (String, MediaType, Boolean) -> Unit,
    private val onCoverFormatChanged: (CoverFormatPreference) -> Unit,
    private val onScrapeCoverChanged: (Boolean) -> Unit,
    private val onScrapeScreenshotsChanged: (Boolean) -> Unit,
    private val onScrapeFanartChanged: (Boolean) -> Unit,
    private val onScrapeLogosChanged: (Boolean) -> Unit,
    private val onScrapeVideosChanged: (Boolean) -> Unit,
    private val onScrapeMetadataChanged: (Boolean) -> Unit,
    private val getPlatformScrapeInfo: suspend (String) -> PlatformScrapeInfo?,
    private val getAllPlatformsScrapeInfo: suspend (List<PlatformWithDetails>) -> PlatformScrapeInfo,
    private val scrapingTab: ScrapingTab,
    private val onScrapingTabChanged: (ScrapingTab) -> Unit,
    private val onBackgroundMusicEnabledChanged: (Boolean) -> Unit,
    private val onBackgroundMusicLoopingChanged: (Boolean) -> Unit,
    private val onBackgroundMusicRestartPlatformOnFocusChanged: (Boolean) -> Unit,
    private val onBackgroundMusicRestartGameOnFocusChanged: (Boolean) -> Unit,
    private val onBackgroundMusicVolumeChanged: (Float) -> Unit,
    private val onBackgroundMusicOverrideDelayChanged: (Float) -> Unit,
    private val onUiSoundVolumeChanged: (Float) -> Unit,
    private val onSaveBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    private val onLoadBackgroundMusicLibrary: suspend () -> List<BackgroundAudioFile>,
    private val onSelectBackgroundMusic: (String?) -> Unit,
    private val onClearBackgroundMusic: suspend () -> Result<Unit>,
    private val onSavePlatformBackgroundMusic: suspend (String, Uri) -> BackgroundAudioSaveResult,
    private val onSelectPlatformBackgroundMusic: suspend (String, String?) -> Unit,
    private val onClearPlatformBackgroundMusic: suspend (String) -> Result<Unit>,
    private val audioTab: AudioTab,
    private val onAudioTabChanged: (AudioTab) -> Unit,
    private val appearanceThemeCallbacks: AppearanceThemeCallbacks,
    private val platformBrowserCallbacks: AppearancePlatformBrowserCallbacks,
    private val gamesViewCallbacks: AppearanceGamesViewCallbacks,
    private val userCollections: List<UserCollection>,
    private val appearanceTab: AppearanceTab,
    private val onAppearanceTabChanged: (AppearanceTab) -> Unit,
    private val overlayCards: Map<String, OverlayCardData>,
    private val onSetOverlayMuted: (String, Boolean) -> Unit,
    private val onLoadOverlayPreviewCover: suspend (String) -> String?,
    private val onLoadOverlayPickerOptions: suspend (String) -> List<OverlayPickerOption>,
    private val onOverlaySelectionFor: suspend (String) -> OverlaySelection,
    private val onSelectPackOverlay: suspend (String, String, String) -> Result<Unit>,
    private val onSelectDefaultOverlay: suspend (String, String) -> Result<Unit>,
    private val onSelectCustomOverlay: suspend (String) -> Result<Unit>,
    private val onSelectNoOverlay: suspend (String) -> Result<Unit>,
    private val onDeleteCustomOverlay: suspend (String) -> Result<Unit>,
    private val onLoadOverlayLibraryOptions: suspend () -> List<OverlayLibraryOption>,
    private val onNextLibraryOverlayName: suspend () -> String,
    private val onSelectLibraryOverlay: suspend (String, String) -> Result<Unit>,
    private val onCreateLibraryOverlay: suspend (OverlaySaveRequest, String, String) -> Result<String>,
    private val onSaveLibraryOverlay: suspend (UserOverlaySaveRequest) -> Result<Unit>,
    private val onDuplicateLibraryOverlay: suspend (String, String) -> Result<String>,
    private val onRenameLibraryOverlay: suspend (String, String) -> Result<Unit>,
    private val onDeleteLibraryOverlay: suspend (String) -> Result<Unit>,
    private val onLibraryOverlayUsage: suspend (String) -> Pair<Int, Int>,
    private val onAutoUpdateCheckEnabledChanged: (Boolean) -> Unit,
    private val onCheckForUpdates: () -> Unit,
    private val onRestartApp: () -> Unit,
    private val onSeedDebugData: () -> Unit,
    private val onWebUploadServerEnabledChanged: (Boolean) -> Unit,
    private val onWebUploadPortChanged: (Int) -> Unit,
    private val onWebUploadIdleTimeoutChanged: (Int) -> Unit,
    private val onWebUploadForgetDevices: () -> Unit,
    private val onRegrantRomFolder: (String?) -> Unit,
    private val dualScreenSettingsUiState: DualScreenSettingsUiState,
    private val dualScreenSettingsCallbacks: DualScreenSettingsCallbacks,
    private val onDismissHotkeyNormalizationMessage: () -> Unit,
    private val onVolumeHotkeyEnabledChanged: (Boolean) -> Unit,
    private val onVolumeModifierChanged: (ModifierKey) -> Unit,
    private val onVolumePairChanged: (HotkeyButtonPair) -> Unit,
    private val onBrightnessHotkeyEnabledChanged: (Boolean) -> Unit,
    private val onBrightnessModifierChanged: (ModifierKey) -> Unit,
    private val onBrightnessPairChanged: (HotkeyButtonPair) -> Unit,
    private val onBrightnessSecondaryDisplayChanged: (Boolean) -> Unit,
    private val onQuickMenuHotkeyEnabledChanged: (Boolean) -> Unit,
    private val onQuickMenuModifierChanged: (ModifierKey) -> Unit,
    private val onQuickMenuKeyChanged: (ActionKey) -> Unit,
    private val platformNavigationButtons: PlatformNavigationButtons,
    private val onSettingsTabNavigationButtonsChanged: (SettingsTabNavigationButtons) -> Unit,
    private val controllerPromptStyle: ControllerPromptStyle,
    private val onControllerPromptStyleChanged: (ControllerPromptStyle) -> Unit,
    private val swapFaceButtonPrompts: Boolean,
    private val onSwapFaceButtonPromptsChanged: (Boolean) -> Unit,
    private val openSettingsBinding: LauncherButtonBinding?,
    private val onOpenSettingsBindingChanged: (LauncherButtonBinding) -> Unit,
    private val openAppDrawerBinding: LauncherButtonBinding?,
    private val onOpenAppDrawerBindingChanged: (LauncherButtonBinding) -> Unit,
    private val openVirtualScreenBinding: LauncherButtonBinding?,
    private val onOpenVirtualScreenBindingChanged: (LauncherButtonBinding) -> Unit,
    private val openSearchBinding: LauncherButtonBinding?,
    private val onOpenSearchBindingChanged: (LauncherButtonBinding) -> Unit,
    private val searchShoulderChordEnabled: Boolean,
    private val onSearchShoulderChordEnabledChanged: (Boolean) -> Unit,
    private val controlsTab: ControlsTab,
    private val onControlsTabChanged: (ControlsTab) -> Unit,
    private val supportPopupFrequency: SupportPopupFrequency,
    private val onSupportPopupFrequencyChanged: (SupportPopupFrequency) -> Unit,
    private val supportWatchAdsAvailable: Boolean,
    private val supportAdState: AdState,
    private val onWatchSupportAd: () -> Unit,
    private val supportPrivacyOptionsRequired: Boolean,
    private val onRefreshAdConsentInfo: () -> Unit,
    private val onManageAdConsent: () -> Unit,
    private val retroAchievementsUsername: String,
    private val retroAchievementsApiKey: String,
    private val retroAchievementsTestState: RetroAchievementsTestState,
    private val retroAchievementsSyncInProgress: Boolean,
    private val onRetroAchievementsUsernameChanged: (String) -> Unit,
    private val onRetroAchievementsApiKeyChanged: (String) -> Unit,
    private val onRetroAchievementsTestConnection: () -> Unit,
    private val onRetroAchievementsSyncData: () -> Unit,
    private val onRetroAchievementsDisconnect: () -> Unit
) : (@Composable () -> Unit) {
    // Emits exactly one of two layouts. When useTopRailLayout is true, it shows a header row with
    // horizontal section tabs above the content. Otherwise it shows a vertical rail (header,
    // section scrollbar and nav rail) beside the content. Both layouts attach
    // contentFocusRequester to the content surface and hand it and sectionRailFocusRequester to
    // the tab or rail widget, so focus moves between the same two requesters in either layout.
    @Composable
    override fun invoke() {
        // Top-rail layout: header and horizontal section tabs above the content
        if (useTopRailLayout) {
            // Fills the whole panel. The header row takes its natural height, and the content
            // surface below takes the rest through weight(1f).
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The header keeps its natural width. The tabs take the remaining width through
                // weight(1f), so a long title shrinks the tab strip rather than pushing it off
                // screen.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Gets the same title and onNavigateBack as SettingsRailHeader in the
                    // side-rail layout, so the back action does not depend on which layout is
                    // chosen. Being first in the Row, it sits at the start edge. It is measured
                    // before the weighted tabs, which then get the width it leaves over. The tabs'
                    // 8.dp horizontal padding is applied inside their weighted slot, so it comes
                    // out of the tab strip's width rather than the header's.
                    SettingsPortraitHeader(title = title, onNavigateBack = onNavigateBack)
                    // The tabs get both requesters so selection can hand focus to the content, and
                    // the content can be pointed back at the tabs. This mirrors SettingsNavRail in
                    // the side-rail layout.
                    SettingsHorizontalTabs(
                        selectedSection = selectedSection,
                        onSectionSelected = onSelectSection,
                        contentFocusRequester = contentFocusRequester,
                        railFocusRequester = sectionRailFocusRequester,
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 8.dp),
                    )
                }

                // Modifier order matters here. focusRequester and onFocusChanged sit outside
                // focusGroup, so they target the group as a whole. hasFocus is true while any
                // descendant holds focus, not only the surface itself, so the callback fires when
                // focus enters or leaves the content, not on every move inside it. onKeyEvent runs
                // in the bubbling phase, so children get the key first and the rail handler sees
                // only keys they left unconsumed. focusRestorer sends focus re-entering the group
                // back to the child that last had it, or to contentRestoreFallback if there is
                // none. Keep this chain identical to the side-rail surface below.
                SettingsContentSurface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(top = 8.dp)
                        .focusRequester(contentFocusRequester)
                        .onFocusChanged { focusState -> onContentFocusChanged(focusState.hasFocus) }
                        .onKeyEvent { keyEvent ->
                            val handled = sectionRailKeyHandler(
                                focusManager = focusManager,
                                sectionRailFocusRequester = sectionRailFocusRequester,
                            ).invoke(keyEvent)
                            // Returning false lets the event keep bubbling to ancestors. Returning
                            // true stops it here.
                            handled
                        }
                        .focusRestorer(contentRestoreFallback ?: FocusRequester.Default)
                        .focusGroup(),
                ) {
                    // The same section content as the side-rail layout.
                    SettingsContentLambda(
                        rightStickScrollFlow = rightStickScrollFlow,
                        selectedSection = selectedSection,
                        generalTab = generalTab,
                        onGeneralTabChanged = onGeneralTabChanged,
                        settingsUiState = settingsUiState,
                        onSelectAssetsFolder = onSelectAssetsFolder,
                        onSelectBackupFile = onSelectBackupFile,
                        onAddRomRootFolder = onAddRomRootFolder,
                        romRootActionsEnabled = romRootActionsEnabled,
                        onRemoveRomRootFolder = onRemoveRomRootFolder,
                        soundManager = soundManager,
                        emulators = emulators.orEmpty(),
                        backupUiState = backupUiState,
                        onExportBackup = onExportBackup,
                        onConfirmRestore = onConfirmRestore,
                        onCancelRestore = onCancelRestore,
                        onRestoreModeChanged = onRestoreModeChanged,
                        onCreateBackupBeforeRestoreChanged = onCreateBackupBeforeRestoreChanged,
                        onDismissRestoreSummary = onDismissRestoreSummary,
                        settingsTabNavigationButtons = settingsTabNavigationButtons,
                        activePlatformScreen = activePlatformScreen,
                        platforms = platforms,
                        romCounts = romCounts,
                        hiddenCounts = hiddenCounts,
                        onAddPlatform = onAddPlatform,
                        onPlatformClick = onPlatformClick,
                        onRefreshPlatform = onRefreshPlatform,
                        refreshingPlatformId = refreshingPlatformId,
                        onRefreshAllPlatforms = onRefreshAllPlatforms,
                        isRefreshingAll = isRefreshingAll,
                        platformJsonRepository = platformJsonRepository,
                        onSavePlatform = onSavePlatform,
                        onSaveCustomPlatform = onSaveCustomPlatform,
                        onCancelAddPlatform = onCancelAddPlatform,
                        onCancelCollectionEdit = onCancelCollectionEdit,
                        onOpenCollectionCreator = onOpenCollectionCreator,
                        onReorderPlatforms = onReorderPlatforms,
                        editingPlatform = editingPlatform,
                        editingCollection = editingCollection,
                        isCreatingCollection = isCreatingCollection,
                        onOpenCollectionEditor = onOpenCollectionEditor,
                        collectionEditorTab = collectionEditorTab,
                        onCollectionEditorTabChanged = onCollectionEditorTabChanged,
                        platformEditorTab = platformEditorTab,
                        onPlatformEditorTabChanged = onPlatformEditorTabChanged,
                        onUpdatePlatform = onUpdatePlatform,
                        onDeletePlatform = onDeletePlatform,
                        onAddFolder = onAddFolder,
                        onRemoveFolder = onRemoveFolder,
                        onTriggerPlatformWizard = onTriggerPlatformWizard,
                        isDetectingPlatforms = isDetectingPlatforms,
                        onAndroidAppsChanged = onAndroidAppsChanged,
                        onEnableAllCollectionChanged = onEnableAllCollectionChanged,
                        onEnableFavoritesCollectionChanged = onEnableFavoritesCollectionChanged,
                        onEnableRecentlyPlayedCollectionChanged = onEnableRecentlyPlayedCollectionChanged,
                        onEnableCollectionsPlatformChanged = onEnableCollectionsPlatformChanged,
                        favoritesCount = favoritesCount,
                        recentlyPlayedCount = recentlyPlayedCount,
                        collectionsCount = collectionsCount,
                        onTogglePlatformVisibility = onTogglePlatformVisibility,
                        onImportBackgroundMusic = onImportBackgroundMusic,
                        onUpdateCustomFields = onUpdateCustomFields,
                        onAddUserPlayer = onAddUserPlayer,
                        onUpdateUserPlayer = onUpdateUserPlayer,
                        onDeleteUserPlayer = onDeleteUserPlayer,
                        onMoveProviderUp = onMoveProviderUp,
                        onMoveProviderDown = onMoveProviderDown,
                        onToggleProviderEnabled = onToggleProviderEnabled,
                        onSetScreenScraperRegionPriority = onSetScreenScraperRegionPriority,
                        onSaveScrapingApiKey = onSaveScrapingApiKey,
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
                        onCoverFormatChanged = onCoverFormatChanged,
                        onScrapeCoverChanged = onScrapeCoverChanged,
                        onScrapeScreenshotsChanged = onScrapeScreenshotsChanged,
                        onScrapeFanartChanged = onScrapeFanartChanged,
                        onScrapeLogosChanged = onScrapeLogosChanged,
                        onScrapeVideosChanged = onScrapeVideosChanged,
                        onScrapeMetadataChanged = onScrapeMetadataChanged,
                        getPlatformScrapeInfo = getPlatformScrapeInfo,
                        getAllPlatformsScrapeInfo = getAllPlatformsScrapeInfo,
                        scrapingTab = scrapingTab,
                        onScrapingTabChanged = onScrapingTabChanged,
                        onBackgroundMusicEnabledChanged = onBackgroundMusicEnabledChanged,
                        onBackgroundMusicLoopingChanged = onBackgroundMusicLoopingChanged,
                        onBackgroundMusicRestartPlatformOnFocusChanged = onBackgroundMusicRestartPlatformOnFocusChanged,
                        onBackgroundMusicRestartGameOnFocusChanged = onBackgroundMusicRestartGameOnFocusChanged,
                        onBackgroundMusicVolumeChanged = onBackgroundMusicVolumeChanged,
                        onBackgroundMusicOverrideDelayChanged = onBackgroundMusicOverrideDelayChanged,
                        onUiSoundVolumeChanged = onUiSoundVolumeChanged,
                        onSaveBackgroundMusic = onSaveBackgroundMusic,
                        onLoadBackgroundMusicLibrary = onLoadBackgroundMusicLibrary,
                        onSelectBackgroundMusic = onSelectBackgroundMusic,
                        onClearBackgroundMusic = onClearBackgroundMusic,
                        onSavePlatformBackgroundMusic = onSavePlatformBackgroundMusic,
                        onSelectPlatformBackgroundMusic = onSelectPlatformBackgroundMusic,
                        onClearPlatformBackgroundMusic = onClearPlatformBackgroundMusic,
                        audioTab = audioTab,
                        onAudioTabChanged = onAudioTabChanged,
                        appearanceThemeCallbacks = appearanceThemeCallbacks,
                        platformBrowserCallbacks = platformBrowserCallbacks,
                        gamesViewCallbacks = gamesViewCallbacks,
                        userCollections = userCollections,
                        appearanceTab = appearanceTab,
                        onAppearanceTabChanged = onAppearanceTabChanged,
                        onSelectSection = onSelectSection,
                        overlayCards = overlayCards,
                        onSetOverlayMuted = onSetOverlayMuted,
                        onLoadOverlayPreviewCover = onLoadOverlayPreviewCover,
                        onLoadOverlayPickerOptions = onLoadOverlayPickerOptions,
                        onOverlaySelectionFor = onOverlaySelectionFor,
                        onSelectPackOverlay = onSelectPackOverlay,
                        onSelectDefaultOverlay = onSelectDefaultOverlay,
                        onSelectCustomOverlay = onSelectCustomOverlay,
                        onSelectNoOverlay = onSelectNoOverlay,
                        onDeleteCustomOverlay = onDeleteCustomOverlay,
                        onLoadOverlayLibraryOptions = onLoadOverlayLibraryOptions,
                        onNextLibraryOverlayName = onNextLibraryOverlayName,
                        onSelectLibraryOverlay = onSelectLibraryOverlay,
                        onCreateLibraryOverlay = onCreateLibraryOverlay,
                        onSaveLibraryOverlay = onSaveLibraryOverlay,
                        onDuplicateLibraryOverlay = onDuplicateLibraryOverlay,
                        onRenameLibraryOverlay = onRenameLibraryOverlay,
                        onDeleteLibraryOverlay = onDeleteLibraryOverlay,
                        onLibraryOverlayUsage = onLibraryOverlayUsage,
                        onAutoUpdateCheckEnabledChanged = onAutoUpdateCheckEnabledChanged,
                        onCheckForUpdates = onCheckForUpdates,
                        onRestartApp = onRestartApp,
                        onSeedDebugData = onSeedDebugData,
                        onWebUploadServerEnabledChanged = onWebUploadServerEnabledChanged,
                        onWebUploadPortChanged = onWebUploadPortChanged,
                        onWebUploadIdleTimeoutChanged = onWebUploadIdleTimeoutChanged,
                        onWebUploadForgetDevices = onWebUploadForgetDevices,
                        onRegrantRomFolder = onRegrantRomFolder,
                        dualScreenSettingsUiState = dualScreenSettingsUiState,
                        dualScreenSettingsCallbacks = dualScreenSettingsCallbacks,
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
                        openSettingsBinding = openSettingsBinding,
                        onOpenSettingsBindingChanged = onOpenSettingsBindingChanged,
                        openAppDrawerBinding = openAppDrawerBinding,
                        onOpenAppDrawerBindingChanged = onOpenAppDrawerBindingChanged,
                        openVirtualScreenBinding = openVirtualScreenBinding,
                        onOpenVirtualScreenBindingChanged = onOpenVirtualScreenBindingChanged,
                        openSearchBinding = openSearchBinding,
                        onOpenSearchBindingChanged = onOpenSearchBindingChanged,
                        searchShoulderChordEnabled = searchShoulderChordEnabled,
                        onSearchShoulderChordEnabledChanged = onSearchShoulderChordEnabledChanged,
                        controlsTab = controlsTab,
                        onControlsTabChanged = onControlsTabChanged,
                        supportPopupFrequency = supportPopupFrequency,
                        onSupportPopupFrequencyChanged = onSupportPopupFrequencyChanged,
                        supportWatchAdsAvailable = supportWatchAdsAvailable,
                        supportAdState = supportAdState,
                        onWatchSupportAd = onWatchSupportAd,
                        supportPrivacyOptionsRequired = supportPrivacyOptionsRequired,
                        onRefreshAdConsentInfo = onRefreshAdConsentInfo,
                        onManageAdConsent = onManageAdConsent,
                        retroAchievementsUsername = retroAchievementsUsername,
                        retroAchievementsApiKey = retroAchievementsApiKey,
                        retroAchievementsTestState = retroAchievementsTestState,
                        retroAchievementsSyncInProgress = retroAchievementsSyncInProgress,
                        onRetroAchievementsUsernameChanged = onRetroAchievementsUsernameChanged,
                        onRetroAchievementsApiKeyChanged = onRetroAchievementsApiKeyChanged,
                        onRetroAchievementsTestConnection = onRetroAchievementsTestConnection,
                        onRetroAchievementsSyncData = onRetroAchievementsSyncData,
                        onRetroAchievementsDisconnect = onRetroAchievementsDisconnect,
                    )
                }
            }
            // Ends the top-rail branch so the side-rail layout below is not emitted as well.
            // Without this return, both layouts would compose into the same parent.
            return
        }

        // Side-rail layout: section scrollbar and nav rail beside the content
        val selectedIndex = SettingsSection.entries.indexOf(selectedSection).coerceAtLeast(0)
        // In compact mode the widths come from fixed SettingsLayoutDefaults values. Otherwise they
        // come from dimension resources, which can vary with resource qualifiers. The
        // selectedIndex above is coerced because indexOf returns -1 for a section not in
        // SettingsSection.entries. That section then shows as index 0, and the scrollbar never
        // gets a negative index.
        val isCompactNav = configuration.isCompactSettingsNav()
        // Read as a dimension resource in non-compact mode, so resolving it needs a composition,
        // as dimensionResource does.
        val scrollbarWidth = if (isCompactNav) {
            // Compact mode is decided from the configuration stored at construction, not from a
            // value read during composition. A size or orientation change therefore switches to
            // these fixed widths only when a new instance is built with the new Configuration. In
            // compact mode the scrollbar width does not depend on resource qualifiers at all.
            SettingsLayoutDefaults.CompactScrollbarWidth
        } else {
            // Composable calls are allowed inside an if branch, so dimensionResource runs only in
            // non-compact mode. It reads from the resources of the current composition. The
            // resulting Dp is added to navRailWidth to size the rail column, so any change to this
            // resource widens or narrows the whole column, not just the scrollbar.
            dimensionResource(R.dimen.settings_scrollbar_width)
        }
        // Chosen by the same compact rule as scrollbarWidth, so the two always come from the same
        // source, either both defaults or both resources.
        val navRailWidth = if (isCompactNav) {
            // The rail width is used in two places: the column's total width, and, through
            // weight(1f), the nav rail's own share left after the scrollbar and the 4.dp gap. The
            // content surface takes whatever width remains in the outer Row, so a larger value
            // here narrows the content by the same amount. For example, in a panel 1000.dp wide
            // with a 212.dp column, the content gets 1000 − 212 − sectionSpacing dp.
            SettingsLayoutDefaults.CompactNavRailWidth
        } else {
            // Looked up with dimensionResource in the same way as the scrollbar width, and read
            // again each time invoke runs. Both non-compact widths therefore come from the same
            // resource set at the same moment, and their sum is the column width used just below.
            dimensionResource(R.dimen.settings_nav_rail_width)
        }

        // The rail column and content surface sit side by side, separated by
        // HomeLayoutDefaults.sectionSpacing. Top alignment keeps the rail header level with the
        // top of the content.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(HomeLayoutDefaults.sectionSpacing),
            verticalAlignment = Alignment.Top,
        ) {
            // The column is exactly navRailWidth + scrollbarWidth wide. The inner row also spends
            // 4.dp on spacing, and the nav rail takes the leftover through weight(1f), so the rail
            // ends up 4.dp narrower than navRailWidth. For example, with a 200.dp rail and 12.dp
            // scrollbar: the column is 212.dp, the scrollbar 12.dp, the gap 4.dp and the rail
            // 196.dp.
            Column(
                modifier = Modifier
                    .width(navRailWidth + scrollbarWidth)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Takes its natural height at the top of the column. The row below fills whatever
                // height remains.
                SettingsRailHeader(title = title, onNavigateBack = onNavigateBack)
                // weight(1f) gives the scrollbar and nav rail all height left under the header.
                // Both use fillMaxHeight inside it, so they stay the same height.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Indices follow declaration order in SettingsSection.entries, both for
                    // selectedIndex and for mapping a tapped index back to a section. itemCount is
                    // entries.size, so any index the scrollbar reports must fall in 0 until size.
                    // Otherwise entries[index] throws.
                    SettingsScrollbar(
                        selectedIndex = selectedIndex,
                        itemCount = SettingsSection.entries.size,
                        onSectionSelected = { index -> onSelectSection(SettingsSection.entries[index]) },
                        modifier = Modifier
                            .width(scrollbarWidth)
                            .fillMaxHeight(),
                    )
                    // The rail gets both requesters so selecting a section can move focus into the
                    // content, and the content's key handler can bring focus back here.
                    SettingsNavRail(
                        selectedSection = selectedSection,
                        onSectionSelected = onSelectSection,
                        contentFocusRequester = contentFocusRequester,
                        railFocusRequester = sectionRailFocusRequester,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    )
                }
            }
            // Same modifier chain as the top-rail content surface, in the same order. Here
            // weight(1f) fills the width left beside the rail column, not the height under the
            // header. Changes to focus or key handling must be made in both places.
            SettingsContentSurface(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .focusRequester(contentFocusRequester)
                    .onFocusChanged { focusState -> onContentFocusChanged(focusState.hasFocus) }
                    .onKeyEvent { keyEvent ->
                            val handled = sectionRailKeyHandler(
                                focusManager = focusManager,
                                sectionRailFocusRequester = sectionRailFocusRequester,
                            ).invoke(keyEvent)
                            // Returning false lets the key keep bubbling to ancestors. Returning
                            // true consumes it here.
                            handled
                        }
                    .focusRestorer(contentRestoreFallback ?: FocusRequester.Default)
                    .focusGroup(),
            ) {
                // The same section content as the top-rail layout; the rail itself gets
                // sectionRailFocusRequester above.
                SettingsContentLambda(
                    rightStickScrollFlow = rightStickScrollFlow,
                    selectedSection = selectedSection,
                    generalTab = generalTab,
                    onGeneralTabChanged = onGeneralTabChanged,
                    settingsUiState = settingsUiState,
                    onSelectAssetsFolder = onSelectAssetsFolder,
                    onSelectBackupFile = onSelectBackupFile,
                    onAddRomRootFolder = onAddRomRootFolder,
                    romRootActionsEnabled = romRootActionsEnabled,
                    onRemoveRomRootFolder = onRemoveRomRootFolder,
                    soundManager = soundManager,
                    emulators = emulators.orEmpty(),
                    backupUiState = backupUiState,
                    onExportBackup = onExportBackup,
                    onConfirmRestore = onConfirmRestore,
                    onCancelRestore = onCancelRestore,
                    onRestoreModeChanged = onRestoreModeChanged,
                    onCreateBackupBeforeRestoreChanged = onCreateBackupBeforeRestoreChanged,
                    onDismissRestoreSummary = onDismissRestoreSummary,
                    settingsTabNavigationButtons = settingsTabNavigationButtons,
                    activePlatformScreen = activePlatformScreen,
                    platforms = platforms,
                    romCounts = romCounts,
                    hiddenCounts = hiddenCounts,
                    onAddPlatform = onAddPlatform,
                    onPlatformClick = onPlatformClick,
                    onRefreshPlatform = onRefreshPlatform,
                    refreshingPlatformId = refreshingPlatformId,
                    onRefreshAllPlatforms = onRefreshAllPlatforms,
                    isRefreshingAll = isRefreshingAll,
                    platformJsonRepository = platformJsonRepository,
                    onSavePlatform = onSavePlatform,
                    onSaveCustomPlatform = onSaveCustomPlatform,
                    onCancelAddPlatform = onCancelAddPlatform,
                    onCancelCollectionEdit = onCancelCollectionEdit,
                    onOpenCollectionCreator = onOpenCollectionCreator,
                    onReorderPlatforms = onReorderPlatforms,
                    editingPlatform = editingPlatform,
                    editingCollection = editingCollection,
                    isCreatingCollection = isCreatingCollection,
                    onOpenCollectionEditor = onOpenCollectionEditor,
                    collectionEditorTab = collectionEditorTab,
                    onCollectionEditorTabChanged = onCollectionEditorTabChanged,
                    platformEditorTab = platformEditorTab,
                    onPlatformEditorTabChanged = onPlatformEditorTabChanged,
                    onUpdatePlatform = onUpdatePlatform,
                    onDeletePlatform = onDeletePlatform,
                    onAddFolder = onAddFolder,
                    onRemoveFolder = onRemoveFolder,
                    onTriggerPlatformWizard = onTriggerPlatformWizard,
                    isDetectingPlatforms = isDetectingPlatforms,
                    onAndroidAppsChanged = onAndroidAppsChanged,
                    onEnableAllCollectionChanged = onEnableAllCollectionChanged,
                    onEnableFavoritesCollectionChanged = onEnableFavoritesCollectionChanged,
                    onEnableRecentlyPlayedCollectionChanged = onEnableRecentlyPlayedCollectionChanged,
                    onEnableCollectionsPlatformChanged = onEnableCollectionsPlatformChanged,
                    favoritesCount = favoritesCount,
                    recentlyPlayedCount = recentlyPlayedCount,
                    collectionsCount = collectionsCount,
                    onTogglePlatformVisibility = onTogglePlatformVisibility,
                    onImportBackgroundMusic = onImportBackgroundMusic,
                    onUpdateCustomFields = onUpdateCustomFields,
                    onAddUserPlayer = onAddUserPlayer,
                    onUpdateUserPlayer = onUpdateUserPlayer,
                    onDeleteUserPlayer = onDeleteUserPlayer,
                    onMoveProviderUp = onMoveProviderUp,
                    onMoveProviderDown = onMoveProviderDown,
                    onToggleProviderEnabled = onToggleProviderEnabled,
                    onSetScreenScraperRegionPriority = onSetScreenScraperRegionPriority,
                    onSaveScrapingApiKey = onSaveScrapingApiKey,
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
                    onCoverFormatChanged = onCoverFormatChanged,
                    onScrapeCoverChanged = onScrapeCoverChanged,
                    onScrapeScreenshotsChanged = onScrapeScreenshotsChanged,
                    onScrapeFanartChanged = onScrapeFanartChanged,
                    onScrapeLogosChanged = onScrapeLogosChanged,
                    onScrapeVideosChanged = onScrapeVideosChanged,
                    onScrapeMetadataChanged = onScrapeMetadataChanged,
                    getPlatformScrapeInfo = getPlatformScrapeInfo,
                    getAllPlatformsScrapeInfo = getAllPlatformsScrapeInfo,
                    scrapingTab = scrapingTab,
                    onScrapingTabChanged = onScrapingTabChanged,
                    onBackgroundMusicEnabledChanged = onBackgroundMusicEnabledChanged,
                    onBackgroundMusicLoopingChanged = onBackgroundMusicLoopingChanged,
                    onBackgroundMusicRestartPlatformOnFocusChanged = onBackgroundMusicRestartPlatformOnFocusChanged,
                    onBackgroundMusicRestartGameOnFocusChanged = onBackgroundMusicRestartGameOnFocusChanged,
                    onBackgroundMusicVolumeChanged = onBackgroundMusicVolumeChanged,
                    onBackgroundMusicOverrideDelayChanged = onBackgroundMusicOverrideDelayChanged,
                    onUiSoundVolumeChanged = onUiSoundVolumeChanged,
                    onSaveBackgroundMusic = onSaveBackgroundMusic,
                    onLoadBackgroundMusicLibrary = onLoadBackgroundMusicLibrary,
                    onSelectBackgroundMusic = onSelectBackgroundMusic,
                    onClearBackgroundMusic = onClearBackgroundMusic,
                    onSavePlatformBackgroundMusic = onSavePlatformBackgroundMusic,
                    onSelectPlatformBackgroundMusic = onSelectPlatformBackgroundMusic,
                    onClearPlatformBackgroundMusic = onClearPlatformBackgroundMusic,
                    audioTab = audioTab,
                    onAudioTabChanged = onAudioTabChanged,
                    appearanceThemeCallbacks = appearanceThemeCallbacks,
                    platformBrowserCallbacks = platformBrowserCallbacks,
                    gamesViewCallbacks = gamesViewCallbacks,
                    userCollections = userCollections,
                    appearanceTab = appearanceTab,
                    onAppearanceTabChanged = onAppearanceTabChanged,
                    onSelectSection = onSelectSection,
                    overlayCards = overlayCards,
                    onSetOverlayMuted = onSetOverlayMuted,
                    onLoadOverlayPreviewCover = onLoadOverlayPreviewCover,
                    onLoadOverlayPickerOptions = onLoadOverlayPickerOptions,
                    onOverlaySelectionFor = onOverlaySelectionFor,
                    onSelectPackOverlay = onSelectPackOverlay,
                    onSelectDefaultOverlay = onSelectDefaultOverlay,
                    onSelectCustomOverlay = onSelectCustomOverlay,
                    onSelectNoOverlay = onSelectNoOverlay,
                    onDeleteCustomOverlay = onDeleteCustomOverlay,
                    onLoadOverlayLibraryOptions = onLoadOverlayLibraryOptions,
                    onNextLibraryOverlayName = onNextLibraryOverlayName,
                    onSelectLibraryOverlay = onSelectLibraryOverlay,
                    onCreateLibraryOverlay = onCreateLibraryOverlay,
                    onSaveLibraryOverlay = onSaveLibraryOverlay,
                    onDuplicateLibraryOverlay = onDuplicateLibraryOverlay,
                    onRenameLibraryOverlay = onRenameLibraryOverlay,
                    onDeleteLibraryOverlay = onDeleteLibraryOverlay,
                    onLibraryOverlayUsage = onLibraryOverlayUsage,
                    onAutoUpdateCheckEnabledChanged = onAutoUpdateCheckEnabledChanged,
                    onCheckForUpdates = onCheckForUpdates,
                    onRestartApp = onRestartApp,
                    onSeedDebugData = onSeedDebugData,
                    onWebUploadServerEnabledChanged = onWebUploadServerEnabledChanged,
                    onWebUploadPortChanged = onWebUploadPortChanged,
                    onWebUploadIdleTimeoutChanged = onWebUploadIdleTimeoutChanged,
                    onWebUploadForgetDevices = onWebUploadForgetDevices,
                    onRegrantRomFolder = onRegrantRomFolder,
                    dualScreenSettingsUiState = dualScreenSettingsUiState,
                    dualScreenSettingsCallbacks = dualScreenSettingsCallbacks,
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
                    openSettingsBinding = openSettingsBinding,
                    onOpenSettingsBindingChanged = onOpenSettingsBindingChanged,
                    openAppDrawerBinding = openAppDrawerBinding,
                    onOpenAppDrawerBindingChanged = onOpenAppDrawerBindingChanged,
                    openVirtualScreenBinding = openVirtualScreenBinding,
                    onOpenVirtualScreenBindingChanged = onOpenVirtualScreenBindingChanged,
                    openSearchBinding = openSearchBinding,
                    onOpenSearchBindingChanged = onOpenSearchBindingChanged,
                    searchShoulderChordEnabled = searchShoulderChordEnabled,
                    onSearchShoulderChordEnabledChanged = onSearchShoulderChordEnabledChanged,
                    controlsTab = controlsTab,
                    onControlsTabChanged = onControlsTabChanged,
                    supportPopupFrequency = supportPopupFrequency,
                    onSupportPopupFrequencyChanged = onSupportPopupFrequencyChanged,
                    supportWatchAdsAvailable = supportWatchAdsAvailable,
                    supportAdState = supportAdState,
                    onWatchSupportAd = onWatchSupportAd,
                    supportPrivacyOptionsRequired = supportPrivacyOptionsRequired,
                    onRefreshAdConsentInfo = onRefreshAdConsentInfo,
                    onManageAdConsent = onManageAdConsent,
                    retroAchievementsUsername = retroAchievementsUsername,
                    retroAchievementsApiKey = retroAchievementsApiKey,
                    retroAchievementsTestState = retroAchievementsTestState,
                    retroAchievementsSyncInProgress = retroAchievementsSyncInProgress,
                    onRetroAchievementsUsernameChanged = onRetroAchievementsUsernameChanged,
                    onRetroAchievementsApiKeyChanged = onRetroAchievementsApiKeyChanged,
                    onRetroAchievementsTestConnection = onRetroAchievementsTestConnection,
                    onRetroAchievementsSyncData = onRetroAchievementsSyncData,
                    onRetroAchievementsDisconnect = onRetroAchievementsDisconnect,
                )
            }
        }
    }
}

/**
 * Key handler for the settings content surface. It sees only keys the content left unconsumed: a
 * Left or Up press at the content's edge, where focus cannot move further that way, goes back to
 * the section rail (or the tabs above the content).
 */
private fun sectionRailKeyHandler(
    focusManager: FocusManager,
    sectionRailFocusRequester: FocusRequester,
): (KeyEvent) -> Boolean = { keyEvent ->
    val direction = when (keyEvent.key) {
        // Only Left and Up are mapped, matching where the picker sits: the rail is to the left in
        // the side-rail layout, and the tabs are above in the top-rail layout. Both keys are
        // mapped in both layouts. Up with no target above also falls back to the side rail, and
        // Left with no target to the left also falls back to the tabs. Right, Down and every other
        // key map to null and pass through untouched.
        Key.DirectionLeft -> FocusDirection.Left
        // Up takes the same path as Left: a moveFocus attempt first, then the rail fallback. For
        // example, on the first item of a section, a D-pad Up KeyDown that the item does not
        // consume bubbles to this handler. moveFocus(Up) is tried, and only if it reports false is
        // the rail requester asked for focus.
        Key.DirectionUp -> FocusDirection.Up
        else -> null
    }
    if (direction == null || keyEvent.type != KeyEventType.KeyDown) {
        // Only KeyDown acts. The matching KeyUp for Left or Up returns false here and keeps
        // bubbling, so one press moves focus once rather than twice. A held key on Android
        // delivers repeated KeyDown events, and each one is handled like a fresh press, so holding
        // Left keeps stepping left and finally lands on the rail. An unmapped key returns false on
        // both down and up, which leaves it to ancestors.
        false
    } else {
        // moveFocus tries an ordinary directional move from the focused item and returns false
        // when nothing lies in that direction. A press that a child already consumed never reaches
        // this line. focusGroup does not trap focus, so a successful move can itself land outside
        // the content surface. The explicit rail request below runs only when moveFocus finds no
        // target.
        if (!focusManager.moveFocus(direction)) {
            // Asks for focus on whatever holds sectionRailFocusRequester, which both layouts pass
            // to the picker as railFocusRequester. If focus does leave the content group, the
            // surface's hasFocus turns false and onContentFocusChanged(false) fires. When focus
            // later re-enters the group, focusRestorer returns it to the child that last held it.
            sectionRailFocusRequester.requestFocus()
        }
        // Returns true whether focus moved within the panel or was requested for the rail, so no
        // Left or Up KeyDown from inside the content reaches ancestors of the surface. The handler
        // holds no state, so building a new one on every key event in onKeyEvent does not change
        // the result.
        true
    }
}
