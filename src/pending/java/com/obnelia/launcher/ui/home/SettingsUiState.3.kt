/*
 * Holds, in one immutable value, everything the settings screens show or edit: the chosen section
 * and sub-tabs, platform and collection data, layouts, scraper options, appearance, background,
 * controls, media, web upload and backup state. Every property has a default, so
 * `SettingsUiState()` builds a complete starting state without any arguments. Any change is made
 * with the generated `copy()`, which replaces only the named properties and keeps the rest.
 * Because it is a data class, `equals` compares every property, so two states built from the same
 * values count as equal.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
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
import com.obnelia.launcher.ui.home.background.BackgroundImageEffectTarget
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
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation
import com.obnelia.launcher.ui.theme.TimeFormat
import com.obnelia.launcher.webupload.WebUploadServerState

/**
 * Default expressions such as `BackgroundImageEffectTarget.defaultPreferenceKeys()` and
 * `AutoHideTarget.defaultPreferenceKeys()` run only when the primary constructor is called without
 * that argument; `copy()` carries the existing value over instead. `selectedSection` and the
 * per-section tab fields (`generalTab`, `appearanceTab`, `scrapingTab`, `controlsTab`, `audioTab`,
 * and the two editor tabs) are separate properties, so changing the section keeps each section's
 * last tab. The count maps (`platformCounts`, `collectionCounts`, `romRootGameCounts` and the
 * others) map String keys to Int values and start empty. `scraperPriority` starts with four ids in
 * a fixed order, and `mediaKinds` and `mediaOrder` start with the same three entries.
 */
