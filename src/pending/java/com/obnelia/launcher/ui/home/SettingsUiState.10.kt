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
import com.obnelia.launcher.ui.home.settings.GeneralTab
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation

data class SettingsUiState(
    val emulators: List<EmulatorApp> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    val selectedSection: SettingsSection,
    val generalTab: GeneralTab,
    val romRootFolders: List<RomRootItem> = emptyList(),
    /** Game count per ROM root folder. */
    val romRootGameCounts: Map<String, Int> = emptyMap(),
    val activePlatformScreen: PlatformScreen,
    /** Platform open in the platform editor; null when none. */
    val editingPlatform: PlatformWithDetails? = null,
    /** Collection open in the collection editor; null when none. */
    val editingCollection: UserCollection? = null,
    val isCreatingCollection: Boolean = false,
    val romCounts: Map<String, Int> = emptyMap(),
    val hiddenCounts: Map<String, Int> = emptyMap(),
    val gameViewMode: GameViewMode,
    /** View mode being previewed in settings; null when no preview is active. */
    val previewGameViewMode: GameViewMode? = null,
    val gameSortOrder: GameSortOrder,
    /** Full carousel layout config. */
    val carouselLayoutConfig: CarouselLayoutConfig = CarouselLayoutConfig.Default,
    /** Full grid layout config. */
    val gridLayoutConfig: GridLayoutConfig = GridLayoutConfig.Default,
    /** Full list layout config. */
    val listLayoutConfig: ListLayoutConfig = ListLayoutConfig.Default,
    /** Wall view settings. */
    val wallViewSettings: WallViewSettings = WallViewSettings.Default,
    /** Unsaved View-tab edits; null when clean. */
    val viewSettingsDraft: ViewSettingsDraft? = null,
    /** True while view settings are being saved. */
    val isSavingViewSettings: Boolean = false,
    /** Per-platform view overrides (id → config). */
    val platformViewOverrides: Map<String, PlatformViewConfig> = emptyMap(),
    val updateState: UpdateUiState = UpdateUiState(),
    /** Scraped assets directory; null uses the default location. */
    val scrapingAssetsPath: String? = null,
    /** External-media library root. */
    val externalMediaRoot: ExternalMediaSource? = null,
    /** Per-platform external-media overrides keyed by platform slug. */
    val externalMediaOverrides: Map<String, ExternalMediaSource> = emptyMap(),
    /** Slugs that currently have an explicit external-library root. */
    val externalMediaRootPlatforms: Set<String> = emptySet(),
    /** SteamGridDB API key. */
    val scrapingSteamGridDbApiKey: String? = null,
    /** ScreenScraper account username. */
    val screenScraperUsername: String? = null,
    /** RetroAchievements username and personal API key. */
    val retroAchievementsUsername: String? = null,
    val retroAchievementsApiKey: String? = null,
    /** Inline result of the most recent "Test connection" probe — see [RetroAchievementsTestState]. */
    val retroAchievementsTestState: RetroAchievementsTestState = RetroAchievementsTestState.Idle,
    /** `true` while RetroAchievements data is being synced; drives a spinner in settings. */
    val retroAchievementsSyncInProgress: Boolean = false,
    val scrapingInProgress: Boolean = false,
    val scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent? = null,
    /** Human-readable phase of the running scrape, or null when no scrape is running. */
    val scrapingPhaseName: String? = null,
    /** Provider ids in the user's preferred order. */
    val providerOrder: List<String> = emptyList(),
    /** providerId → enabled. */
    val providerEnabled: Map<String, Boolean> = emptyMap(),
    /** ScreenScraper region codes in the user's preferred order. */
    val screenScraperRegionPriority: List<String> = ScreenSection.DEFAULT_REGION_PRIORITY,
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = true,
    val scrapeFanart: Boolean = true,
    val scrapeLogos: Boolean = true,
    val scrapeVideos: Boolean = false,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.BOTH,
    val adaptChromeToBackground: Boolean = false,
    val appTheme: AppTheme = AppTheme.SYSTEM,
    val appAccent: AppAccent = AppAccent.DYNAMIC,
    val accentStyle: AccentStyle = AccentStyle.PLAIN,
    /** Style of the on-screen controller prompts. */
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.DISABLED,
    /** When true, the face-button prompts are shown swapped. */
    val swapFaceButtonPrompts: Boolean = false,
    /** How often the support prompt appears. */
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.DEFAULT,
    /** Current ad availability for the support section. */
    val supportAdState: AdState = AdState.Unavailable,
    /** Whether the Watch Ads entry should appear in the Support section. */
    val supportWatchAdsAvailable: Boolean = false,
    /** Whether a privacy-options entry point must be shown. */
    val supportPrivacyOptionsRequired: Boolean = false,
    /** Barrel-distortion strength for the CRT shader preset. */
    val retroCrtBarrel: Float = 60f,
    val screenOrientation: ScreenOrientation = ScreenOrientation.AUTO,
    val screenOrientationLocked: Boolean = false,
    val customAccentColor: Color = AppTheme.DEFAULT_ACCENT_COLOR,
    val appFont: AppFont = AppFont.ROBOTO_MONO,
    /** Multiplicative UI font scale. 1.0 = design default. */
    val fontSizeScale: Float = 1.0f,
    /** Content URI of a user-imported custom font. */
    val customFontUri: String? = null,
    /** Display name of the imported custom font, shown in settings. */
    val customFontName: String? = null,
    /** Show the platform browser. */
    val enablePlatformBrowser: Boolean = true,
    /** Show the synthetic "All" collection. */
    val enableAllCollection: Boolean = true,
    /** Show the synthetic "Favorites" collection. */
    val enableFavoritesCollection: Boolean = true,
    /** Show the synthetic "Recently Played" collection. */
    val enableRecentlyPlayedCollection: Boolean = true,
    /** Show the "Collections" platform card. */
    val enableCollectionsPlatform: Boolean = true,
    /** Count of favorited games. */
    val favoritesCount: Int = 0,
    /** Count of recently-played games. */
    val recentlyPlayedCount: Int = 0,
    /** Home-background style. */
    val backgroundStyle: BackgroundStyle = BackgroundStyle.CUSTOM_IMAGE,
    /** When true the secondary screen uses the primary screen's background settings. */
    val secondaryBackgroundUsesPrimary: Boolean = true,
    /** Background style for the secondary screen. */
    val secondaryBackgroundStyle: BackgroundStyle = BackgroundStyle.CUSTOM_IMAGE,
    /** Blur the home background. */
    val backgroundBlurEnabled: Boolean = false,
    /** Blur intensity in dp. */
    val backgroundBlurRadiusDp: Float = 10f,
    /** Where blur applies to the background (see [BackgroundBlurTargets]). */
    val backgroundBlurTargets: Set<String> = BackgroundBlurTargets.DEFAULT,
    /** Dim the background. */
    val backgroundDimmingEnabled: Boolean = false,
    /** Dimming amount (see [DimmingAmount]). */
    val backgroundDimmingAmount: Float = DimmingAmount.DEFAULT,
    /** Where dimming applies to the background (see [DimmingTargets]). */
    val backgroundDimmingTargets: Set<String> = DimmingTargets.DEFAULT,
    /** Whether a second screen is connected. */
    val isSecondScreenConnected: Boolean = false,
    /** Whether dual-screen mode is enabled. */
    val isDualScreenEnabled: Boolean = false,
    val isSwapAvailable: Boolean = false,
    val screenSwapAnimationStyle: ScreenSwapStyle = ScreenSwapStyle.NORMAL,
    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig(),
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState =
        ProjectionPermissionState.NOT_ASKED,
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
    // Hotkey bindings & platform navigation
    val hotkeyConfig: HotkeyConfig = HotkeyConfig(),
    /** Message from the last normalization pass over [hotkeyConfig]; null when nothing was fixed. */
    val hotkeyNormalizationMessage: String? = null,
    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons(),
    /** Tab-switch button bindings for settings screens. */
    val settingsTabNavigationButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons(),
    /** Configurable bindings for the settings gear, app drawer, virtual screen and search. */
    val openSettingsBinding: LauncherButtonBinding = LauncherButtonBinding.SELECT,
    val openAppDrawerBinding: LauncherButtonBinding? = null,
    val openVirtualScreenBinding: LauncherButtonBinding? = null,
    val openSearchBinding: LauncherButtonBinding? = null,
    /** Whether the shoulder chord opens Search. */
    val searchShoulderChordEnabled: Boolean = true,
    val globalPlatformBackgroundUri: String? = null,
    val useGlobalBackgroundForAll: Boolean = false,
    val platformBackgroundFallback: PlatformBackgroundFallback = PlatformBackgroundFallback.DISABLED,
    // Background
    val customWallpaperUri: String? = null,
    val secondaryCustomWallpaperUri: String? = null,
    /** Where the platform logo sits in the platform slides. */
    val platformSlidesForeground: PlatformCardForeground = PlatformCardForeground.BOX,
    /** Show the game count in the platform info bar. */
    val showPlatformGameCount: Boolean = true,
    /** Show the random-game button in the platform info bar. */
    val showPlatformRandomButton: Boolean = true,
    /** Show the gameplay preview video in the platform info bar. */
    val showPlatformGamePreview: Boolean = false,
    /** Show the most-recently-launched game in the platform info bar. */
    val showPlatformLastPlayed: Boolean = true,
    /** Show the background image on the platform background plane. */
    val showPlatformBackground: Boolean = true,
    /** Platform-card background toggle. */
    val platformCardShowBackground: Boolean = true,
    /** Where the logo sits inside platform cards. */
    val platformCardForeground: PlatformCardForeground = PlatformCardForeground.BOX,
    /** View mode of the platform browser. */
    val platformBrowserViewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.GRID,
    /** Platform-browser grid layout settings. */
    val platformBrowserGridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    val autoUpdateCheckEnabled: Boolean = true,
    val webUploadServerState: WebUploadServerState = WebUploadServerState(),
    /** Port the web upload server listens on. */
    val webUploadPort: Int = WebUploadServerController.DEFAULT_PORT,
    /** Minutes of idle time before the web upload server closes. */
    val webUploadIdleTimeoutMinutes: Int = WebUploadFileServer.DEFAULT_IDLE_TIMEOUT_MINUTES,
    val webUploadFolderAccess: List<WebUploadFolderAccess> = emptyList(),
    val autoHideActionBar: Boolean = true,
    val autoHidePlatformsList: Boolean = true,
    /** Targets where the platforms list auto-hides. */
    val autoHidePlatformsListTargets: Set<String> = AutoHideTargets.All,
    val autoHideStatusBar: Boolean = true,
    val timeFormat: TimeFormat = TimeFormat.TWENTY_FOUR_HOUR,
    val fullscreenMode: Boolean = false,
    val showGameCounter: Boolean = true,
    val titleOverflowMode: TitleOverflowMode = TitleOverflowMode.Marquee,
    val launchAnimationEnabled: Boolean = true,
    val reduceBlurEffects: Boolean = false,
    val useScreenshotAsBackground: Boolean = true,
    val useFanartAsBackground: Boolean = true,
    val useVideoAsBackground: Boolean = false,
    val backgroundMediaPriority: List<String> = BackgroundMediaPriority.DEFAULT,
    val secondaryUseScreenshotAsBackground: Boolean = true,
    val secondaryUseFanartAsBackground: Boolean = true,
    val secondaryUseVideoAsBackground: Boolean = false,
    val secondaryBackgroundMediaPriority: List<String> = BackgroundMediaPriority.DEFAULT,
    /** Master switch for background music. */
    val backgroundMusicEnabled: Boolean = false,
    /** Content URI of the background-music track; null when none picked. */
    val backgroundMusicUri: String? = null,
    /** Background-music volume in 0.0..1.0. */
    val backgroundMusicVolume: Float = BackgroundMusicVolume.DEFAULT,
    /** Whether the background music loops. */
    val backgroundMusicLooping: Boolean = BackgroundMusicLooping.DEFAULT,
    /** When true the platform music restarts each time a platform screen gains focus. */
    val backgroundMusicRestartPlatformOnFocus: Boolean = BackgroundMusicRestartOnFocus.PLATFORM_DEFAULT,
    /** When true the game music restarts each time the focused game changes. */
    val backgroundMusicRestartGameOnFocus: Boolean = BackgroundMusicRestartOnFocus.GAME_DEFAULT,
    /** Seconds background music waits before resuming when its override audio finishes. */
    val backgroundMusicOverrideDelaySeconds: Float = BackgroundMusicOverrideDelay.DEFAULT_SECONDS,
    /** UI sound volume in 0.0..1.0; see [UiSoundVolume]. */
    val uiSoundVolume: Float = UiSoundVolume.DEFAULT,
    val hideMultiDiscParts: Boolean = true,
    val appearanceTab: AppearanceTab = AppearanceTab.Carousel,
    val scrapingTab: ScrapingTab = ScrapingTab.Images,
    val controlsTab: ControlsTab = ControlsTab.Hotkeys,
    val audioTab: AudioTab = AudioTab.Sounds,
    /** Tab shown on the collection editor. */
    val collectionEditorTab: CollectionEditorTab = CollectionEditorTab.Sources,
    /** Tab shown on a platform editor. */
    val platformEditorTab: PlatformEditorTab = PlatformEditorTab.Sources,
    /** Which surface opened the collection editor. */
    val collectionEditorEntrySource: CollectionEditorEntrySource,
    val backupUiState: BackupUiState = BackupUiState(),
)
