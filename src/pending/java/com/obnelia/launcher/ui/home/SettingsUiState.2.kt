/*
 * Holds, in one immutable value, everything the launcher's settings screen shows and edits: the
 * emulators and platforms, which section and sub-tab is open, the platform or collection being
 * edited, scraping credentials and progress, appearance, dual-screen, controller bindings, web
 * upload, audio and backup state. Every property has a default, so `SettingsUiState()` builds a
 * full starting state. Many of those defaults come from `SettingsPreferences` constants and a few
 * from `AppUiDefaults`, which keeps the defaults in those shared places. Being a data class, it
 * gets structural `equals` and a `copy` that replaces the named properties and keeps all the
 * others.
 */
package com.obnelia.launcher.ui.home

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
 * In a default instance every nullable property is null, so nothing is being edited, there is no
 * view-settings draft, no preview view mode and no scraping progress, and keys, custom wallpapers
 * and the music URI are all unset. The String-keyed maps such as `romCounts`, `hiddenCounts`,
 * `platformViewOverrides` and `externalMediaOverrides` start empty, so `get` returns null for any
 * key until entries are added. `copy` copies only the references to the lists, maps and sets.
 * Equality compares them by content, so two states whose `romCounts` hold the same entries are
 * equal even when they are different map objects.
 */
