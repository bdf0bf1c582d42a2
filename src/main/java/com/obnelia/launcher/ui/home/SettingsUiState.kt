package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.Color

import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository.Companion.DEFAULT_PROVIDER_ORDER
import com.obnelia.launcher.data.repositories.ScreenScraperRegions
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
 * Immutable snapshot of everything the settings screens show, with every property a val that has a
 * default, so an instance can be built with no arguments at all.
 * The list, map and set defaults are empty collections, and the nullable properties start
 * as null. The two media priority lists default to five entries, each the string "0" (List(5) {
 * "0" } gives ["0", "0", "0", "0", "0"]), so code reading them by position up to index 4 finds an
 * entry there.
 */
data class SettingsUiState(
    val emulators: List<EmulatorApp> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    val selectedSection: SettingsSection = SettingsSection.General,
    val generalTab: GeneralTab = GeneralTab.General,
    val romRootFolders: List<RomRootItem> = emptyList(),
    val romRootGameCounts: Map<String, Int> = emptyMap(),
    val activePlatformScreen: PlatformScreen = PlatformScreen.List,
    val editingPlatform: PlatformWithDetails? = null,
    val editingCollection: UserCollection? = null,
    val isCreatingCollection: Boolean = false,
    val romCounts: Map<String, Int> = emptyMap(),
    val hiddenCounts: Map<String, Int> = emptyMap(),

    val gameViewMode: GameViewMode = GameViewMode.Carousel,
    val previewGameViewMode: GameViewMode? = null,
    val gameSortOrder: GameSortOrder = GameSortOrder.Alphabetical,
    val carouselLayoutConfig: CarouselLayoutConfig = CarouselLayoutConfig(),
    val gridLayoutConfig: GridLayoutConfig = GridLayoutConfig(),
    val listLayoutConfig: ListLayoutConfig = ListLayoutConfig(),
    val wallViewSettings: WallViewSettings = WallViewSettings(),
    val viewSettingsDraft: ViewSettingsDraft? = null,
    val isSavingViewSettings: Boolean = false,
    val platformViewOverrides: Map<String, PlatformViewConfig> = emptyMap(),

    val updateState: UpdateUiState = UpdateUiState(),

    val scrapingAssetsPath: String? = null,
    val externalMediaRoot: ExternalMediaSource? = null,
    val externalMediaOverrides: Map<String, ExternalMediaSource> = emptyMap(),
    val externalMediaRootPlatforms: Set<String> = emptySet(),
    val scrapingSteamGridDbApiKey: String? = null,
    val screenScraperUsername: String? = null,
    val retroAchievementsUsername: String? = null,
    val retroAchievementsApiKey: String? = null,
    val retroAchievementsTestState: RetroAchievementsTestState = RetroAchievementsTestState.Idle,
    val retroAchievementsSyncInProgress: Boolean = false,
    val scrapingInProgress: Boolean = false,
    val scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent? = null,
    val scrapingPhaseName: String? = null,
    val providerOrder: List<String> = DEFAULT_PROVIDER_ORDER,
    val providerEnabled: Map<String, Boolean> = emptyMap(),
    val screenScraperRegionPriority: List<String> = ScreenScraperRegions.DEFAULT_PRIORITY,
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = true,
    val scrapeFanart: Boolean = true,
    val scrapeLogos: Boolean = true,
    // Video scraping is opt-in.
    val scrapeVideos: Boolean = false,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.DEFAULT,

    val adaptChromeToBackground: Boolean = true,
    val appTheme: AppTheme = AppTheme.System,
    val appAccent: AppAccent = AppAccent.Dynamic,
    val accentStyle: AccentStyle = AccentStyle.Classic,
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.ABXY,
    val swapFaceButtonPrompts: Boolean = false,
    /** How often the support popup may show. */
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.Weekly,
    /** Ad state used for the support popup's rewarded action. */
    val supportAdState: AdState = AdState.Idle,
    /** Whether watching ads is offered in the support popup. */
    val supportWatchAdsAvailable: Boolean = false,
    /** Whether ad privacy options must be offered. */
    val supportPrivacyOptionsRequired: Boolean = false,

    val retroCrtBarrel: Float = 0.45f,

    val screenOrientation: ScreenOrientation = ScreenOrientation.Landscape,

    val screenOrientationLocked: Boolean = false,

    val customAccentColor: Color = Color.Cyan,

    val appFont: AppFont = AppFont.System,

    val fontSizeScale: Float = 1.0f,

    val customFontUri: String? = null,
    val customFontName: String? = null,

    val enablePlatformBrowser: Boolean = true,

    val enableAllCollection: Boolean = false,

    val enableFavoritesCollection: Boolean = false,

    val enableRecentlyPlayedCollection: Boolean = false,

    val enableCollectionsPlatform: Boolean = false,

    val favoritesCount: Int = 0,

    val recentlyPlayedCount: Int = 0,

    val backgroundStyle: BackgroundStyle = BackgroundStyle.Waves,
    val secondaryBackgroundUsesPrimary: Boolean = true,
    val secondaryBackgroundStyle: BackgroundStyle = BackgroundStyle.Waves,

    val backgroundBlurEnabled: Boolean = false,

    val backgroundBlurRadiusDp: Float = 12f,

    val backgroundBlurTargets: Set<String> = emptySet(),
    val backgroundDimmingEnabled: Boolean = false,
    val backgroundDimmingAmount: Float = 0.5f,
    val backgroundDimmingTargets: Set<String> = emptySet(),

    val isSecondScreenConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = false,
    val isSwapAvailable: Boolean = false,

    val screenSwapAnimationStyle: ScreenSwapStyle = ScreenSwapStyle.default,

    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig(),

    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState = ProjectionPermissionState.NotRequired,

    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,

    val hotkeyConfig: HotkeyConfig = HotkeyConfig(),

    val hotkeyNormalizationMessage: String? = null,

    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons.L2R2,

    val settingsTabNavigationButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,

    // Configurable gamepad buttons for opening settings, the app drawer,
    // the virtual screen and search.
    val openSettingsBinding: LauncherButtonBinding = LauncherButtonBinding.Start,

    val openAppDrawerBinding: LauncherButtonBinding? = null,

    val openVirtualScreenBinding: LauncherButtonBinding? = null,

    val openSearchBinding: LauncherButtonBinding? = null,

    // Opt-in shoulder-button chord for opening search.
    val searchShoulderChordEnabled: Boolean = false,

    val globalPlatformBackgroundUri: String? = null,

    val useGlobalBackgroundForAll: Boolean = false,

    val platformBackgroundFallback: PlatformBackgroundFallback =
        PlatformBackgroundFallback.GlobalPlatformBackground,

    val customWallpaperUri: String? = null,
    val secondaryCustomWallpaperUri: String? = null,

    val platformSlidesForeground: PlatformCardForeground =
        PlatformCardForeground.Logo,

    val showPlatformGameCount: Boolean = true,
    val showPlatformRandomButton: Boolean = true,
    val showPlatformGamePreview: Boolean = true,
    val showPlatformLastPlayed: Boolean = true,
    val showPlatformBackground: Boolean = true,

    val platformCardShowBackground: Boolean = true,
    /**
     * Controls how text on platform cards is contrast-adjusted against the card's
     * background.
     */
    val platformCardForeground: PlatformCardForeground =
        PlatformCardForeground.Logo,

    val platformBrowserViewMode: PlatformBrowserViewMode =
        PlatformBrowserViewMode.Slides,

    val platformBrowserGridConfig: PlatformBrowserGridConfig =
        PlatformBrowserGridConfig(),

    val autoUpdateCheckEnabled: Boolean = true,

    val webUploadServerState: WebUploadServerState = WebUploadServerState.Stopped,

    val webUploadPort: Int = 8080,

    val webUploadIdleTimeoutMinutes: Int = 30,

    val webUploadFolderAccess: List<WebUploadFolderAccess> = emptyList(),

    val autoHideActionBar: Boolean = false,

    val autoHidePlatformsList: Boolean = false,

    val autoHidePlatformsListTargets: Set<String> = emptySet(),

    val autoHideStatusBar: Boolean = false,

    val timeFormat: TimeFormat = TimeFormat.System,

    val fullscreenMode: Boolean = true,

    val showGameCounter: Boolean = true,

    val titleOverflowMode: TitleOverflowMode = TitleOverflowMode.Scroll,

    val launchAnimationEnabled: Boolean = true,

    val reduceBlurEffects: Boolean = false,

    val useScreenshotAsBackground: Boolean = false,

    val useFanartAsBackground: Boolean = false,

    val useVideoAsBackground: Boolean = false,

    val backgroundMediaPriority: List<String> = List(5) { "0" },

    val secondaryUseScreenshotAsBackground: Boolean = false,
    val secondaryUseFanartAsBackground: Boolean = false,
    val secondaryUseVideoAsBackground: Boolean = false,
    val secondaryBackgroundMediaPriority: List<String> = List(5) { "0" },

    val backgroundMusicEnabled: Boolean = false,

    val backgroundMusicUri: String? = null,

    val backgroundMusicVolume: Float = 0.7f,

    val backgroundMusicLooping: Boolean = true,

    val backgroundMusicRestartPlatformOnFocus: Boolean = false,

    val backgroundMusicRestartGameOnFocus: Boolean = false,

    val backgroundMusicOverrideDelaySeconds: Float = 0f,

    val uiSoundVolume: Float = 0.7f,

    val hideMultiDiscParts: Boolean = false,

    val appearanceTab: AppearanceTab = AppearanceTab.Theme,
    val scrapingTab: ScrapingTab = ScrapingTab.GENERAL,
    val controlsTab: ControlsTab = ControlsTab.Controls,
    val audioTab: AudioTab = AudioTab.BackgroundMusic,
    val collectionEditorTab: CollectionEditorTab = CollectionEditorTab.Info,
    val platformEditorTab: PlatformEditorTab = PlatformEditorTab.Setup,

    val collectionEditorEntrySource: CollectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,

    val backupUiState: BackupUiState = BackupUiState(),

)
