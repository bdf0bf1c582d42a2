package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.input.HotkeyConfig
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.PlatformNavigationButtons
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.managers.ProjectionPermissionState
import com.obnelia.launcher.managers.ads.AdState
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.settings.AppearanceTab
import com.obnelia.launcher.ui.home.settings.AudioTab
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.ControlsTab
import com.obnelia.launcher.ui.home.settings.GeneralTab
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.settings.WebUploadFolderAccess
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation
import com.obnelia.launcher.ui.theme.TimeFormat
import com.obnelia.launcher.webupload.WebUploadServerState

// State of the settings screen.
data class SettingsUiState(
    val emulators: List<EmulatorApp>,
    val platforms: List<PlatformWithDetails>,
    val selectedSection: SettingsSection,
    val generalTab: GeneralTab,
    val romRootFolders: List<RomRootItem>,
    val romRootGameCounts: Map<String, Int>,
    val activePlatformScreen: PlatformScreen,
    val editingPlatform: PlatformWithDetails?,
    val editingCollection: UserCollection?,
    val isCreatingCollection: Boolean,
    val romCounts: Map<String, Int>,
    val hiddenCounts: Map<String, Int>,
    val gameViewMode: GameViewMode,
    val previewGameViewMode: GameViewMode?,
    val gameSortOrder: GameSortOrder,
    val carouselLayoutConfig: CarouselLayoutConfig,
    val gridLayoutConfig: GridLayoutConfig,
    val listLayoutConfig: ListLayoutConfig,
    val wallViewSettings: WallViewSettings,
    val viewSettingsDraft: ViewSettingsDraft?,
    val isSavingViewSettings: Boolean,
    val platformViewOverrides: Map<String, PlatformViewConfig>,
    val updateState: UpdateUiState,
    val scrapingAssetsPath: String?,
    val externalMediaRoot: ExternalMediaSource?,
    val externalMediaOverrides: Map<String, ExternalMediaSource>,
    val externalMediaRootPlatforms: Set<String>,
    val scrapingSteamGridDbApiKey: String?,
    val screenScraperUsername: String?,
    val retroAchievementsUsername: String?,
    val retroAchievementsApiKey: String?,
    val retroAchievementsTestState: RetroAchievementsTestState,
    val retroAchievementsSyncInProgress: Boolean,
    val scrapingInProgress: Boolean,
    val scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent?,
    val scrapingPhaseName: String?,
    val providerOrder: List<String>,
    val providerEnabled: Map<String, Boolean>,
    val screenScraperRegionPriority: List<String>,
    val scrapeCover: Boolean,
    val scrapeScreenshots: Boolean,
    val scrapeFanart: Boolean,
    val scrapeLogos: Boolean,
    val scrapeVideos: Boolean,
    val scrapeMetadata: Boolean,
    val coverFormat: CoverFormatPreference,
    val adaptChromeToBackground: Boolean,
    val appTheme: AppTheme,
    val appAccent: AppAccent,
    val accentStyle: AccentStyle,
    val controllerPromptStyle: ControllerPromptStyle,
    val swapFaceButtonPrompts: Boolean,
    val supportPopupFrequency: SupportPopupFrequency,
    val supportAdState: AdState,
    val supportWatchAdsAvailable: Boolean,
    val supportPrivacyOptionsRequired: Boolean,
    val retroCrtBarrel: Float,
    val screenOrientation: ScreenOrientation,
    val screenOrientationLocked: Boolean,
    val customAccentColor: Color,
    val appFont: AppFont,
    val fontSizeScale: Float,
    val customFontUri: String?,
    val customFontName: String?,
    val enablePlatformBrowser: Boolean,
    val enableAllCollection: Boolean,
    val enableFavoritesCollection: Boolean,
    val enableRecentlyPlayedCollection: Boolean,
    val enableCollectionsPlatform: Boolean,
    val favoritesCount: Int,
    val recentlyPlayedCount: Int,
    val backgroundStyle: BackgroundStyle,
    val secondaryBackgroundUsesPrimary: Boolean,
    val secondaryBackgroundStyle: BackgroundStyle,
    val backgroundBlurEnabled: Boolean,
    val backgroundBlurRadiusDp: Float,
    val backgroundBlurTargets: Set<String>,
    val backgroundDimmingEnabled: Boolean,
    val backgroundDimmingAmount: Float,
    val backgroundDimmingTargets: Set<String>,
    val isSecondScreenConnected: Boolean,
    val isDualScreenEnabled: Boolean,
    val isSwapAvailable: Boolean,
    val screenSwapAnimationStyle: ScreenSwapStyle,
    val mainScreenMirrorConfig: MainScreenMirrorConfig,
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState,
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean,
    val hotkeyConfig: HotkeyConfig,
    val hotkeyNormalizationMessage: String?,
    val platformNavigationButtons: PlatformNavigationButtons,
    val settingsTabNavigationButtons: SettingsTabNavigationButtons,
    val openSettingsBinding: LauncherButtonBinding,
    val openAppDrawerBinding: LauncherButtonBinding?,
    val openVirtualScreenBinding: LauncherButtonBinding?,
    val openSearchBinding: LauncherButtonBinding?,
    val searchShoulderChordEnabled: Boolean,
    val globalPlatformBackgroundUri: String?,
    val useGlobalBackgroundForAll: Boolean,
    val platformBackgroundFallback: PlatformBackgroundFallback,
    val customWallpaperUri: String?,
    val secondaryCustomWallpaperUri: String?,
    val platformSlidesForeground: PlatformCardForeground,
    val showPlatformGameCount: Boolean,
    val showPlatformRandomButton: Boolean,
    val showPlatformGamePreview: Boolean,
    val showPlatformLastPlayed: Boolean,
    val showPlatformBackground: Boolean,
    val platformCardShowBackground: Boolean,
    val platformCardForeground: PlatformCardForeground,
    val platformBrowserViewMode: PlatformBrowserViewMode,
    val platformBrowserGridConfig: PlatformBrowserGridConfig,
    val autoUpdateCheckEnabled: Boolean,
    val webUploadServerState: WebUploadServerState,
    val webUploadPort: Int,
    val webUploadIdleTimeoutMinutes: Int,
    val webUploadFolderAccess: List<WebUploadFolderAccess>,
    val autoHideActionBar: Boolean,
    val autoHidePlatformsList: Boolean,
    val autoHidePlatformsListTargets: Set<String>,
    val autoHideStatusBar: Boolean,
    val timeFormat: TimeFormat,
    val fullscreenMode: Boolean,
    val showGameCounter: Boolean,
    val titleOverflowMode: TitleOverflowMode,
    val launchAnimationEnabled: Boolean,
    val reduceBlurEffects: Boolean,
    val useScreenshotAsBackground: Boolean,
    val useFanartAsBackground: Boolean,
    val useVideoAsBackground: Boolean,
    val backgroundMediaPriority: List<String>,
    val secondaryUseScreenshotAsBackground: Boolean,
    val secondaryUseFanartAsBackground: Boolean,
    val secondaryUseVideoAsBackground: Boolean,
    val secondaryBackgroundMediaPriority: List<String>,
    val backgroundMusicEnabled: Boolean,
    val backgroundMusicUri: String?,
    val backgroundMusicVolume: Float,
    val backgroundMusicLooping: Boolean,
    val backgroundMusicRestartPlatformOnFocus: Boolean,
    val backgroundMusicRestartGameOnFocus: Boolean,
    val backgroundMusicOverrideDelaySeconds: Float,
    val uiSoundVolume: Float,
    val hideMultiDiscParts: Boolean,
    val appearanceTab: AppearanceTab,
    val scrapingTab: ScrapingTab,
    val controlsTab: ControlsTab,
    val audioTab: AudioTab,
    val collectionEditorTab: CollectionEditorTab,
    val platformEditorTab: PlatformEditorTab,
    val collectionEditorEntrySource: CollectionEditorEntrySource,
    val backupUiState: BackupUiState
)