data class SettingsUiState(
    val emulators: List<EmulatorApp> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    val selectedSection: SettingsSection = SettingsSection.GENERAL,
    val generalTab: GeneralTab = GeneralTab.SETTINGS,
    val romRootFolders: List<RomRootItem> = emptyList(),
    val romRootGameCounts: Map<String, Int> = emptyMap(),
    val activePlatformScreen: PlatformScreen = PlatformScreen.SETTINGS,
    val editingPlatform: PlatformWithDetails? = null,
    val editingCollection: UserCollection? = null,
    val isCreatingCollection: Boolean = false,
    val romCounts: Map<String, Int> = emptyMap(),
    val hiddenCounts: Map<String, Int> = emptyMap(),
    val gameViewMode: GameViewMode = GameViewMode.CAROUSEL,
    val previewGameViewMode: GameViewMode? = null,
    val gameSortOrder: GameSortOrder = GameSortOrder.ALPHABETICAL,
    val carouselLayoutConfig: CarouselLayoutConfig = CarouselLayoutConfig(),
    val gridLayoutConfig: GridLayoutConfig = GridLayoutConfig(),
    val listLayoutConfig: ListLayoutConfig = ListLayoutConfig(),
    val wallViewSettings: WallViewSettings = WallViewSettings(),
    val viewSettingsDraft: ViewSettingsDraft? = null,
    val isSavingViewSettings: Boolean = false,
    val platformViewOverrides: Map<String, PlatformViewConfig> = emptyMap(),
    val updateState: UpdateUiState = UpdateUiState.Idle,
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
    val providerOrder: List<String> = emptyList(),
    val providerEnabled: Map<String, Boolean> = emptyMap(),
    val screenScraperRegionPriority: List<String> = emptyList(),
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = true,
    val scrapeFanart: Boolean = true,
    val scrapeLogos: Boolean = true,
    val scrapeVideos: Boolean = true,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.GRID,
    val adaptChromeToBackground: Boolean = false,
    val appTheme: AppTheme = AppTheme.BLACK,
    val appAccent: AppAccent = AppAccent.KLEI,
    val accentStyle: AccentStyle = AccentStyle.OUTLINE,
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.XBOX,
    val swapFaceButtonPrompts: Boolean = false,
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.SOMETIMES,
    val supportAdState: AdState = AdState.Unavailable,
    val supportWatchAdsAvailable: Boolean = false,
    val supportPrivacyOptionsRequired: Boolean = false,
    val retroCrtBarrel: Float = 0.25f,
    val screenOrientation: ScreenOrientation = ScreenOrientation.LANDSCAPE,
    val screenOrientationLocked: Boolean = true,

    // Graphiques SWL
    val customAccentColor: Long = 0xFF00E676L,
    val appFont: AppFont = AppFont.SYSTEM_DEFAULT,
    val fontSizeScale: Float = 1.0f,
    val customFontUri: String? = null,
    val customFontName: String? = null,

    val enablePlatformBrowser: Boolean = true,
    val enableAllCollection: Boolean = SettingsPreferences.DEFAULT_ENABLE_ALL_COLLECTION,
    val enableFavoritesCollection: Boolean = SettingsPreferences.DEFAULT_ENABLE_FAVORITES_COLLECTION,
    val enableRecentlyPlayedCollection: Boolean = SettingsPreferences.DEFAULT_ENABLE_RECENTLY_PLAYED_COLLECTION,
    val enableCollectionsPlatform: Boolean = SettingsPreferences.DEFAULT_ENABLE_COLLECTIONS_PLATFORM,
    val favoritesCount: Int = 0,
    val recentlyPlayedCount: Int = 0,
    val backgroundStyle: BackgroundStyle = BackgroundStyle.V1,
    val secondaryBackgroundUsesPrimary: Boolean = true,
    val secondaryBackgroundStyle: BackgroundStyle = BackgroundStyle.V1,
    val backgroundBlurEnabled: Boolean = SettingsPreferences.DEFAULT_BACKGROUND_BLUR_ENABLED,
    val backgroundBlurRadiusDp: Float = SettingsPreferences.DEFAULT_BACKGROUND_BLUR_RADIUS_DP,
    val backgroundBlurTargets: Set<String> = SettingsPreferences.DEFAULT_BACKGROUND_BLUR_TARGETS,
    val backgroundDimmingEnabled: Boolean = SettingsPreferences.DEFAULT_BACKGROUND_DIMMING_ENABLED,
    val backgroundDimmingAmount: Float = SettingsPreferences.DEFAULT_BACKGROUND_DIMMING_AMOUNT,
    val backgroundDimmingTargets: Set<String> = SettingsPreferences.DEFAULT_BACKGROUND_DIMMING_TARGETS,
    val isSecondScreenConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = false,
    val isSwapAvailable: Boolean = false,
    val screenSwapAnimationStyle: ScreenSwapStyle = ScreenSwapStyle.SIMPLE,
    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig.DISABLED,
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState = ProjectionPermissionState.NOT_REQUIRED,
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
    val hotkeyConfig: HotkeyConfig = HotkeyConfig(),
    val hotkeyNormalizationMessage: String? = null,
    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons.DEFAULT,
    val settingsTabNavigationButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.DEFAULT,
    val openSettingsBinding: LauncherButtonBinding = SettingsPreferences.DEFAULT_OPEN_SETTINGS_BINDING,
    val openAppDrawerBinding: LauncherButtonBinding? = SettingsPreferences.DEFAULT_OPEN_APP_DRAWER_BINDING,
    val openVirtualScreenBinding: LauncherButtonBinding? = SettingsPreferences.DEFAULT_OPEN_VIRTUAL_SCREEN_BINDING,
    val openSearchBinding: LauncherButtonBinding? = SettingsPreferences.DEFAULT_OPEN_SEARCH_BINDING,
    val searchShoulderChordEnabled: Boolean = SettingsPreferences.DEFAULT_SEARCH_SHOULDER_CHORD_ENABLED,

    // Fond d'√©cran SWL Custom
    val globalPlatformBackgroundUri: String? = null,
    val useGlobalBackgroundForAll: Boolean = false,
    val platformBackgroundFallback: PlatformBackgroundFallback = PlatformBackgroundFallback.PLATFORM_PREVIEW,
    val customWallpaperUri: String? = null,
    val secondaryCustomWallpaperUri: String? = null,
    val platformSlidesForeground: PlatformCardForeground = SettingsPreferences.DEFAULT_PLATFORM_CARD_FOREGROUND,

    // Apparence des cartes plateformes
    val showPlatformGameCount: Boolean = true,
    val showPlatformRandomButton: Boolean = true,
    val showPlatformGamePreview: Boolean = true,
    val showPlatformLastPlayed: Boolean = true,
    val showPlatformBackground: Boolean = true,
    val platformCardShowBackground: Boolean = SettingsPreferences.DEFAULT_PLATFORM_CARD_SHOW_BACKGROUND,
    val platformCardForeground: PlatformCardForeground = SettingsPreferences.DEFAULT_PLATFORM_CARD_FOREGROUND,

    // Browseur de plateformes (grille de navigation principale en mode Grille)
    val platformBrowserViewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.SLIDES,
    val platformBrowserGridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),

    // GLOBAL SETTINGS & SYSTEM
    val autoUpdateCheckEnabled: Boolean = false,
    val webUploadServerState: WebUploadServerState = WebUploadServerState.ENABLED,
    val webUploadPort: Int = 8080,
    val webUploadIdleTimeoutMinutes: Int = 3,
    val webUploadFolderAccess: List<WebUploadFolderAccess> = emptyList(),
    val autoHideActionBar: Boolean = SettingsPreferences.DEFAULT_AUTO_HIDE_ACTION_BAR,
    val autoHidePlatformsList: Boolean = SettingsPreferences.DEFAULT_AUTO_HIDE_PLATFORMS_LIST,
    val autoHidePlatformsListTargets: Set<String> = SettingsPreferences.DEFAULT_PLATFORMS_LIST_AUTOHIDE_TARGETS,
    val autoHideStatusBar: Boolean = SettingsPreferences.DEFAULT_AUTO_HIDE_STATUS_BAR,
    val timeFormat: TimeFormat = TimeFormat.HOUR_24,
    val fullscreenMode: Boolean = false,
    val showGameCounter: Boolean = SettingsPreferences.DEFAULT_SHOW_GAME_COUNTER,
    val titleOverflowMode: TitleOverflowMode = AppUiDefaults.titleOverflowMode,
    val launchAnimationEnabled: Boolean = SettingsPreferences.DEFAULT_LAUNCH_ANIMATION_ENABLED,
    val reduceBlurEffects: Boolean = SettingsPreferences.DEFAULT_REDUCE_BLUR_EFFECTS,
    val useScreenshotAsBackground: Boolean = SettingsPreferences.DEFAULT_USE_SCREENSHOT_AS_BACKGROUND,
    val useFanartAsBackground: Boolean = SettingsPreferences.DEFAULT_USE_FANART_AS_BACKGROUND,
    val useVideoAsBackground: Boolean = SettingsPreferences.DEFAULT_USE_VIDEO_AS_BACKGROUND,
    val backgroundMediaPriority: List<String> = SettingsPreferences.DEFAULT_SCRAPER_BACKGROUND_PRIORITY,
    val secondaryUseScreenshotAsBackground: Boolean = SettingsPreferences.DEFAULT_SECONDARY_USE_SCREENSHOT_AS_BACKGROUND,
    val secondaryUseFanartAsBackground: Boolean = SettingsPreferences.DEFAULT_SECONDARY_USE_FANART_AS_BACKGROUND,
    val secondaryUseVideoAsBackground: Boolean = SettingsPreferences.DEFAULT_SECONDARY_USE_VIDEO_AS_BACKGROUND,
    val secondaryBackgroundMediaPriority: List<String> = SettingsPreferences.DEFAULT_SECONDARY_SCRAPER_BACKGROUND_PRIORITY,

    // AUDIO
    val backgroundMusicEnabled: Boolean = SettingsPreferences.DEFAULT_BACKGROUND_MUSIC_ENABLED,
    val backgroundMusicUri: String? = null,
    val backgroundMusicVolume: Float = SettingsPreferences.DEFAULT_BACKGROUND_MUSIC_VOLUME,
    val backgroundMusicLooping: Boolean = SettingsPreferences.DEFAULT_BACKGROUND_MUSIC_LOOPING,
    val backgroundMusicRestartPlatformOnFocus: Boolean = SettingsPreferences.DEFAULT_BACKGROUND_MUSIC_RESTART_ON_FOCUS,
    val backgroundMusicRestartGameOnFocus: Boolean = SettingsPreferences.DEFAULT_BACKGROUND_MUSIC_RESTART_GAME_ON_FOCUS,
    val backgroundMusicOverrideDelaySeconds: Float = SettingsPreferences.DEFAULT_BACKGROUND_MUSIC_OVERRIDE_DELAY_SECONDS,

    val uiSoundVolume: Float = SettingsPreferences.DEFAULT_UI_SOUND_VOLUME,

    val hideMultiDiscParts: Boolean = false,

    val appearanceTab: AppearanceTab = AppearanceTab.GENERAL,
    val scrapingTab: ScrapingTab = ScrapingTab.GENERAL,
    val controlsTab: ControlsTab = ControlsTab.GENERAL,
    val audioTab: AudioTab = AudioTab.GENERAL,
    val collectionEditorTab: CollectionEditorTab = CollectionEditorTab.GENERAL,
    val platformEditorTab: PlatformEditorTab = PlatformEditorTab.GENERAL,
    val collectionEditorEntrySource: CollectionEditorEntrySource = CollectionEditorEntrySource.SETTINGS,
    val backupUiState: BackupUiState = BackupUiState()
)