data class SettingsUiState(
    val emulators: List<EmulatorApp> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    val selectedSection: SettingsSection = SettingsSection.General,
    val generalTab: GeneralTab = GeneralTab.General,
    val romRootFolders: List<RomRootItem> = emptyList(),
    val romRootGameCounts: Map<String, Int> = emptyMap(),
    val activePlatformScreen: PlatformScreen = PlatformScreen.List,
    val selectedPlatform: PlatformWithDetails? = null,
    val selectedCollection: UserCollection? = null,
    val isCollectionMenuOpen: Boolean = false,
    val collectionCounts: Map<String, Int> = emptyMap(),
    val platformCounts: Map<String, Int> = emptyMap(),
    val gameViewMode: GameViewMode = GameViewMode.Carousel,
    val secondaryGameViewMode: GameViewMode? = null,
    val gameSortOrder: GameSortOrder = GameSortOrder.Alphabetical,
    val carouselLayout: CarouselLayoutConfig = CarouselLayoutConfig(),
    val gridLayout: GridLayoutConfig = GridLayoutConfig(),
    val listLayout: ListLayoutConfig = ListLayoutConfig(),
    val wallViewSettings: WallViewSettings = WallViewSettings(),
    val viewSettingsDraft: ViewSettingsDraft? = null,
    val isDirty: Boolean = false,
    val gameCountsBySource: Map<String, Int> = emptyMap(),
    val updateState: UpdateUiState = UpdateUiState(),
    val updateMessage: String? = null,
    val mediaSource: ExternalMediaSource? = null,
    val scraperCounts: Map<String, Int> = emptyMap(),
    val selectedIds: Set<String> = emptySet(),
    val scraperUsername: String? = null,
    val scraperPassword: String? = null,
    val scraperApiKey: String? = null,
    val scraperToken: String? = null,
    val retroAchievementsTestState: RetroAchievementsTestState = RetroAchievementsTestState.Idle,
    val isScraperTesting: Boolean = false,
    val isScraperEnabled: Boolean = false,
    val scrapingEvent: ScrapeCollectionUseCase.ScrapingEvent? = null,
    val scrapingMessage: String? = null,
    val scraperPriority: List<String> = listOf("screenscraper", "steamgriddb", "igdb", "thegamesdb"),
    val scraperRegionCounts: Map<String, Int> = emptyMap(),
    val regionPriority: List<String> = ScreenScraperRegions.DEFAULT_PRIORITY,
    val isRegionFallbackEnabled: Boolean = true,
    val isLanguageFallbackEnabled: Boolean = true,
    val isCoverFallbackEnabled: Boolean = true,
    val isVideoEnabled: Boolean = true,
    val isHighQualityEnabled: Boolean = false,
    val isCachingEnabled: Boolean = true,
    val coverFormatPreference: CoverFormatPreference = CoverFormatPreference.DEFAULT,
    val isAutoScrapeEnabled: Boolean = true,
    val appTheme: AppTheme = AppTheme.System,
    val appAccent: AppAccent = AppAccent.Dynamic,
    val accentStyle: AccentStyle = AccentStyle.Classic,
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.ABXY,
    val isDynamicColorEnabled: Boolean = false,
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.Weekly,
    val adState: AdState = AdState.Idle,
    val isAdsEnabled: Boolean = true,
    val isAdsTestMode: Boolean = false,
    val fontScale: Float = 0f,
    val screenOrientation: ScreenOrientation = ScreenOrientation.Landscape,
    val isFullscreen: Boolean = false,
    val accentColor: Color = Color.Cyan,
    val appFont: AppFont = AppFont.System,
    val uiScale: Float = 1f,
    val fontName: String? = null,
    val fontFamily: String? = null,
    val isTitleVisible: Boolean = false,
    val isSubtitleVisible: Boolean = false,
    val isBackgroundEnabled: Boolean = true,
    val isBackgroundBlurred: Boolean = true,
    val isBackgroundDimmed: Boolean = true,
    val backgroundFrameCount: Int = 0,
    val backgroundFrameIndex: Int = 0,
    val backgroundStyle: BackgroundStyle = BackgroundStyle.Waves,
    val isBackgroundAnimated: Boolean = true,
    val backgroundStyleAlt: BackgroundStyle = BackgroundStyle.Waves,
    val isBackgroundTinted: Boolean = false,
    val backgroundSpeed: Float = 3f,
    val backgroundEffectKeys: Set<String> = BackgroundImageEffectTarget.defaultPreferenceKeys(),
    val isBackgroundParallax: Boolean = false,
    val backgroundOpacity: Float = 0.25f,
    val backgroundEffectKeysAlt: Set<String> = BackgroundImageEffectTarget.defaultPreferenceKeys(),
    val isBackgroundGrainy: Boolean = false,
    val isBackgroundVignette: Boolean = false,
    val isSecondaryScreenEnabled: Boolean = false,
    val screenSwapStyle: ScreenSwapStyle = ScreenSwapStyle.default,
    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig.DEFAULT,
    val projectionPermissionState: ProjectionPermissionState = ProjectionPermissionState.NotRequired,
    val isProjectionEnabled: Boolean = false,
    val hotkeyConfig: HotkeyConfig = HotkeyConfig(),
    val hotkeyLabel: String? = null,
    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons.L2R2,
    val settingsTabNavigationButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    val primaryButtonBinding: LauncherButtonBinding = LauncherButtonBinding.Start,
    val secondaryButtonBinding: LauncherButtonBinding = LauncherButtonBinding.Y,
    val tertiaryButtonBinding: LauncherButtonBinding = LauncherButtonBinding.X,
    val quaternaryButtonBinding: LauncherButtonBinding? = null,
    val isButtonHintVisible: Boolean = true,
    val backgroundImagePath: String? = null,
    val isBackgroundImageLoaded: Boolean = false,
    val platformBackgroundFallback: PlatformBackgroundFallback = PlatformBackgroundFallback.GlobalPlatformBackground,
    val platformBackgroundPath: String? = null,
    val platformBackgroundName: String? = null,
    val platformCardForeground: PlatformCardForeground = PlatformCardForeground.Logo,
    val isPlatformCardShadowed: Boolean = true,
    val isPlatformCardBordered: Boolean = true,
    val isPlatformCardGlowing: Boolean = true,
    val isPlatformCardFlipped: Boolean = false,
    val isPlatformCardAnimated: Boolean = true,
    val isPlatformCardRounded: Boolean = true,
    val platformCardForegroundAlt: PlatformCardForeground = PlatformCardForeground.Logo,
    val platformBrowserViewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.Slides,
    val platformBrowserGridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    val isPlatformBrowserSorted: Boolean = true,
    val webUploadServerState: WebUploadServerState = WebUploadServerState.Stopped,
    val webUploadPort: Int = 8080,
    val webUploadTimeoutSeconds: Int = 30,
    val webUploadAllowedTypes: List<String> = emptyList(),
    val isWebUploadEnabled: Boolean = false,
    val isWebUploadSecure: Boolean = true,
    val autoHideKeys: Set<String> = AutoHideTarget.defaultPreferenceKeys(),
    val isAutoHideEnabled: Boolean = false,
    val timeFormat: TimeFormat = TimeFormat.System,
    val isClockVisible: Boolean = true,
    val isBatteryVisible: Boolean = true,
    val titleOverflowMode: TitleOverflowMode = TitleOverflowMode.Scroll,
    val isTitleWrapped: Boolean = true,
    val isTitleShadowed: Boolean = false,
    val isTitleUppercase: Boolean = false,
    val isTitleBold: Boolean = false,
    val isTitleItalic: Boolean = false,
    val mediaKinds: List<String> = listOf("fanart", "screenshot", "video"),
    val isMediaAutoplay: Boolean = false,
    val isMediaMuted: Boolean = false,
    val isMediaLooping: Boolean = false,
    val mediaOrder: List<String> = listOf("fanart", "screenshot", "video"),
    val isMediaCached: Boolean = false,
    val mediaMessage: String? = null,
    val mediaScale: Float = 0.5f,
    val isMediaCentered: Boolean = true,
    val isMediaCropped: Boolean = true,
    val isMediaFaded: Boolean = true,
    val mediaOffsetX: Float = 0.5f,
    val mediaOffsetY: Float = 1.0f,
    val isMediaVisible: Boolean = true,
    val appearanceTab: AppearanceTab = AppearanceTab.Theme,
    val scrapingTab: ScrapingTab = ScrapingTab.GENERAL,
    val controlsTab: ControlsTab = ControlsTab.Controls,
    val audioTab: AudioTab = AudioTab.BackgroundMusic,
    val collectionEditorTab: CollectionEditorTab = CollectionEditorTab.Info,
    val platformEditorTab: PlatformEditorTab = PlatformEditorTab.Setup,
    val collectionEditorEntrySource: CollectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
    val backupState: BackupUiState = BackupUiState(),
)
