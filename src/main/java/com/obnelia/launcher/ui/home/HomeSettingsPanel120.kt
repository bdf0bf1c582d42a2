/*
 * Builds the home screen's settings panel by stacking two columns around a SettingsOuterCard and
 * handing everything else to HomeSettingsPanelContent inside that card. HomeSettingsPanel holds no
 * state of its own. Each setting value, focus requester, flow and callback it receives passes
 * through unchanged, and user actions go back out through those callbacks to whoever owns the
 * state. Only modifier is used here, on the outermost column, so the caller's sizing and placement
 * apply to the whole panel. Layout runs from the outer column to the weighted inner column, then
 * to the weighted card, and finally to the value HomeSettingsPanelContent returns, which this code
 * invokes at once.
 */
package com.obnelia.launcher.ui.home

import android.content.res.Configuration
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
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
import com.obnelia.launcher.ui.home.settings.SettingsOuterCard
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.settings.sections.AppearanceGamesViewCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearancePlatformBrowserCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearanceThemeCallbacks
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsCallbacks
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsUiState
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo
import com.obnelia.launcher.utils.RomFolderDetector
import kotlin.Pair
import kotlin.Result
import kotlinx.coroutines.flow.Flow

/**
 * Stateless composable entry point for the panel. It can be called only from composition and,
 * being internal, only from inside its module. It creates no remembered values, so recomposing it
 * with new arguments just passes them down again. To change a setting, the caller updates its own
 * state and the new value arrives here. Callbacks typed as suspend, such as the background music
 * savers, overlay library operations and credential validators, are not called here. They go to
 * the content, which must run them from a coroutine. Nullable inputs like editingPlatform,
 * emulators or the launcher button bindings are forwarded as they are, and the content decides
 * what null means.
 */
