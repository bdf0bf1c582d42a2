/*
 * Holds, in one immutable value, everything the launcher's settings screen shows: which section
 * and sub-tab is open, which platform or collection is being edited, per-platform counts, and the
 * current scraping, appearance, controls, audio, background, dual-screen, web upload and backup
 * settings. Because it is a data class, a change is made by calling copy() with the altered
 * fields, and two states compare equal when every field is equal. Any consumer that reacts to
 * changes will therefore see a new value only when at least one field actually differs.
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
 * Only emulators and platforms have no default, so those two must be supplied on construction and
 * every other field starts from its default. A null editingPlatform or editingCollection means
 * nothing is open for editing. The per-platform maps default to empty, so looking up a platform
 * that has no entry returns null rather than zero. Several defaults take entries.first() of their
 * enum, so reordering that enum's constants silently changes the default here. Both background
 * media priority lists start from the same shared constant.
 */
data class SettingsUiState(
    val emulators: List<EmulatorApp>,
    val platforms: List<PlatformWithDetails>,

    val selectedSection: SettingsSection = SettingsSection.GENERAL,
    val generalTab: GeneralTab = GeneralTab.ROMS,

    val romRootFolders: List<RomRootItem> = emptyList(),
    val romRootGameCounts: Map<String, Int> = emptyMap(),

    val activePlatformScreen: PlatformScreen = PlatformScreen.LIST,
    val editingPlatform: PlatformWithDetails? = null,

    val editingCollection: UserCollection? = null,
    val isCreatingCollection: Boolean = false,

    // ROM count per platform
    val romCounts: Map<String, Int> = emptyMap(),

    // Hidden ROM count per platform
    val hiddenCounts: Map<String, Int> = emptyMap(),

    // Global File Browser view and sort settings
    val gameViewMode: GameViewMode = GameViewMode.GRID,
    val previewGameViewMode: GameViewMode = GameViewMode.GRID,
    val gameSortOrder: GameSortOrder = GameSortOrder.ALPHABETICAL_ASC,
    val carouselLayoutConfig: CarouselLayoutConfig = CarouselLayoutConfig(),
    val gridLayoutConfig: GridLayoutConfig = GridLayoutConfig(),
    val listLayoutConfig: ListLayoutConfig = ListLayoutConfig(),
    val wallViewSettings: WallViewSettings = WallViewSettings(),
    val viewSettingsDraft: ViewSettingsDraft = ViewSettingsDraft(),
    val isSavingViewSettings: Boolean = false,
    val platformViewOverrides: Map<String, PlatformViewConfig> = emptyMap(),
    val updateState: UpdateUiState = UpdateUiState(),
    val scrapingAssetsPath: String = "",
    val externalMediaRoot: ExternalMediaSource = ExternalMediaSource.LOCAL,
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
    val scrapingPhaseName: String? = null,
    val providerOrder: List<String> = emptyList(),
    val providerEnabled: Map<String, Boolean> = emptyMap(),
    val screenScraperRegionPriority: List<String> = listOf(
        "us", "wor", "eu", "ss", "jp", "uk", "au", "ame", "cus", "cn", "kr", "br", "es", "it", "no", "nz", "ru", "se"
    ),
    val scrapeCover: Boolean = true,
    val scrapeScreenshots: Boolean = true,
    val scrapeFanart: Boolean = true,
    val scrapeLogos: Boolean = true,
    val scrapeVideos: Boolean = true,
    val scrapeMetadata: Boolean = true,
    val coverFormat: CoverFormatPreference = CoverFormatPreference.AUTO,
    val adaptChromeToBackground: Boolean = false,
    val appTheme: AppTheme = AppTheme.DARK,
    val appAccent: AppAccent = AppAccent.CYAN_GRAY,
    val accentStyle: AccentStyle = AccentStyle.SUBTLE,
    val controllerPromptStyle: ControllerPromptStyle = ControllerPromptStyle.AUTO,
    val swapFaceButtonPrompts: Boolean = false,
    val supportPopupFrequency: SupportPopupFrequency = SupportPopupFrequency.DEFAULT,
    val supportAdState: AdState = AdState.Idle,
    val supportWatchAdsAvailable: Boolean = true,
    val supportPrivacyOptionsRequired: Boolean = false,
    val retroCrtBarrel: Float = 0f,
    val screenOrientation: ScreenOrientation = ScreenOrientation.AUTOMATIC,
    val screenOrientationLocked: Boolean = false,
    val customAccentColor: Color = Color(0xFF458588),
    val appFont: AppFont = AppFont.DEFAULT,
    val fontSizeScale: Float = 1.0f,
    val customFontUri: String = "",
    val customFontName: String = "",
    val enablePlatformBrowser: Boolean = true,
    val enableAllCollection: Boolean = false,
    val enableFavoritesCollection: Boolean = true,
    val enableRecentlyPlayedCollection: Boolean = true,
    val enableCollectionsPlatform: Boolean = true,
    val favoritesCount: Int = 0,
    val recentlyPlayedCount: Int = 0,
    val backgroundStyle: BackgroundStyle = BackgroundStyle.SOLID,
    val secondaryBackgroundUsesPrimary: Boolean = true,
    // Secondary-screen background style.
    val secondaryBackgroundStyle: BackgroundStyle = BackgroundStyle.SOLID,
    val backgroundBlurEnabled: Boolean = false,
    val backgroundBlurRadiusDp: Float = com.obnelia.launcher.ui.home.background.DEFAULT_BACKGROUND_BLUR_RADIUS_DP,
    val backgroundBlurTargets: Set<String> = setOf(com.obnelia.launcher.data.settings.BACKGROUND_BLUR_TARGET_PRIMARY),
    val backgroundDimmingEnabled: Boolean = false,
    val backgroundDimmingAmount: Float = com.obnelia.launcher.ui.home.background.DEFAULT_BACKGROUND_DIMMING_AMOUNT,
    val backgroundDimmingTargets: Set<String> = setOf(com.obnelia.launcher.data.settings.BACKGROUND_DIMMING_TARGET_PRIMARY),
    val isSecondScreenConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = false,
    /**
     * True cuando el toggle de "Intercambiar pantallas" es realmente ejercitable.
     */
    val isSwapAvailable: Boolean = false,
    val screenSwapAnimationStyle: ScreenSwapStyle = ScreenSwapStyle.INSTANT,
    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig(),
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState = ProjectionPermissionState.entries.first(),
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
    val hotkeyConfig: HotkeyConfig = HotkeyConfig(),
    val hotkeyNormalizationMessage: String? = null,
    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons.entries.first(),
    val settingsTabNavigationButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.entries.first(),
    // Per-button semantic bindings.
    val openSettingsBinding: LauncherButtonBinding = LauncherButtonBinding.NONE,
    val openAppDrawerBinding: LauncherButtonBinding = LauncherButtonBinding.NONE,
    val openVirtualScreenBinding: LauncherButtonBinding = LauncherButtonBinding.NONE,
    val openSearchBinding: LauncherButtonBinding = LauncherButtonBinding.NONE,
    val searchShoulderChordEnabled: Boolean = false,
    val globalPlatformBackgroundUri: String = "",
    val useGlobalBackgroundForAll: Boolean = false,
    val platformBackgroundFallback: PlatformBackgroundFallback = PlatformBackgroundFallback.APP_BACKGROUND,
    val customWallpaperUri: String = "",
    val secondaryCustomWallpaperUri: String = "",
    val platformSlidesForeground: PlatformSlidesForeground = PlatformSlidesForeground.LAUNCHER_THEME,
    val showPlatformGameCount: Boolean = false,
    val showPlatformRandomButton: Boolean = false,
    val showPlatformGamePreview: Boolean = false,
    val showPlatformLastPlayed: Boolean = false,
    val showPlatformBackground: Boolean = true,
    val platformCardShowBackground: Boolean = true,
    val platformCardForeground: PlatformCardForeground = PlatformCardForeground.entries.first(),
    val platformBrowserViewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.entries.first(),
    val platformBrowserGridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    val autoUpdateCheckEnabled: Boolean = true,
    val webUploadServerState: WebUploadServerState = WebUploadServerState(),
    val webUploadPort: Int = 8080,
    val webUploadIdleTimeoutMinutes: Int = 10,
    val webUploadFolderAccess: WebUploadFolderAccess = WebUploadFolderAccess(),

    /**
     * Auto-hide de la barra de acción superior.
     */
    val autoHideActionBar: Boolean = false,

    /**
     * Auto-hide del menú de plataformas.
     */
    val autoHidePlatformsList: Boolean = false,

    /**
     * Qué agrupaciones de juegos tienen activado el auto-hide del menú de plataformas.
     */
    val autoHidePlatformsListTargets: Set<String> = emptySet(),
    val autoHideStatusBar: Boolean = false,
    val timeFormat: TimeFormat = TimeFormat.entries.first(),
    val fullscreenMode: Boolean = false,
    val showGameCounter: Boolean = true,
    val titleOverflowMode: TitleOverflowMode = TitleOverflowMode.MARQUEE,
    val launchAnimationEnabled: Boolean = true,
    val reduceBlurEffects: Boolean = false,
    val useScreenshotAsBackground: Boolean = true,
    val useFanartAsBackground: Boolean = true,
    val useVideoAsBackground: Boolean = true,

    // Orden en que se prueban los medios para el fondo del juego.
    val backgroundMediaPriority: List<String> = com.obnelia.launcher.data.settings.DEFAULT_BACKGROUND_MEDIA_PRIORITY,
    val secondaryUseScreenshotAsBackground: Boolean = true,
    val secondaryUseFanartAsBackground: Boolean = true,
    val secondaryUseVideoAsBackground: Boolean = true,
    // Orden de prueba de medios para el fondo del juego en la pantalla secundaria.
    val secondaryBackgroundMediaPriority: List<String> = com.obnelia.launcher.data.settings.DEFAULT_BACKGROUND_MEDIA_PRIORITY,
    val backgroundMusicEnabled: Boolean = false,
    val backgroundMusicUri: String = "",
    val backgroundMusicVolume: Float = 0.35f,
    val backgroundMusicLooping: Boolean = true,
    val backgroundMusicRestartPlatformOnFocus: Boolean = false,
    val backgroundMusicRestartGameOnFocus: Boolean = false,
    // Tiempo (segundos) que la música dedicada de un juego tarda en sonar tras abrirlo.
    val backgroundMusicOverrideDelaySeconds: Float = com.obnelia.launcher.data.settings.DEFAULT_BGM_OVERRIDE_DELAY_S,
    /**
     * Volumen de los sonidos cortos de la UI.
     */
    val uiSoundVolume: Float = com.obnelia.launcher.audio.UI_SOUND_VOLUME_DEFAULT,
    val hideMultiDiscParts: Boolean = false,
    // Pestaña activa dentro de la vista principal de Aparencia.
    val appearanceTab: AppearanceTab = AppearanceTab.THEME,
    // Subpestaña activa en Scraping.
    val scrapingTab: ScrapingTab = ScrapingTab.DATA,
    // Subpestaña activa en Controles.
    val controlsTab: ControlsTab = ControlsTab.GLOBAL,
    // Subpestaña activa en Audio.
    val audioTab: AudioTab = AudioTab.MUSIC,
    // Subpestaña activa en la pantalla "Editar colección".
    val collectionEditorTab: CollectionEditorTab = CollectionEditorTab.GENERAL,
    // Subpestaña activa en la pantalla "Editar plataforma".
    val platformEditorTab: PlatformEditorTab = PlatformEditorTab.GENERAL,
    // Desde dónde se entró a editar esta colección.
    val collectionEditorEntrySource: CollectionEditorEntrySource = CollectionEditorEntrySource.NONE,

    // Estado de la sección Backup + Restore.
    val backupUiState: BackupUiState = BackupUiState()
)
