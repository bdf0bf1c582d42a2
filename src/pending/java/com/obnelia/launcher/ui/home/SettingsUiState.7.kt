/*
 * Holds, as one immutable value, everything the settings screen renders. That covers the emulator
 * and platform lists, the selected section and sub-tab, the platform or collection being edited,
 * game-view layouts and their draft, and scraping options and progress. It also covers theme and
 * font, background and dual-screen options, input bindings, web upload, audio and backup state.
 * Nothing here computes: a change is made by building a new instance, normally with the generated
 * copy(), so two states are equal exactly when every field is equal. Primary and secondary
 * background options sit side by side as parallel fields, so each screen's background is
 * configured on its own.
 */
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

/**
 * Some parameters have no default, so every construction must supply them, while copy() carries
 * them over: screenOrientation, customAccentColor, appFont, both background styles,
 * screenSwapAnimationStyle, the mirror config and its permission state, hotkeyConfig, both
 * navigation button sets, the four launcher bindings and platformBackgroundFallback. Every other
 * field starts as an empty collection, false, zero, an empty string, null, a fixed value or a
 * default-built object, so lookups in maps such as romCounts or hiddenCounts return null until
 * they are filled. previewGameViewMode is a separate field from gameViewMode, so a preview can
 * differ from the chosen mode.
 */
