/*
 * Holds an immutable snapshot of everything the launcher's settings screen needs to render. This
 * covers the loaded library data (emulators, platforms, ROM root folders and their counts), where
 * the user is within the screen (section, per-section tabs, the platform or collection being
 * edited), the current preference values, and short-lived flags such as scraping, syncing, saving
 * or web-upload server state. Each property has a default, so a state can be built with no
 * arguments. Being a data class, a change is made through copy(), which keeps every field that is
 * not named.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.ExternalMediaSource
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
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation
import com.obnelia.launcher.ui.theme.TimeFormat
import com.obnelia.launcher.webupload.WebUploadServerState

/**
 * equals and hashCode compare every property, including list, map and set contents, so two states
 * built from equal data are equal. A nullable field uses null for "none": no platform or
 * collection open for editing, no preview view mode, no scraping event received yet, no external
 * media root. The secondary-screen background fields are stored apart from the primary ones, and
 * nothing in this class links them. A new property needs a default, or existing constructor calls
 * without it stop compiling. Inserting one mid-list shifts the positional componentN functions
 * that destructuring relies on.
 */
data class SettingsUiState(
    val emulators: List<EmulatorEntity> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    val selectedSection: SettingsSection = SettingsSection.GENERAL,
    val generalTab: GeneralTab = GeneralTab.LIBRARY,
    val romRootFolders: List<RomRootFolderEntity> = emptyList(),
    val romRootGameCounts: Map<String, Int> = emptyMap(),
    val activePlatformScreen: PlatformScreen = PlatformScreen.LIST,
    val editingPlatform: PlatformWithDetails? = null,
    val editingCollection: UserCollection? = null,
    val isCreatingCollection: Boolean = false,
    val romCounts: Map<String, Int> = emptyMap(),
    val hiddenCounts: Map<String, Int> = emptyMap(),
    val gameViewMode: GameViewMode = GameViewMode.CAROUSEL,
    val previewGameViewMode: GameViewMode? = null,
    val gameSortOrder: GameSortOrder = GameSortOrder.NAME,
    val carouselLayoutConfig: CarouselLayoutConfig = CarouselLayoutConfig(),
    val gridLayoutConfig: GridLayoutConfig = GridLayoutConfig(),
    val listLayoutConfig: ListLayoutConfig = ListLayoutConfig(),
    val wallViewSettings: WallViewSettings = WallViewSettings.DEFAULT,
    val viewSettingsDraft: ViewSettingsDraft = ViewSettingsDraft(),
    val isSavingViewSettings: Boolean = false,
    val platformViewOverrides: Map<String, GameViewMode> = emptyMap(),
    val updateState: UpdateUiState = UpdateUiState(),
    val scrapingAssetsPath: String = "",
    val externalMediaRoot: ExternalMediaSource? = null,
    val externalMediaOverrides: Map<String, ExternalMediaSource> = emptyMap(),
    val externalMediaRootPlatforms: Set<String> = emptySet(),
    val scrapingSteamGridDbApiKey: String = "",
    val screenScraperUsername: String = "",
    val retroAchievementsUsername: String = "",
    val retroAchievementsApiKey: String = "",
    val retroAchievementsTestState: RetroAchievementsTestState = RetroAchievementsTestState.Idle,
    val retroAchievementsSyncInProgress: Boolean = false,
    val scrapingInProgress: Boolean = false,
    val scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent? = null,
    val scrapingPhaseName: String = "",
    val providerOrder: List<String> = emptyList(),
    val providerEnabled: Map<String, Boolean> = emptyMap(),
    val screenScraperRegionPriority: List<String> = BuiltInAssets.DEFAULT_SCREENSCRAPER_REGION_PRIORITY,
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = true,
    val scrapeFanart: Boolean = true,
    val scrapeLogos: Boolean = true,
    val scrapeVideos: Boolean = true,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.BOX_3D,
    val adaptChromeToBackground: Boolean = true,
    val appTheme: AppTheme = AppTheme.BATTLE_ZONE,
    val appAccent: AppAccent = AppAccent.CYAN,
    val accentStyle: AccentStyle = AccentStyle.GRADIENT,
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.AUTO,
    val swapFaceButtonPrompts: Boolean = false,
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.DEFAULT,
    val supportAdState: AdState = AdState.DISABLED,
    val supportWatchAdsAvailable: Boolean = false,
    val supportPrivacyOptionsRequired: Boolean = false,
    val retroCrtBarrel: Float = 1.5f,
    val screenOrientation: ScreenOrientation = ScreenOrientation.LANDSCAPE,
    val screenOrientationLocked: Boolean = true,
    val customAccentColor: Long = AppearanceSettings.DEFAULT_CUSTOM_ACCENT_COLOR,
    val appFont: AppFont = AppFont.HORIZON_BOLD,
    val fontSizeScale: Float = 1f,
    val customFontUri: String = "",
    val customFontName: String = "",
    val enablePlatformBrowser: Boolean = true,
    val enableAllCollection: Boolean = true,
    val enableFavoritesCollection: Boolean = true,
    val enableRecentlyPlayedCollection: Boolean = true,
    val enableCollectionsPlatform: Boolean = false,
    val favoritesCount: Int = 0,
    val recentlyPlayedCount: Int = 0,
    val backgroundStyle: BackgroundStyle = BackgroundStyle.LIVE_BETA,
    val secondaryBackgroundUsesPrimary: Boolean = true,
    val secondaryBackgroundStyle: BackgroundStyle = BackgroundStyle.LIVE_BETA,
    val backgroundBlurEnabled: Boolean = true,
    val backgroundBlurRadiusDp: Float = 25f,
    val backgroundBlurTargets: Set<BackgroundBlurTarget> = BackgroundBlurTarget.defaultTargets(),
    val backgroundDimmingEnabled: Boolean = false,
    val backgroundDimmingAmount: Float = 0.4f,
    val backgroundDimmingTargets: Set<BackgroundBlurTarget> = BackgroundBlurTarget.dimmingTargets(),
    val isSecondScreenConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = false,
    val isSwapAvailable: Boolean = false,
    val screenSwapAnimationStyle: ScreenSwapStyle = ScreenSwapStyle.FLIP,
    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig(),
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState = ProjectionPermissionState.NotRequested,
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
    val hotkeyConfig: HotkeyConfig = HotkeyConfig(),
    val hotkeyNormalizationMessage: String = "",
    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons.DEFAULT,
    val settingsTabNavigationButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.DEFAULT,
    val openSettingsBinding: LauncherButtonBinding = LauncherButtonBinding.OPEN_SETTINGS_DEFAULT,
    val openAppDrawerBinding: LauncherButtonBinding = LauncherButtonBinding.OPEN_APP_DRAWER_DEFAULT,
    val openVirtualScreenBinding: LauncherButtonBinding = LauncherButtonBinding.OPEN_VIRTUAL_SCREEN_DEFAULT,
    val openSearchBinding: LauncherButtonBinding = LauncherButtonBinding.OPEN_SEARCH_DEFAULT,
    val searchShoulderChordEnabled: Boolean = false,
    val globalPlatformBackgroundUri: String = "",
    val useGlobalBackgroundForAll: Boolean = false,
    val platformBackgroundFallback: PlatformBackgroundFallback = PlatformBackgroundFallback.GRADIENT,
    val customWallpaperUri: String = "",
    val secondaryCustomWallpaperUri: String = "",
    val platformSlidesForeground: PlatformCardForeground = PlatformCardForeground.DEFAULT,
    val showPlatformGameCount: Boolean = true,
    val showPlatformRandomButton: Boolean = true,
    val showPlatformGamePreview: Boolean = true,
    val showPlatformLastPlayed: Boolean = true,
    val showPlatformBackground: Boolean = true,
    val platformCardShowBackground: Boolean = true,
    val platformCardForeground: PlatformCardForeground = PlatformCardForeground.DEFAULT,
    val platformBrowserViewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.LIST,
    val platformBrowserGridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    val autoUpdateCheckEnabled: Boolean = true,
    val webUploadServerState: WebUploadServerState = WebUploadServerState.Stopped(),
    val webUploadPort: Int = WebUploadSettings.DEFAULT_PORT,
    val webUploadIdleTimeoutMinutes: Int = WebUploadSettings.DEFAULT_IDLE_TIMEOUT_MINUTES,
    val webUploadFolderAccess: List<WebUploadFolderAccess> = emptyList(),
    val autoHideActionBar: Boolean = false,
    val autoHidePlatformsList: Boolean = false,
    val autoHidePlatformsListTargets: Set<BackgroundBlurTarget> = emptySet(),
    val autoHideStatusBar: Boolean = false,
    val timeFormat: TimeFormat = TimeFormat.H24,
    val fullscreenMode: Boolean = false,
    val showGameCounter: Boolean = true,
    val titleOverflowMode: TitleOverflowMode = TitleOverflowMode.SHRINK_SELECTED,
    val launchAnimationEnabled: Boolean = true,
    val reduceBlurEffects: Boolean = false,
    val useScreenshotAsBackground: Boolean = false,
    val useFanartAsBackground: Boolean = false,
    val useVideoAsBackground: Boolean = false,
    val backgroundMediaPriority: List<String> = BackgroundMediaPreferences.DEFAULT_PRIORITY,
    val secondaryUseScreenshotAsBackground: Boolean = false,
    val secondaryUseFanartAsBackground: Boolean = false,
    val secondaryUseVideoAsBackground: Boolean = false,
    val secondaryBackgroundMediaPriority: List<String> = BackgroundMediaPreferences.DEFAULT_PRIORITY,
    val backgroundMusicEnabled: Boolean = false,
    val backgroundMusicUri: String = "",
    val backgroundMusicVolume: Float = 0.1f,
    val backgroundMusicLooping: Boolean = true,
    val backgroundMusicRestartPlatformOnFocus: Boolean = false,
    val backgroundMusicRestartGameOnFocus: Boolean = true,
    val backgroundMusicOverrideDelaySeconds: Float = 1f,
    val uiSoundVolume: Float = 1f,
    val hideMultiDiscParts: Boolean = true,
    val appearanceTab: AppearanceTab = AppearanceTab.THEME,
    val scrapingTab: ScrapingTab = ScrapingTab.PROVIDERS,
    val controlsTab: ControlsTab = ControlsTab.LAUNCHER,
    val audioTab: AudioTab = AudioTab.MUSIC,
    val collectionEditorTab: CollectionEditorTab = CollectionEditorTab.GENERAL,
    val platformEditorTab: PlatformEditorTab = PlatformEditorTab.GENERAL,
    val collectionEditorEntrySource: CollectionEditorEntrySource = CollectionEditorEntrySource.OVERVIEW,
    val backupUiState: BackupUiState = BackupUiState(),
)
