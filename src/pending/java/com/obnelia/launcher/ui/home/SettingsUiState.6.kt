/*
 * Holds, as one immutable snapshot, every value the launcher's settings screen reads. This covers
 * the emulator and platform lists, which section and tab are open, per-platform counts and
 * overrides, game view layouts, scraping providers and credentials, RetroAchievements status,
 * theme and font, support and ad state, background layers, dual-screen mirroring, and controller
 * button bindings. Every property is a `val` with a default, so the class holds no mutable state
 * of its own. A changed setting therefore means a new instance, typically built with the
 * data-class `copy()`.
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
import com.obnelia.launcher.ui.home.settings.GeneralTab
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation

/**
 * Since every parameter has a default, `SettingsUiState()` yields a complete initial state. The
 * generated `equals` compares every property, so changing any single field makes the new snapshot
 * unequal to the old one. `providerOrder` and `providerEnabled` start with the same two names, so
 * each entry in the order list finds a flag in the map; a name added to only one of them gets
 * `null` from the map lookup. `isDualScreenEnabled` and `isSwapAvailable` take their defaults from
 * `BuildConfig.DEBUG`, making them `true` in debug builds and `false` otherwise. Both target sets
 * default to just `"home"`.
 */
data class SettingsUiState(
    val emulators: List<EmulatorApp> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    val selectedSection: SettingsSection = SettingsSection.EMULATORS,

    val generalTab: GeneralTab = GeneralTab.COLLECTIONS,
    val romRootFolders: List<RomRootItem> = emptyList(),
    val romRootGameCounts: Map<String, Int> = emptyMap(),
    val activePlatformScreen: PlatformScreen? = null,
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
    val updateState: UpdateUiState = UpdateUiState(),
    val scrapingAssetsPath: String = "",
    val externalMediaRoot: ExternalMediaSource = ExternalMediaSource(
        provider = com.obnelia.launcher.data.entities.ExternalMediaProvider.EXTERNAL_ROOT
    ),
    val externalMediaOverrides: Map<String, ExternalMediaSource> = emptyMap(),
    val externalMediaRootPlatforms: Set<String> = emptySet(),
    val scrapingSteamGridDbApiKey: String = "",
    val screenScraperUsername: String = "",
    val retroAchievementsUsername: String = "",
    val retroAchievementsApiKey: String = "",
    val retroAchievementsTestState: RetroAchievementsTestState = RetroAchievementsTestState.IDLE,
    val retroAchievementsSyncInProgress: Boolean = false,
    val scrapingInProgress: Boolean = false,
    val scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent? = null,
    val scrapingPhaseName: String = "",
    val providerOrder: List<String> = listOf("ScreenScraper", "SteamGridDB"),
    val providerEnabled: Map<String, Boolean> = mapOf("ScreenScraper" to true, "SteamGridDB" to true),
    val screenScraperRegionPriority: List<String> = listOf("eu", "us", "wor", "ss", "jp", "kr", "cn"),
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = false,
    val scrapeFanart: Boolean = false,
    val scrapeLogos: Boolean = false,
    val scrapeVideos: Boolean = false,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.AUTO,
    val adaptChromeToBackground: Boolean = false,
    val appTheme: AppTheme = AppTheme.AUTO,
    val appAccent: AppAccent = AppAccent.VIOLET,
    val accentStyle: AccentStyle = AccentStyle.SOLID,
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.AUTO,
    val swapFaceButtonPrompts: Boolean = false,
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.EVERY_4_WEEKS,
    val supportAdState: AdState = AdState.Idle,
    val supportWatchAdsAvailable: Boolean = false,
    val supportPrivacyOptionsRequired: Boolean = false,
    val retroCrtBarrel: Float = 0.45f,
    val screenOrientation: ScreenOrientation = ScreenOrientation.SENSOR_LANDSCAPE,
    val screenOrientationLocked: Boolean = false,
    val customAccentColor: Long = 0xFF8B5CF6L,
    val appFont: AppFont = AppFont.DEFAULT,
    val fontSizeScale: Float = 1f,
    val customFontUri: String = "",
    val customFontName: String = "",
    val enablePlatformBrowser: Boolean = false,
    val enableAllCollection: Boolean = true,
    val enableFavoritesCollection: Boolean = true,
    val enableRecentlyPlayedCollection: Boolean = true,
    val enableCollectionsPlatform: Boolean = false,
    val favoritesCount: Int = 0,
    val recentlyPlayedCount: Int = 0,
    // ---- Fondo del launcher (capas) ----
    val backgroundStyle: BackgroundStyle = BackgroundStyle.GREY,
    val secondaryBackgroundUsesPrimary: Boolean = true,
    val secondaryBackgroundStyle: BackgroundStyle = BackgroundStyle.GREY,
    val backgroundBlurEnabled: Boolean = true,
    val backgroundBlurRadiusDp: Float = 20f,
    val backgroundBlurTargets: Set<String> = setOf("home"),
    val backgroundDimmingEnabled: Boolean = true,
    val backgroundDimmingAmount: Float = 0.40f,
    val backgroundDimmingTargets: Set<String> = setOf("home"),
    // ---- Dual Screen Input Switch ----
    val isSecondScreenConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = com.obnelia.launcher.BuildConfig.DEBUG,
    val isSwapAvailable: Boolean = com.obnelia.launcher.BuildConfig.DEBUG,
    val screenSwapAnimationStyle: ScreenSwapStyle = ScreenSwapStyle.SIDE,
    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig(),
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState = ProjectionPermissionState(),
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
    val hotkeyConfig: HotkeyConfig = HotkeyConfig(),
    val hotkeyNormalizationMessage: String = "",
    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons(),
    val settingsTabNavigationButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons(),
    val openSettingsBinding: LauncherButtonBinding = LauncherButtonBinding.BACK_SELECT,
    val openAppDrawerBinding: LauncherButtonBinding = LauncherButtonBinding.DPAD_DOWN,
    val openVirtualScreenBinding: LauncherButtonBinding = LauncherButtonBinding.NONE,
    val openSearchBinding: LauncherButtonBinding = LauncherButtonBinding.NONE,
    val searchShoulderChordEnabled: Boolean = false,
    val globalPlatformBackgroundUri: String = "",
    val useGlobalBackgroundForAll: Boolean = false,
    val platformBackgroundFallback: PlatformBackgroundFallback = PlatformBackgroundFallback.GRAVITY_AI,
    /** Custom wallpaper image URI (primary screen). */
    val customWallpaperUri: String = "",
    /** Custom wallpaper image URI (secondary screen). */
    val secondaryCustomWallpaperUri: String = "",
    val showPlatformGameCount: Boolean = false,
)
