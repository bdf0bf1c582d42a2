/*
 * Holds one immutable snapshot of everything the launcher's settings screens show and edit. It
 * covers the platform or collection being edited, per-key ROM and hidden counts, and view layouts
 * with their draft. It also holds scraping credentials and provider options, theme, background,
 * dual-screen, input bindings, web upload and display toggles. Because it is a data class, each
 * change is a copy(...) with some fields replaced, and equality compares every field, so any
 * changed value gives an unequal state. Fields without defaults, such as gameViewMode, the layout
 * configs, viewSettingsDraft, updateState, appTheme and titleOverflowMode, must be supplied at
 * construction.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.managers.ProjectionPermissionState
import com.obnelia.launcher.managers.ads.AdState
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.ui.home.settings.WebUploadFolderAccess
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.TimeFormat
import com.obnelia.launcher.webupload.WebUploadServerState

/**
 * Defaults describe a fresh state. providerEnabled starts with five provider names, all true,
 * while providerOrder and screenScraperRegionPriority start empty. backgroundBlurTargets and
 * backgroundDimmingTargets both default to the keys "slides", "grid" and "detail", and
 * autoHidePlatformsListTargets defaults to no keys. webUploadIdleTimeoutMinutes defaults to 12 *
 * 60 = 720 minutes, which is twelve hours. backgroundDimmingAmount defaults to 0.30 and
 * backgroundBlurRadiusDp to 20. Among the nullable bindings, openSettingsBinding and
 * openSearchBinding start with defaults, while openAppDrawerBinding and openVirtualScreenBinding
 * start null. copy() is shallow, so maps, sets and lists are shared between copies rather than
 * duplicated.
 */