data class SettingsUiState(
    val emulators: List<EmulatorApp> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    val selectedSection: SettingsSection = SettingsSection.General,
    val generalTab: GeneralTab = GeneralTab.Display,
    val romRootFolders: List<RomRootItem> = emptyList(),
    val romRootGameCounts: Map<String, Int> = emptyMap(),
    val activePlatformScreen: PlatformScreen? = null,
    val editingPlatform: PlatformWithDetails? = null,
    val editingCollection: UserCollection? = null,
    val isCreatingCollection: Boolean = false,
    val romCounts: Map<String, Int> = emptyMap(),
    val hiddenCounts: Map<String, Int> = emptyMap(),
    val gameViewMode: GameViewMode = GameViewMode.CAROUSEL,
    val previewGameViewMode: GameViewMode = GameViewMode.CAROUSEL,
    val gameSortOrder: GameSortOrder = GameSortOrder.MANUAL,
    val carouselLayoutConfig: CarouselLayoutConfig = CarouselLayoutConfig(),
    val gridLayoutConfig: GridLayoutConfig = GridLayoutConfig(),
    val listLayoutConfig: ListLayoutConfig = ListLayoutConfig(),
    val wallViewSettings: WallViewSettings = WallViewSettings(),
    val viewSettingsDraft: ViewSettingsDraft = ViewSettingsDraft(),
    val isSavingViewSettings: Boolean = false,
    val platformViewOverrides: Map<String, PlatformViewConfig> = emptyMap(),
    val updateState: UpdateUiState = UpdateUiState(),
    val scrapingAssetsPath: String = "",
    val externalMediaRoot: ExternalMediaSource = ExternalMediaSource(),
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
    val scrapingPhaseName: String = "scrape_settings_status_ready",
    val providerOrder: List<String> = ScrapeMediaTarget.DEFAULT_PROVIDER_PRIORITY,
    val providerEnabled: Map<String, Boolean> = emptyMap(),
    val screenScraperRegionPriority: List<String> = ScrapeMediaTarget.DEFAULT_SCREENSCRAPER_REGION_PRIORITY,
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = true,
    val scrapeFanart: Boolean = false,
    val scrapeLogos: Boolean = true,
    val scrapeVideos: Boolean = false,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.STANDARD,
    val adaptChromeToBackground: Boolean = true,
    val appTheme: AppTheme = AppTheme.AMOLED,
    val appAccent: AppAccent = AppAccent.NEON_LIME,
    val accentStyle: AccentStyle = AccentStyle.SOLID,
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.XBOX,
    val swapFaceButtonPrompts: Boolean = false,
    /** Support pop-up frequency. */
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.EVERY_THREE_DAYS,
    /** State of the ad offered from the support pop-up. */
    val supportAdState: AdState = AdState.Loading,
    val supportWatchAdsAvailable: Boolean = true,
    val supportPrivacyOptionsRequired: Boolean = false,
    val retroCrtBarrel: Float = 0f,
    val screenOrientation: ScreenOrientation,
    val screenOrientationLocked: Boolean = false,
    val customAccentColor: Color,
    val appFont: AppFont,
    val fontSizeScale: Float = 1f,
    val customFontUri: String = "",
    val customFontName: String = "",
    val enablePlatformBrowser: Boolean = true,
    val enableAllCollection: Boolean = true,
    val enableFavoritesCollection: Boolean = true,
    val enableRecentlyPlayedCollection: Boolean = true,
    val enableCollectionsPlatform: Boolean = true,
    val favoritesCount: Int = 0,
    val recentlyPlayedCount: Int = 0,
    val backgroundStyle: BackgroundStyle,
    val secondaryBackgroundUsesPrimary: Boolean = true,
    val secondaryBackgroundStyle: BackgroundStyle,
    val backgroundBlurEnabled: Boolean = false,
    val backgroundBlurRadiusDp: Float = 0f,
    val backgroundBlurTargets: Set<String> = emptySet(),
    val backgroundDimmingEnabled: Boolean = false,
    val backgroundDimmingAmount: Float = 0f,
    val backgroundDimmingTargets: Set<String> = emptySet(),
    val isSecondScreenConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = false,
    val isSwapAvailable: Boolean = false,
    val screenSwapAnimationStyle: ScreenSwapStyle,
    val mainScreenMirrorConfig: MainScreenMirrorConfig,
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState,
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
    val hotkeyConfig: HotkeyConfig,
    val hotkeyNormalizationMessage: String? = null,
    val platformNavigationButtons: PlatformNavigationButtons,
    val settingsTabNavigationButtons: SettingsTabNavigationButtons,
    val openSettingsBinding: LauncherButtonBinding,
    val openAppDrawerBinding: LauncherButtonBinding,
    val openVirtualScreenBinding: LauncherButtonBinding,
    val openSearchBinding: LauncherButtonBinding,
    val searchShoulderChordEnabled: Boolean = false,
    val globalPlatformBackgroundUri: String = "",
    val useGlobalBackgroundForAll: Boolean = false,
    val platformBackgroundFallback: PlatformBackgroundFallback,
    val customWallpaperUri: String = "",
    /**
     * Second custom wallpaper for the secondary background's custom-wallpaper mode,
     * kept independent from [customWallpaperUri].
     */
    val secondaryCustomWallpaperUri: String = "",
    /** Whether platform slide labels and controls are drawn in front of or behind the preview. */
    val platformSlidesForeground: PlatformCardForeground = PlatformCardForeground.FRONT,
    val showPlatformGameCount: Boolean = false,
    val showPlatformRandomButton: Boolean = false,
    val showPlatformGamePreview: Boolean = false,
    val showPlatformLastPlayed: Boolean = false,
    val showPlatformBackground: Boolean = true,
    /** If true, a platform card is drawn against its own backdrop. */
    val platformCardShowBackground: Boolean = false,
    /** Whether platform card content is drawn in front of or behind the card's media. */
    val platformCardForeground: PlatformCardForeground = PlatformCardForeground.BEHIND,
    val platformBrowserViewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.CAROUSEL,
    val platformBrowserGridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    val autoUpdateCheckEnabled: Boolean = true,
    val webUploadServerState: WebUploadServerState = WebUploadServerState(),
    val webUploadPort: Int = 8080,
    val webUploadIdleTimeoutMinutes: Int = 10,
    val webUploadFolderAccess: List<WebUploadFolderAccess> = emptyList(),
    val autoHideActionBar: Boolean = true,
    val autoHidePlatformsList: Boolean = false,
    val autoHidePlatformsListTargets: Set<String> = emptySet(),
    val autoHideStatusBar: Boolean = true,
    val timeFormat: TimeFormat = TimeFormat.HOURS_24,
    val fullscreenMode: Boolean = false,
    val showGameCounter: Boolean = true,
    val titleOverflowMode: TitleOverflowMode = TitleOverflowMode.SCROLL,
    val launchAnimationEnabled: Boolean = true,
    /** "Reduce blur effects" setting. */
    val reduceBlurEffects: Boolean = false,
    val useScreenshotAsBackground: Boolean = true,
    val useFanartAsBackground: Boolean = true,
    val useVideoAsBackground: Boolean = false,
    val backgroundMediaPriority: List<String> = emptyList(),
    val secondaryUseScreenshotAsBackground: Boolean = false,
    val secondaryUseFanartAsBackground: Boolean = false,
    val secondaryUseVideoAsBackground: Boolean = false,
    val secondaryBackgroundMediaPriority: List<String> = emptyList(),

    // Background music.
    val backgroundMusicEnabled: Boolean = false,
    val backgroundMusicUri: String = "",
    val backgroundMusicVolume: Float = 5f,
    val backgroundMusicLooping: Boolean = true,
    val backgroundMusicRestartPlatformOnFocus: Boolean = false,
    val backgroundMusicRestartGameOnFocus: Boolean = false,
    val backgroundMusicOverrideDelaySeconds: Float = 2f,
    val uiSoundVolume: Float = 5f,
    val hideMultiDiscParts: Boolean = false,
    val appearanceTab: AppearanceTab = AppearanceTab.Theme,
    val scrapingTab: ScrapingTab = ScrapingTab.Metadata,
    val controlsTab: ControlsTab = ControlsTab.Main,
    val audioTab: AudioTab = AudioTab.Main,
    val collectionEditorTab: CollectionEditorTab = CollectionEditorTab.Basic,
    val platformEditorTab: PlatformEditorTab = PlatformEditorTab.Basic,
    val collectionEditorEntrySource: CollectionEditorEntrySource? = null,
    val backupUiState: BackupUiState = BackupUiState()
)