@Composable
internal fun HomeSettingsPanel(
    modifier: Modifier,
    useTopRailLayout: Boolean,
    selectedSection: SettingsSection,
    configuration: Configuration,
    contentFocusRequester: FocusRequester,
    onContentFocusChanged: (Boolean) -> Unit,
    focusManager: FocusManager,
    sectionRailFocusRequester: FocusRequester,
    contentRestoreFallback: FocusRequester?,
    title: String,
    onNavigateBack: () -> Unit,
    onSelectSection: (SettingsSection) -> Unit,
    rightStickScrollFlow: Flow<Float>,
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
    emulators: List<EmulatorApp>?,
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
    onImportBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    onUpdateCustomFields: (title: String, description: String, developer: String, publisher: String) -> Unit,
    onAddUserPlayer: (destinationKey: String, aliasInput: String, urlInput: String, errorMessage: String, onSuccess: () -> Unit) -> Unit,
    onUpdateUserPlayer: (destinationKey: String, existingEntryId: String, aliasInput: String, urlInput: String, errorMessage: String, onSuccess: () -> Unit) -> Unit,
    onDeleteUserPlayer: (destinationKey: String, entryId: String, onSuccess: () -> Unit) -> Unit,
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
    onOpenSettingsBindingChanged: (LauncherButtonBinding?) -> Unit,
    openAppDrawerBinding: LauncherButtonBinding?,
    onOpenAppDrawerBindingChanged: (LauncherButtonBinding?) -> Unit,
    openVirtualScreenBinding: LauncherButtonBinding?,
    onOpenVirtualScreenBindingChanged: (LauncherButtonBinding?) -> Unit,
    openSearchBinding: LauncherButtonBinding?,
    onOpenSearchBindingChanged: (LauncherButtonBinding?) -> Unit,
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
    // The outer column fills all the space the caller's modifier allows. It is the only place that
    // modifier is applied. Top and bottom padding are both zero, so the content starts right at
    // the column edges. SpaceBetween spreads out only the space left after all children are
    // measured. The single child takes weight 1f, and a weighted child absorbs all height not used
    // by unweighted siblings, so no space is left to spread. If an unweighted child were added
    // after the inner column, the weighted column would shrink to make room for it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(top = 0.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // The inner column takes the full height of the outer one through weight(1f). With one
        // weighted child and no other children, its share is 1f / 1f of the remaining height: a
        // panel laid out 600 dp tall gives this column 600 dp. fillMaxWidth makes it as wide as
        // the panel. weight comes from the outer Column's scope, so this call must stay directly
        // inside that Column's content lambda, or it will not compile. spacedBy(0.dp) adds no gap
        // between children.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            // The card is the inner column's only child and again takes weight(1f), this time
            // resolved against the inner column's scope. In the 600 dp example it is offered the
            // full 600 dp of height and the full width. As with the column above, weight is only
            // in scope because this call sits directly in the inner Column's lambda. The trailing
            // lambda is the card's content slot, and the panel's only content is what
            // HomeSettingsPanelContent produces there.
            SettingsOuterCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // HomeSettingsPanelContent gets every parameter of HomeSettingsPanel except
                // modifier. They are passed by position, in the same order they are declared
                // above, and the value it returns is invoked straight away with no arguments. Many
                // neighbours share a type, such as the run of (Boolean) -> Unit scrape toggles or
                // the () -> Unit export, confirm-restore and cancel-restore actions. Swapping two
                // of them still compiles but wires a control to the wrong handler. When a
                // parameter is added or moved, it must go in the matching position in both lists.
                // Named arguments would let the compiler check each pairing by name.
                HomeSettingsPanelContent(
                    useTopRailLayout, selectedSection, configuration, contentFocusRequester,
                    onContentFocusChanged, focusManager, sectionRailFocusRequester, contentRestoreFallback,
                    title, onNavigateBack, onSelectSection, rightStickScrollFlow,
                    generalTab, onGeneralTabChanged, settingsUiState, onSelectAssetsFolder,
                    onSelectBackupFile, onAddRomRootFolder, onRemoveRomRootFolder, romRootActionsEnabled,
                    refreshingPlatformId, soundManager, emulators, backupUiState,
                    onExportBackup, onConfirmRestore, onCancelRestore, onRestoreModeChanged,
                    onCreateBackupBeforeRestoreChanged, onDismissRestoreSummary, settingsTabNavigationButtons, activePlatformScreen,
                    platforms, romCounts, hiddenCounts, onAddPlatform,
                    onPlatformClick, onRefreshPlatform, onRefreshAllPlatforms, isRefreshingAll,
                    platformJsonRepository, onSavePlatform, onSaveCustomPlatform, onCancelAddPlatform,
                    onCancelCollectionEdit, onOpenCollectionCreator, onReorderPlatforms, editingPlatform,
                    editingCollection, isCreatingCollection, onOpenCollectionEditor, collectionEditorTab,
                    onCollectionEditorTabChanged, platformEditorTab, onPlatformEditorTabChanged, onUpdatePlatform,
                    onDeletePlatform, onAddFolder, onRemoveFolder, onTriggerPlatformWizard,
                    isDetectingPlatforms, onAndroidAppsChanged, onEnableAllCollectionChanged, onEnableFavoritesCollectionChanged,
                    onEnableRecentlyPlayedCollectionChanged, onEnableCollectionsPlatformChanged, favoritesCount, recentlyPlayedCount,
                    collectionsCount, onTogglePlatformVisibility, onImportBackgroundMusic, onUpdateCustomFields,
                    onAddUserPlayer, onUpdateUserPlayer, onDeleteUserPlayer, onMoveProviderUp,
                    onMoveProviderDown, onToggleProviderEnabled, onSetScreenScraperRegionPriority, onSaveScrapingApiKey,
                    validateSteamGridDbApiKey, onScreenScraperLogin, onScreenScraperLogout, validateScreenScraperCredentials,
                    onScrapeCollection, onScrapeAllPlatforms, onStopScraping, onSetPlatformOverride,
                    onClearPlatformOverride, onRescanPlatformOverride, onCancelPlatformOverrideScan, onLaunchExternalRootPicker,
                    onClearExternalRoot, onCancelExternalRootScan, onRescanExternalRoot, onToggleExternalRootMediaType,
                    onToggleExternalOverrideMediaType, onCoverFormatChanged, onScrapeCoverChanged, onScrapeScreenshotsChanged,
                    onScrapeFanartChanged, onScrapeLogosChanged, onScrapeVideosChanged, onScrapeMetadataChanged,
                    getPlatformScrapeInfo, getAllPlatformsScrapeInfo, scrapingTab, onScrapingTabChanged,
                    onBackgroundMusicEnabledChanged, onBackgroundMusicLoopingChanged, onBackgroundMusicRestartPlatformOnFocusChanged, onBackgroundMusicRestartGameOnFocusChanged,
                    onBackgroundMusicVolumeChanged, onBackgroundMusicOverrideDelayChanged, onUiSoundVolumeChanged, onSaveBackgroundMusic,
                    onLoadBackgroundMusicLibrary, onSelectBackgroundMusic, onClearBackgroundMusic, onSavePlatformBackgroundMusic,
                    onSelectPlatformBackgroundMusic, onClearPlatformBackgroundMusic, audioTab, onAudioTabChanged,
                    appearanceThemeCallbacks, platformBrowserCallbacks, gamesViewCallbacks, userCollections,
                    appearanceTab, onAppearanceTabChanged, overlayCards, onSetOverlayMuted,
                    onLoadOverlayPreviewCover, onLoadOverlayPickerOptions, onOverlaySelectionFor, onSelectPackOverlay,
                    onSelectDefaultOverlay, onSelectCustomOverlay, onSelectNoOverlay, onDeleteCustomOverlay,
                    onLoadOverlayLibraryOptions, onNextLibraryOverlayName, onSelectLibraryOverlay, onCreateLibraryOverlay,
                    onSaveLibraryOverlay, onDuplicateLibraryOverlay, onRenameLibraryOverlay, onDeleteLibraryOverlay,
                    onLibraryOverlayUsage, onAutoUpdateCheckEnabledChanged, onCheckForUpdates, onRestartApp,
                    onSeedDebugData, onWebUploadServerEnabledChanged, onWebUploadPortChanged, onWebUploadIdleTimeoutChanged,
                    onWebUploadForgetDevices, onRegrantRomFolder, dualScreenSettingsUiState, dualScreenSettingsCallbacks,
                    onDismissHotkeyNormalizationMessage, onVolumeHotkeyEnabledChanged, onVolumeModifierChanged, onVolumePairChanged,
                    onBrightnessHotkeyEnabledChanged, onBrightnessModifierChanged, onBrightnessPairChanged, onBrightnessSecondaryDisplayChanged,
                    onQuickMenuHotkeyEnabledChanged, onQuickMenuModifierChanged, onQuickMenuKeyChanged, platformNavigationButtons,
                    onSettingsTabNavigationButtonsChanged, controllerPromptStyle, onControllerPromptStyleChanged, swapFaceButtonPrompts,
                    onSwapFaceButtonPromptsChanged, openSettingsBinding, onOpenSettingsBindingChanged, openAppDrawerBinding,
                    onOpenAppDrawerBindingChanged, openVirtualScreenBinding, onOpenVirtualScreenBindingChanged, openSearchBinding,
                    onOpenSearchBindingChanged, searchShoulderChordEnabled, onSearchShoulderChordEnabledChanged, controlsTab,
                    onControlsTabChanged, supportPopupFrequency, onSupportPopupFrequencyChanged, supportWatchAdsAvailable,
                    supportAdState, onWatchSupportAd, supportPrivacyOptionsRequired, onRefreshAdConsentInfo,
                    onManageAdConsent, retroAchievementsUsername, retroAchievementsApiKey, retroAchievementsTestState,
                    retroAchievementsSyncInProgress, onRetroAchievementsUsernameChanged, onRetroAchievementsApiKeyChanged, onRetroAchievementsTestConnection,
                    onRetroAchievementsSyncData, onRetroAchievementsDisconnect
                )()
            }
        }
    }
}