data class SettingsUiState(
    val editingPlatform: PlatformWithDetails? = null,
    val editingCollection: UserCollection? = null,
    val isCreatingCollection: Boolean = false,
    val romCounts: Map<String, Int> = emptyMap(),
    val hiddenCounts: Map<String, Int> = emptyMap(),
    val gameViewMode: GameViewMode,
    val previewGameViewMode: GameViewMode,
    val gameSortOrder: GameSortOrder = GameSortOrder.ALPHABETICAL,
    val carouselLayoutConfig: CarouselLayoutConfig,
    val gridLayoutConfig: GridLayoutConfig,
    val listLayoutConfig: ListLayoutConfig,
    val wallViewSettings: WallViewSettings,
    val viewSettingsDraft: ViewSettingsDraft,
    val isSavingViewSettings: Boolean = false,
    val platformViewOverrides: Map<String, com.obnelia.launcher.data.entities.PlatformViewConfig> = emptyMap(),
    val updateState: UpdateUiState,

    val scrapingAssetsPath: String = "",

    // External media source: [externalMediaRoot] is the launcher-wide source,
    // [externalMediaOverrides] holds per-platform sources.
    val externalMediaRoot: com.obnelia.launcher.data.entities.ExternalMediaSource = com.obnelia.launcher.data.entities.ExternalMediaSource.NONE,
    val externalMediaOverrides: Map<String, com.obnelia.launcher.data.entities.ExternalMediaSource> = emptyMap(),
    val externalMediaRootPlatforms: Set<String> = emptySet(),

    val scrapingSteamGridDbApiKey: String = "",
    val screenScraperUsername: String = "",
    val retroAchievementsUsername: String = "",
    val retroAchievementsApiKey: String = "",
    val retroAchievementsTestState: RetroAchievementsTestState,
    val retroAchievementsSyncInProgress: Boolean = false,
    val scrapingInProgress: Boolean = false,
    val scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent? = null,
    val scrapingPhaseName: String? = null,

    // Scraping provider priority and region settings
    val providerOrder: List<String> = emptyList(),
    // Selective provider enable/disable
    val providerEnabled: Map<String, Boolean> = mapOf(
        "LocalMedia" to true,
        "SteamGridDB" to true,
        "ScreenScraper" to true,
        "RetroAchievements" to true,
        "TheGamesDB" to true
    ),
    val screenScraperRegionPriority: List<String> = emptyList(),
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = true,
    val scrapeFanart: Boolean = true,
    val scrapeLogos: Boolean = true,
    val scrapeVideos: Boolean = true,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.WHEN_APPLICABLE,
    val adaptChromeToBackground: Boolean = false,
    val appTheme: AppTheme,
    val appAccent: AppAccent,
    val accentStyle: AccentStyle,
    val controllerPromptStyle: ControllerPromptStyle,
    val swapFaceButtonPrompts: Boolean = false,
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.EVERY_PLAY,
    val supportAdState: AdState = AdState(),
    val supportWatchAdsAvailable: Boolean = false,
    val supportPrivacyOptionsRequired: Boolean = false,
    val retroCrtBarrel: Float = 0f,
    val screenOrientation: com.obnelia.launcher.ui.theme.ScreenOrientation = com.obnelia.launcher.ui.theme.ScreenOrientation.DEVICE_DEFAULT,
    val screenOrientationLocked: Boolean = false,
    val customAccentColor: Color = Color(0xFFE94560),
    val appFont: com.obnelia.launcher.ui.theme.AppFont = com.obnelia.launcher.ui.theme.AppFont.SYSTEM_DEFAULT,
    val fontSizeScale: Float = 1f,
    val customFontUri: String = "",
    val customFontName: String = "",

    val enablePlatformBrowser: Boolean = false,
    val enableAllCollection: Boolean = true,
    val enableFavoritesCollection: Boolean = false,
    val enableRecentlyPlayedCollection: Boolean = false,
    val enableCollectionsPlatform: Boolean = false,
    val favoritesCount: Int = 0,
    val recentlyPlayedCount: Int = 0,
    val backgroundStyle: com.obnelia.launcher.ui.home.background.BackgroundStyle = com.obnelia.launcher.ui.home.background.BackgroundStyle.FALLBACK_BLUR,
    val secondaryBackgroundUsesPrimary: Boolean = true,
    val secondaryBackgroundStyle: com.obnelia.launcher.ui.home.background.BackgroundStyle = com.obnelia.launcher.ui.home.background.BackgroundStyle.FALLBACK_BLUR,
    val backgroundBlurEnabled: Boolean = true,
    val backgroundBlurRadiusDp: Float = 20f,
    val backgroundBlurTargets: Set<String> = setOf("slides", "grid", "detail"),
    val backgroundDimmingEnabled: Boolean = true,
    val backgroundDimmingAmount: Float = 0.30f,
    val backgroundDimmingTargets: Set<String> = setOf("slides", "grid", "detail"),
    val isSecondScreenConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = false,
    val isSwapAvailable: Boolean = false,
    val screenSwapAnimationStyle: com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle = com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle.RANDOM,
    val mainScreenMirrorConfig: com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig = com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig(),
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState,
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
    val hotkeyConfig: com.obnelia.launcher.input.HotkeyConfig = com.obnelia.launcher.input.HotkeyConfig(),
    val hotkeyNormalizationMessage: String = "",
    val platformNavigationButtons: com.obnelia.launcher.input.PlatformNavigationButtons = com.obnelia.launcher.input.PlatformNavigationButtons.Default,
    val settingsTabNavigationButtons: com.obnelia.launcher.input.SettingsTabNavigationButtons = com.obnelia.launcher.input.SettingsTabNavigationButtons.Default,
    val openSettingsBinding: com.obnelia.launcher.input.LauncherButtonBinding? = com.obnelia.launcher.input.LauncherButtonBinding.Default,
    val openAppDrawerBinding: com.obnelia.launcher.input.LauncherButtonBinding? = null,
    val openVirtualScreenBinding: com.obnelia.launcher.input.LauncherButtonBinding? = null,
    val openSearchBinding: com.obnelia.launcher.input.LauncherButtonBinding? = com.obnelia.launcher.input.LauncherButtonBinding.DefaultOpenSearch,
    val searchShoulderChordEnabled: Boolean = true,
    val globalPlatformBackgroundUri: String = "",
    val useGlobalBackgroundForAll: Boolean = false,
    val platformBackgroundFallback: com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback =
        com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback.ScreenshotWithWallpaperFallback,
    val customWallpaperUri: String = "",
    val secondaryCustomWallpaperUri: String = "",
    val platformSlidesForeground: PlatformCardForeground = PlatformCardForeground.COVER,
    val showPlatformGameCount: Boolean = false,
    val showPlatformRandomButton: Boolean = true,
    val showPlatformGamePreview: Boolean = false,
    val showPlatformLastPlayed: Boolean = false,
    val showPlatformBackground: Boolean = false,
    val platformCardShowBackground: Boolean = false,
    val platformCardForeground: PlatformCardForeground,
    val platformBrowserViewMode: PlatformBrowserViewMode,
    val platformBrowserGridConfig: PlatformBrowserGridConfig,
    val autoUpdateCheckEnabled: Boolean = true,
    val webUploadServerState: WebUploadServerState = WebUploadServerState.DISABLED,
    val webUploadPort: Int = 32000,
    val webUploadIdleTimeoutMinutes: Int = 12 * 60,
    val webUploadFolderAccess: List<WebUploadFolderAccess> = emptyList(),
    val autoHideActionBar: Boolean = false,
    val autoHidePlatformsList: Boolean = false,
    val autoHidePlatformsListTargets: Set<String> = emptySet(),
    val autoHideStatusBar: Boolean = false,
    val timeFormat: TimeFormat = TimeFormat.TWELVE_HOUR,
    val fullscreenMode: Boolean = false,
    val showGameCounter: Boolean = false,
    val titleOverflowMode: TitleOverflowMode,
    val launchAnimationEnabled: Boolean = false,
    val reduceBlurEffects: Boolean = false,
    val useScreenshotAsBackground: Boolean = false,
    val useFanartAsBackground: Boolean = false,
    val useVideoAsBackground: Boolean = false,
)
