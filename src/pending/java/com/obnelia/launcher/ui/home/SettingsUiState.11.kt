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

data class SettingsUiState(
    val emulators: List<EmulatorApp> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    /** Top-level section selected in the settings sidebar. Null shows the section list. */
    val selectedSection: SettingsSection? = null,
    /** Tab selected within the General section. */
    val generalTab: GeneralTab = GeneralTab.UPDATES,
    /** Configured ROM-root folders, for the General › ROM folders tab. */
    val romRootFolders: List<RomRootItem> = emptyList(),
    /** Game counts per resolved ROM-root folder path, shown beside each root in the ROM-folders tab. */
    val romRootGameCounts: Map<String, Int> = emptyMap(),
    // --- Settings dialog ---
    val activePlatformScreen: PlatformScreen? = null,
    val editingPlatform: PlatformWithDetails? = null,
    // --- Collection editor ---
    /** The collection being created or edited; non-null whenever the collection editor is open. */
    val editingCollection: UserCollection? = null,
    /** True when the collection editor is creating a new collection (vs editing an existing one). */
    val isCreatingCollection: Boolean = false,
    val romCounts: Map<String, Int> = emptyMap(),
    val hiddenCounts: Map<String, Int> = emptyMap(),
    // --- View Customization ---
    val gameViewMode: GameViewMode = GameViewMode.CAROUSEL_SIDE_BY_SIDE_3D,
    val previewGameViewMode: GameViewMode? = null,
    val gameSortOrder: GameSortOrder = GameSortOrder.RELEASE_YEAR,
    /** Per-view tuning for the Carousel presentation. */
    val carouselLayoutConfig: CarouselLayoutConfig = CarouselLayoutConfig(),
    /** Per-view tuning for the paged Grid presentation. */
    val gridLayoutConfig: GridLayoutConfig = GridLayoutConfig(),
    /** Per-view tuning for the List presentation. */
    val listLayoutConfig: ListLayoutConfig = ListLayoutConfig(),
    /** Presentation settings for the Wall view. */
    val wallViewSettings: WallViewSettings = WallViewSettings(),
    /** Working copy of the view tuning values edited in the view settings sheet. */
    val viewSettingsDraft: ViewSettingsDraft = ViewSettingsDraft(),
    /** True while view settings are being saved. */
    val isSavingViewSettings: Boolean = false,
    val platformViewOverrides: Map<String, PlatformViewConfig> = emptyMap(),
    // --- App updates ---
    val updateState: UpdateUiState = UpdateUiState.Idle,
    // --- Scraping ---
    val scrapingAssetsPath: String = "",
    val externalMediaRoot: ExternalMediaSource = ExternalMediaSource(),
    val externalMediaOverrides: Map<String, ExternalMediaSource> = emptyMap(),
    val externalMediaRootPlatforms: Set<String> = emptySet(),
    val scrapingSteamGridDbApiKey: String = "",
    val screenScraperUsername: String = "",
    // --- RetroAchievements ---
    /** RetroAchievements username. */
    val retroAchievementsUsername: String = "",
    /** RetroAchievements Web API key. */
    val retroAchievementsApiKey: String = "",
    /** Result of the last "Test key" press, or [RetroAchievementsTestState.Idle]. */
    val retroAchievementsTestState: RetroAchievementsTestState = RetroAchievementsTestState.Idle,
    /** True while the whole-library achievement sync is running. */
    val retroAchievementsSyncInProgress: Boolean = false,
    val scrapingInProgress: Boolean = false,
    val scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent? = null,
    val scrapingPhaseName: String = "",
    val providerOrder: List<String> = emptyList(),
    val providerEnabled: Map<String, Boolean> = emptyMap(),   // keyed by provider id
    val screenScraperRegionPriority: List<String> = listOf("eu", "us", "wor", "jp"),
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = false,
    val scrapeFanart: Boolean = false,
    val scrapeLogos: Boolean = false,
    val scrapeVideos: Boolean = false,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.BOX_2D,
    // --- Appearance ---
    /** When enabled, chrome colors adapt to the background. */
    val adaptChromeToBackground: Boolean = false,
    val appTheme: AppTheme = AppTheme.SYSTEM,
    val appAccent: AppAccent = AppAccent.BLUE,
    val accentStyle: AccentStyle = AccentStyle.SOLID,
    /** Which set of controller button glyphs on-screen prompts use. */
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.AUTO,
    /** Swap the face-button letters in controller prompts. */
    val swapFaceButtonPrompts: Boolean = false,
    /** How often the support popup is shown. */
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.OFF,
    /** Load state of the support rewarded ad. */
    val supportAdState: AdState = AdState.Idle,
    /** Whether the support rewarded ad can be watched. */
    val supportWatchAdsAvailable: Boolean = true,
    /** Whether a privacy-options entry should be shown. */
    val supportPrivacyOptionsRequired: Boolean = false,
    /** Strength of the CRT barrel distortion effect; 0 = off. */
    val retroCrtBarrel: Float = 0f,
    val screenOrientation: ScreenOrientation = ScreenOrientation.AUTO,
    val screenOrientationLocked: Boolean = false,
    val customAccentColor: Color = Color(0xFF6200EE),
    val appFont: AppFont = AppFont.SYSTEM,
    val fontSizeScale: Float = 1.0f,
    val customFontUri: String? = null,
    val customFontName: String? = null,
    val enablePlatformBrowser: Boolean = true,
    val enableAllCollection: Boolean = true,
    val enableFavoritesCollection: Boolean = true,
    val enableRecentlyPlayedCollection: Boolean = true,
    val enableCollectionsPlatform: Boolean = true,
    val favoritesCount: Int = 0,
    val recentlyPlayedCount: Int = 0,
    // --- Background ---
    val backgroundStyle: BackgroundStyle = BackgroundStyle.DEFAULT,
    /** Whether the secondary screen uses the primary screen's [backgroundStyle]. */
    val secondaryBackgroundUsesPrimary: Boolean = true,
    /** Secondary-screen background used when [secondaryBackgroundUsesPrimary] is false. */
    val secondaryBackgroundStyle: BackgroundStyle = BackgroundStyle.DEFAULT,
    /** Whether the background is blurred. */
    val backgroundBlurEnabled: Boolean = false,
    val backgroundBlurRadiusDp: Float = 20f,
    val backgroundBlurTargets: Set<String> = setOf("GLOBAL"),
    /** Whether the background is dimmed. */
    val backgroundDimmingEnabled: Boolean = false,
    val backgroundDimmingAmount: Float = 0.5f,
    val backgroundDimmingTargets: Set<String> = setOf("GLOBAL"),
    val isSecondScreenConnected: Boolean = false,
    /** Whether dual-screen mode is enabled. */
    val isDualScreenEnabled: Boolean = false,
    val isSwapAvailable: Boolean = false,
    val screenSwapAnimationStyle: ScreenSwapStyle = ScreenSwapStyle.CUBE,
    /** Main-screen mirror settings. */
    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig(),
    /** Screen-capture permission state for the main-screen mirror. */
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState = ProjectionPermissionState.GRANTED,
    /** Whether the accessibility service used by the main-screen mirror is enabled. */
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
    /** Hotkey bindings. */
    val hotkeyConfig: HotkeyConfig = HotkeyConfig(),
    /** Shown when a hotkey edit was normalized before saving; empty when there is nothing to report. */
    val hotkeyNormalizationMessage: String = "",
    /** Buttons that navigate the main-screen platform list. */
    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons(),
    /** Buttons that navigate the settings tabs. */
    val settingsTabNavigationButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons(),
    val openSettingsBinding: LauncherButtonBinding = LauncherButtonBinding.DEFAULT_OPEN_SETTINGS,
    val openAppDrawerBinding: LauncherButtonBinding = LauncherButtonBinding.DEFAULT_OPEN_APP_DRAWER,
    val openVirtualScreenBinding: LauncherButtonBinding = LauncherButtonBinding.DEFAULT_OPEN_VIRTUAL_SCREEN,
    val openSearchBinding: LauncherButtonBinding = LauncherButtonBinding.DEFAULT_OPEN_SEARCH,
    /** Whether a shoulder-button chord opens search. */
    val searchShoulderChordEnabled: Boolean = false,
    val globalPlatformBackgroundUri: String? = null,
    val useGlobalBackgroundForAll: Boolean = false,
    val platformBackgroundFallback: PlatformBackgroundFallback = PlatformBackgroundFallback.IMAGE,
    /** Custom wallpaper image URI; null when unset. */
    val customWallpaperUri: String? = null,
    /** Custom wallpaper for the secondary screen when [secondaryBackgroundUsesPrimary] is false. */
    val secondaryCustomWallpaperUri: String? = null,
    val platformSlidesForeground: PlatformCardForeground = PlatformCardForeground.GAME,
    // --- Platform Display ---
    val showPlatformGameCount: Boolean = true,
    val showPlatformRandomButton: Boolean = true,
    val showPlatformGamePreview: Boolean = true,
    val showPlatformLastPlayed: Boolean = true,
    val showPlatformBackground: Boolean = true,
    /** Whether platform cards draw a background. */
    val platformCardShowBackground: Boolean = true,
    /** What platform cards show in the foreground. */
    val platformCardForeground: PlatformCardForeground = PlatformCardForeground.GAME,
    /** View mode of the platform browser. */
    val platformBrowserViewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.STAR,
    /** Grid settings for the platform browser. */
    val platformBrowserGridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    /** Whether app updates are checked automatically. */
    val autoUpdateCheckEnabled: Boolean = true,
    // --- Web upload server ---
    /** State of the web upload server. */
    val webUploadServerState: WebUploadServerState = WebUploadServerState.Idle,
    val webUploadPort: Int = 8080,
    /** Minutes of inactivity before the web upload server stops. */
    val webUploadIdleTimeoutMinutes: Int = 15,
    /** Folders the web upload server can access. */
    val webUploadFolderAccess: List<WebUploadFolderAccess> = emptyList(),
    val autoHideActionBar: Boolean = false,
    val autoHidePlatformsList: Boolean = false,
    /** Which screens the platform list auto-hides on when [autoHidePlatformsList] is on. */
    val autoHidePlatformsListTargets: Set<String> = setOf("GLOBAL"),
    val autoHideStatusBar: Boolean = false,
    val timeFormat: TimeFormat = TimeFormat.H24,
    val fullscreenMode: Boolean = false,
    val showGameCounter: Boolean = true,
    val titleOverflowMode: TitleOverflowMode = TitleOverflowMode.WRAP,
    val launchAnimationEnabled: Boolean = true,
    val reduceBlurEffects: Boolean = false,
    val useScreenshotAsBackground: Boolean = false,
    val useFanartAsBackground: Boolean = false,
    val useVideoAsBackground: Boolean = false,
    /** Order of the game media used for the background. */
    val backgroundMediaPriority: List<String> = listOf("screen", "fanart", "video"),
    /** Media background toggles for the secondary screen, used when [secondaryBackgroundUsesPrimary] is false. */
    val secondaryUseScreenshotAsBackground: Boolean = false,
    val secondaryUseFanartAsBackground: Boolean = false,
    val secondaryUseVideoAsBackground: Boolean = false,
    /** Order of the secondary screen's media, used when [secondaryBackgroundUsesPrimary] is false. */
    val secondaryBackgroundMediaPriority: List<String> = listOf("screen", "fanart", "video"),
    /** Background music: enabled flag, source URI, volume and looping. */
    val backgroundMusicEnabled: Boolean = false,
    val backgroundMusicUri: String? = null,
    val backgroundMusicVolume: Float = 0.7f,
    val backgroundMusicLooping: Boolean = true,
    /** Restart platform music when a platform gains focus. */
    val backgroundMusicRestartPlatformOnFocus: Boolean = false,
    /** Restart game music when a game gains focus. */
    val backgroundMusicRestartGameOnFocus: Boolean = true,
    /** Delay in seconds before music overrides take effect. */
    val backgroundMusicOverrideDelaySeconds: Float = 1f,
    /** Volume of UI sounds. */
    val uiSoundVolume: Float = 0.7f,
    val hideMultiDiscParts: Boolean = true,
    // --- Generic nav tracking for editor sub-pages ---
    val appearanceTab: AppearanceTab = AppearanceTab.THEME,
    val scrapingTab: ScrapingTab = ScrapingTab.ARTWORK,
    val controlsTab: ControlsTab = ControlsTab.CONTROLLERS,
    val audioTab: AudioTab = AudioTab.SYSTEM_SOUNDS,
    val collectionEditorTab: CollectionEditorTab = CollectionEditorTab.DETAILS,
    val platformEditorTab: PlatformEditorTab = PlatformEditorTab.DETAILS,
    // Where the open collection editor was entered from.
    val collectionEditorEntrySource: CollectionEditorEntrySource? = null,
    // --- Backup / Restore ---
    /** UI state of the backup and restore dialogs. */
    val backupUiState: BackupUiState = BackupUiState(),
)
