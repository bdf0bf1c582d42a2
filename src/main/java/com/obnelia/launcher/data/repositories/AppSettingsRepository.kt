/*
 * Keeps the launcher's user preferences in one private SharedPreferences file and mirrors each of
 * them in a StateFlow that other code can observe but not set. Construction runs loadSettings.
 * That pass reads every key, turns stored names into enums with fallbacks, clamps numeric ranges,
 * and performs one-way migrations that rewrite or delete older keys; reload repeats it. Each
 * public setter updates its flow first and then queues the write with apply, so collectors see the
 * change before it reaches the file. Layout settings are grouped into immutable config objects
 * that are replaced through copy. The four launcher button bindings are kept apart by swapping or
 * disabling whichever action already holds a requested button.
 */
package com.obnelia.launcher.data.repositories

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.obnelia.launcher.data.models.AppDrawerPinKey
import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.input.HotkeyButtonPair
import com.obnelia.launcher.input.HotkeyConfig
import com.obnelia.launcher.input.HotkeyNormalizationNotice
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.input.normalizeHotkeyConfig
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.ui.home.AutoHideTarget
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.CarouselTitleAnchor
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.CarouselTitleStyle
import com.obnelia.launcher.ui.home.CarouselVerticalAlignment
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.GridLayoutConfig
import com.obnelia.launcher.ui.home.GridTitleDisplay
import com.obnelia.launcher.ui.home.ListCoverSide
import com.obnelia.launcher.ui.home.ListLayoutConfig
import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.ListPaneWidth
import com.obnelia.launcher.ui.home.PlatformBrowserGridConfig
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.PlatformGridCardShape
import com.obnelia.launcher.ui.home.PlatformGridOrientation
import com.obnelia.launcher.ui.home.TitleOverflowMode
import com.obnelia.launcher.ui.home.background.BackgroundImageEffectTarget
import com.obnelia.launcher.ui.home.background.BackgroundMediaDisplayTarget
import com.obnelia.launcher.ui.home.background.BackgroundMediaPriorityIds
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.carouselLegacyMetadataFields
import com.obnelia.launcher.ui.home.metadata.decodeGameMetadataFieldNames
import com.obnelia.launcher.ui.home.metadata.legacyAllMetadataFields
import com.obnelia.launcher.ui.home.metadata.legacyShowMetadataAsFields
import com.obnelia.launcher.ui.home.metadata.toStoredNames
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation
import com.obnelia.launcher.ui.theme.TimeFormat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One shared instance, built with the application context, so every screen reads and writes the
 * same flows and the same preferences file. Its properties must stay declared above the init
 * block; see the comment there.
 */
@Singleton
class AppSettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Opened on first use. Because the init block calls loadSettings, that first use happens while
     * the repository is being constructed. Every key read or written here, including those of the
     * hotkey store built over this object, lives in the "app_settings" file in private mode.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    }

    /**
     * Returns the per-view outline flag and seeds it from the global value the first time. When
     * the per-view key exists, its value wins and legacyValue is ignored; when it is missing,
     * legacyValue is written under that key and returned. Example: game_card_outline is false and
     * grid_card_outline was never stored, so the call stores false under grid_card_outline and
     * returns false. Later loads read grid_card_outline directly, and the global key no longer
     * affects the grid.
     */
    private fun resolveCardOutlineSetting(key: String, legacyValue: Boolean): Boolean {
        return if (prefs.contains(key)) {
            prefs.getBoolean(key, legacyValue)
        } else {
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so a read of the same key right after this call already sees the seeded
            // value.
            prefs.edit().putBoolean(key, legacyValue).apply()
            legacyValue
        }
    }

    /**
     * fromName has a nullable result, and a missing key passes null to it; whenever it yields null
     * the pane mode is Off.
     */
    private fun readGridDetailPaneMode(): GridDetailPaneMode =
        GridDetailPaneMode.fromName(prefs.getString(KEY_GRID_DETAIL_PANE_MODE, null)) ?: GridDetailPaneMode.Off

    /**
     * Same pattern as the pane mode: any null result from fromName, including the one for a
     * missing key, gives Off.
     */
    private fun readGridTitleDisplay(): GridTitleDisplay =
        GridTitleDisplay.fromName(prefs.getString(KEY_GRID_TITLE_DISPLAY, null)) ?: GridTitleDisplay.Off

    // Unknown or missing names fall back to Card.
    private fun safeCarouselTitleStyle(name: String?): CarouselTitleStyle =
        CarouselTitleStyle.entries.find { it.name == name } ?: CarouselTitleStyle.Card

    // A missing or unknown value falls back to Strong.
    private fun readTitleShadingStrength(key: String): SlideScrimStrength {
        val stored = prefs.getString(key, null)
        // Matching compares exact enum names, so a stored name that differs only in letter case
        // does not match and also yields Strong.
        return SlideScrimStrength.entries.find { it.name == stored } ?: SlideScrimStrength.Strong
    }

    /**
     * Each private MutableStateFlow below is paired with a read-only public view made by
     * asStateFlow, so only this class can change a value. The initial values given here are
     * overwritten by loadSettings while the repository is being constructed.
     */
    private val _gameViewMode = MutableStateFlow(GameViewMode.Carousel)
    val gameViewMode: StateFlow<GameViewMode> = _gameViewMode.asStateFlow()

    private val _gameSortOrder = MutableStateFlow(GameSortOrder.Alphabetical)
    val gameSortOrder: StateFlow<GameSortOrder> = _gameSortOrder.asStateFlow()

    /**
     * Layout configs start from their no-argument defaults. loadSettings replaces each with one
     * built from stored keys, and setters replace it with a copy that differs in one field.
     */
    private val _carouselLayoutConfig = MutableStateFlow(CarouselLayoutConfig())
    val carouselLayoutConfig: StateFlow<CarouselLayoutConfig> = _carouselLayoutConfig.asStateFlow()

    private val _gridLayoutConfig = MutableStateFlow(GridLayoutConfig())
    val gridLayoutConfig: StateFlow<GridLayoutConfig> = _gridLayoutConfig.asStateFlow()

    private val _listLayoutConfig = MutableStateFlow(ListLayoutConfig())
    val listLayoutConfig: StateFlow<ListLayoutConfig> = _listLayoutConfig.asStateFlow()

    private val _adaptChromeToBackground = MutableStateFlow(true)
    val adaptChromeToBackground: StateFlow<Boolean> = _adaptChromeToBackground.asStateFlow()

    private val _appTheme = MutableStateFlow(AppTheme.Dark)
    val appTheme: StateFlow<AppTheme> = _appTheme.asStateFlow()

    private val _appAccent = MutableStateFlow(AppAccent.Blue)
    val appAccent: StateFlow<AppAccent> = _appAccent.asStateFlow()

    private val _accentStyle = MutableStateFlow(AccentStyle.Classic)
    val accentStyle: StateFlow<AccentStyle> = _accentStyle.asStateFlow()

    private val _timeFormat = MutableStateFlow(TimeFormat.System)
    val timeFormat: StateFlow<TimeFormat> = _timeFormat.asStateFlow()

    private val _controllerPromptStyle = MutableStateFlow(ControllerPromptStyle.ABXY)
    val controllerPromptStyle: StateFlow<ControllerPromptStyle> = _controllerPromptStyle.asStateFlow()

    private val _swapFaceButtonPrompts = MutableStateFlow(false)
    val swapFaceButtonPrompts: StateFlow<Boolean> = _swapFaceButtonPrompts.asStateFlow()

    /**
     * The frequency falls back to Weekly, the same as this initial value, when no name or an
     * unknown name is stored.
     */
    private val _supportPopupFrequency = MutableStateFlow(SupportPopupFrequency.Weekly)
    val supportPopupFrequency: StateFlow<SupportPopupFrequency> = _supportPopupFrequency.asStateFlow()

    /**
     * Set from storage on every load. If the key has never been written, loadSettings stores the
     * current time instead of leaving this at 0.
     */
    private val _supportPopupLastShownAt = MutableStateFlow(0L)
    val supportPopupLastShownAt: StateFlow<Long> = _supportPopupLastShownAt.asStateFlow()

    // Barrel intensity, kept within 0..1 (0 = no distortion).
    private val _retroCrtBarrel = MutableStateFlow(0f)
    val retroCrtBarrel: StateFlow<Float> = _retroCrtBarrel.asStateFlow()

    /**
     * Holds the Int read with getInt; DEFAULT_CUSTOM_ACCENT_COLOR is used whenever nothing has
     * been stored under "custom_accent_color".
     */
    private val _customAccentColor = MutableStateFlow(DEFAULT_CUSTOM_ACCENT_COLOR)
    val customAccentColor: StateFlow<Int> = _customAccentColor.asStateFlow()

    /**
     * Declared with the type AppFont so it can hold the AppFont.Custom values built in
     * loadSettings and passed to setAppFont, as well as AppFont.System.
     */
    private val _appFont = MutableStateFlow<AppFont>(AppFont.System)
    val appFont: StateFlow<AppFont> = _appFont.asStateFlow()

    /**
     * Stored and published as given; neither loadSettings nor setFontSizeScale applies a range.
     */
    private val _fontSizeScale = MutableStateFlow(1.0f)
    val fontSizeScale: StateFlow<Float> = _fontSizeScale.asStateFlow()

    /**
     * The custom font's URI and name are tracked apart from appFont and keep their values when
     * another font is selected; only clearCustomFont removes them.
     */
    private val _customFontUri = MutableStateFlow<String?>(null)
    val customFontUri: StateFlow<String?> = _customFontUri.asStateFlow()
    private val _customFontName = MutableStateFlow<String?>(null)
    val customFontName: StateFlow<String?> = _customFontName.asStateFlow()

    private val _enablePlatformBrowser = MutableStateFlow(false)
    val enablePlatformBrowser: StateFlow<Boolean> = _enablePlatformBrowser.asStateFlow()

    private val _enableAllCollection = MutableStateFlow(false)
    val enableAllCollection: StateFlow<Boolean> = _enableAllCollection.asStateFlow()

    private val _enableFavoritesCollection = MutableStateFlow(true)
    val enableFavoritesCollection: StateFlow<Boolean> = _enableFavoritesCollection.asStateFlow()

    private val _enableRecentlyPlayedCollection = MutableStateFlow(true)
    val enableRecentlyPlayedCollection: StateFlow<Boolean> = _enableRecentlyPlayedCollection.asStateFlow()

    private val _enableCollectionsPlatform = MutableStateFlow(true)
    val enableCollectionsPlatform: StateFlow<Boolean> = _enableCollectionsPlatform.asStateFlow()


    private val _backgroundStyle = MutableStateFlow<BackgroundStyle>(BackgroundStyle.Waves)
    val backgroundStyle: StateFlow<BackgroundStyle> = _backgroundStyle.asStateFlow()

    /**
     * When true, the secondary background follows [backgroundStyle] rather than using its
     * own [secondaryBackgroundStyle].
     */
    private val _secondaryBackgroundUsesPrimary = MutableStateFlow(true)
    val secondaryBackgroundUsesPrimary: StateFlow<Boolean> = _secondaryBackgroundUsesPrimary.asStateFlow()

    private val _secondaryBackgroundStyle = MutableStateFlow<BackgroundStyle>(BackgroundStyle.Waves)
    val secondaryBackgroundStyle: StateFlow<BackgroundStyle> = _secondaryBackgroundStyle.asStateFlow()
    /**
     * A plain field, not a flow, so nothing is notified when it changes; callers read it through
     * isSecondaryBackgroundInitialized. It is loaded from "secondary_background_initialized" and
     * becomes true through setSecondaryBackgroundStyle, markSecondaryBackgroundInitialized or
     * initializeSecondaryBackgroundFromPrimaryIfNeeded. No method here stores false for it.
     */
    private var secondaryBackgroundInitialized = false

    private val _backgroundBlurEnabled = MutableStateFlow(false)
    val backgroundBlurEnabled: StateFlow<Boolean> = _backgroundBlurEnabled.asStateFlow()

    /**
     * Blur radius in dp. loadSettings and setBackgroundBlurRadiusDp both clamp it to 0..8.
     */
    private val _backgroundBlurRadiusDp = MutableStateFlow(3f)
    val backgroundBlurRadiusDp: StateFlow<Float> = _backgroundBlurRadiusDp.asStateFlow()

    /**
     * Blur and dimming targets are sets of preference-key strings defined by
     * BackgroundImageEffectTarget, so they can be stored directly with putStringSet.
     */
    private val _backgroundBlurTargets =
        MutableStateFlow(BackgroundImageEffectTarget.defaultPreferenceKeys())
    val backgroundBlurTargets: StateFlow<Set<String>> = _backgroundBlurTargets.asStateFlow()

    private val _backgroundDimmingEnabled = MutableStateFlow(false)
    val backgroundDimmingEnabled: StateFlow<Boolean> = _backgroundDimmingEnabled.asStateFlow()

    /**
     * Clamped to 0..0.5 on load and in its setter, so a stored 0.8 is published as 0.5.
     */
    private val _backgroundDimmingAmount = MutableStateFlow(0.25f)
    val backgroundDimmingAmount: StateFlow<Float> = _backgroundDimmingAmount.asStateFlow()

    private val _backgroundDimmingTargets =
        MutableStateFlow(BackgroundImageEffectTarget.defaultPreferenceKeys())
    val backgroundDimmingTargets: StateFlow<Set<String>> = _backgroundDimmingTargets.asStateFlow()

    /**
     * Holds pin keys rather than raw package names. loadSettings converts unprefixed entries with
     * AppDrawerPinKey.app, and every pin method writes the whole set back under "pinned_apps".
     */
    private val _pinnedApps = MutableStateFlow<Set<String>>(emptySet())
    val pinnedApps: StateFlow<Set<String>> = _pinnedApps.asStateFlow()

    /**
     * Expanded states of the app drawer's sections, all defaulting to expanded. Each one also has
     * an is...Expanded method that reads the stored value directly.
     */
    private val _appDrawerPinnedSectionExpanded = MutableStateFlow(true)
    val appDrawerPinnedSectionExpanded: StateFlow<Boolean> =
        _appDrawerPinnedSectionExpanded.asStateFlow()

    private val _appDrawerEmulatorsSectionExpanded = MutableStateFlow(true)
    val appDrawerEmulatorsSectionExpanded: StateFlow<Boolean> =
        _appDrawerEmulatorsSectionExpanded.asStateFlow()

    private val _appDrawerGamesSectionExpanded = MutableStateFlow(true)
    val appDrawerGamesSectionExpanded: StateFlow<Boolean> =
        _appDrawerGamesSectionExpanded.asStateFlow()

    private val _appDrawerShortcutsSectionExpanded = MutableStateFlow(true)
    val appDrawerShortcutsSectionExpanded: StateFlow<Boolean> =
        _appDrawerShortcutsSectionExpanded.asStateFlow()

    private val _appDrawerAllAppsSectionExpanded = MutableStateFlow(true)
    val appDrawerAllAppsSectionExpanded: StateFlow<Boolean> =
        _appDrawerAllAppsSectionExpanded.asStateFlow()

    /**
     * After construction this flow only receives configs returned by normalizeHotkeyConfig, both
     * in loadSettings and in updateHotkeyConfig. Its value is therefore the normalized form that
     * is also persisted.
     */
    private val _hotkeyConfig = MutableStateFlow(HotkeyConfig())
    val hotkeyConfig: StateFlow<HotkeyConfig> = _hotkeyConfig.asStateFlow()

    /**
     * Holds only the notices from the most recent normalization. Each load or hotkey update
     * replaces the list, and clearHotkeyNormalizationNotices empties it.
     */
    private val _hotkeyNormalizationNotices =
        MutableStateFlow<List<HotkeyNormalizationNotice>>(emptyList())
    val hotkeyNormalizationNotices: StateFlow<List<HotkeyNormalizationNotice>> =
        _hotkeyNormalizationNotices.asStateFlow()

    /**
     * Built lazily over the same preferences object. loadSettings is its first user: it reads the
     * stored hotkey config and writes it back only when normalization changed it.
     */
    private val hotkeySettingsStore by lazy { HotkeySettingsStore(prefs) }

    private val _settingsTabNavigationButtons =
        MutableStateFlow(SettingsTabNavigationButtons.L2R2)
    val settingsTabNavigationButtons: StateFlow<SettingsTabNavigationButtons> =
        _settingsTabNavigationButtons.asStateFlow()
    /**
     * Settings is the one binding that is never null: it cannot be disabled, and the other setters
     * refuse to take its button while they themselves are disabled. The three nullable bindings
     * use null for disabled, which is stored as BINDING_DISABLED.
     */
    private val _openSettingsBinding = MutableStateFlow(LauncherButtonBinding.Start)
    val openSettingsBinding: StateFlow<LauncherButtonBinding> = _openSettingsBinding.asStateFlow()

    private val _openAppDrawerBinding = MutableStateFlow<LauncherButtonBinding?>(LauncherButtonBinding.Y)
    val openAppDrawerBinding: StateFlow<LauncherButtonBinding?> = _openAppDrawerBinding.asStateFlow()

    private val _openVirtualScreenBinding = MutableStateFlow<LauncherButtonBinding?>(LauncherButtonBinding.X)
    val openVirtualScreenBinding: StateFlow<LauncherButtonBinding?> = _openVirtualScreenBinding.asStateFlow()

    /**
     * Search starts disabled on a fresh install, because loadSettings reads its key with
     * BINDING_DISABLED as the default.
     */
    private val _openSearchBinding = MutableStateFlow<LauncherButtonBinding?>(null)
    val openSearchBinding: StateFlow<LauncherButtonBinding?> = _openSearchBinding.asStateFlow()

    /**
     * Shoulder chord toggle, on by default. Nothing in this class ties it to openSearchBinding.
     */
    private val _searchShoulderChordEnabled = MutableStateFlow(true)
    val searchShoulderChordEnabled: StateFlow<Boolean> = _searchShoulderChordEnabled.asStateFlow()

    /**
     * Null when no global platform background is set; setGlobalPlatformBackgroundUri removes the
     * key for null rather than storing it.
     */
    private val _globalPlatformBackgroundUri = MutableStateFlow<String?>(null)
    val globalPlatformBackgroundUri: StateFlow<String?> = _globalPlatformBackgroundUri.asStateFlow()

    // Use global background for all platform collections
    private val _useGlobalBackgroundForAll = MutableStateFlow(false)
    val useGlobalBackgroundForAll: StateFlow<Boolean> = _useGlobalBackgroundForAll.asStateFlow()

    /**
     * Read with fromPreferenceName and written with preferenceName, so the stored string is that
     * preference name, not necessarily the enum constant's name.
     */
    private val _platformBackgroundFallback =
        MutableStateFlow(PlatformBackgroundFallback.GlobalPlatformBackground)
    val platformBackgroundFallback: StateFlow<PlatformBackgroundFallback> =
        _platformBackgroundFallback.asStateFlow()

    /**
     * Same null handling as the global platform background: clearing removes the key.
     */
    private val _customWallpaperUri = MutableStateFlow<String?>(null)
    val customWallpaperUri: StateFlow<String?> = _customWallpaperUri.asStateFlow()

    // The secondary background's own custom wallpaper.
    private val _secondaryCustomWallpaperUri = MutableStateFlow<String?>(null)
    val secondaryCustomWallpaperUri: StateFlow<String?> = _secondaryCustomWallpaperUri.asStateFlow()

    // Single foreground setting for platform slides. Derived from the three legacy booleans
    // in [loadSettings] when no value has been stored yet.
    private val _platformSlidesForeground = MutableStateFlow(PlatformCardForeground.Logo)
    val platformSlidesForeground: StateFlow<PlatformCardForeground> = _platformSlidesForeground.asStateFlow()

    /**
     * Platform browser display toggles. Each is a plain boolean key whose loadSettings default
     * matches the initial value here.
     */
    private val _showPlatformGameCount = MutableStateFlow(true)
    val showPlatformGameCount: StateFlow<Boolean> = _showPlatformGameCount.asStateFlow()

    // Whether the Random button is shown.
    private val _showPlatformRandomButton = MutableStateFlow(true)
    val showPlatformRandomButton: StateFlow<Boolean> = _showPlatformRandomButton.asStateFlow()

    private val _showPlatformGamePreview = MutableStateFlow(true)
    val showPlatformGamePreview: StateFlow<Boolean> = _showPlatformGamePreview.asStateFlow()

    private val _showPlatformLastPlayed = MutableStateFlow(false)
    val showPlatformLastPlayed: StateFlow<Boolean> = _showPlatformLastPlayed.asStateFlow()

    private val _showPlatformBackground = MutableStateFlow(true)
    val showPlatformBackground: StateFlow<Boolean> = _showPlatformBackground.asStateFlow()

    // Platform slides mode card content
    private val _platformCardShowBackground = MutableStateFlow(true)
    val platformCardShowBackground: StateFlow<Boolean> = _platformCardShowBackground.asStateFlow()

    /**
     * Kept apart from platformSlidesForeground. This value and platformCardShowBackground are the
     * pair produced by migrating "platform_card_content_mode", while the slides value is derived
     * from three legacy booleans.
     */
    private val _platformCardForeground = MutableStateFlow(PlatformCardForeground.Logo)
    val platformCardForeground: StateFlow<PlatformCardForeground> = _platformCardForeground.asStateFlow()

    // Whether the platform browser lays out cards as slides or a grid
    private val _platformBrowserViewMode = MutableStateFlow(PlatformBrowserViewMode.Slides)
    val platformBrowserViewMode: StateFlow<PlatformBrowserViewMode> = _platformBrowserViewMode.asStateFlow()

    // The grid layout of the platform browser
    private val _platformBrowserGridConfig = MutableStateFlow(PlatformBrowserGridConfig())
    val platformBrowserGridConfig: StateFlow<PlatformBrowserGridConfig> = _platformBrowserGridConfig.asStateFlow()

    /**
     * Auto-hide toggles. The platforms list also has a set of target keys, sanitized through
     * AutoHideTarget on load and in its setter.
     */
    private val _autoHideActionBar = MutableStateFlow(false)
    val autoHideActionBar: StateFlow<Boolean> = _autoHideActionBar.asStateFlow()

    private val _autoHidePlatformsList = MutableStateFlow(true)
    val autoHidePlatformsList: StateFlow<Boolean> = _autoHidePlatformsList.asStateFlow()

    private val _autoHidePlatformsListTargets =
        MutableStateFlow(AutoHideTarget.defaultPreferenceKeys())
    val autoHidePlatformsListTargets: StateFlow<Set<String>> =
        _autoHidePlatformsListTargets.asStateFlow()

    private val _autoHideStatusBar = MutableStateFlow(false)
    val autoHideStatusBar: StateFlow<Boolean> = _autoHideStatusBar.asStateFlow()

    private val _fullscreenMode = MutableStateFlow(true)
    val fullscreenMode: StateFlow<Boolean> = _fullscreenMode.asStateFlow()

    private val _showGameCounter = MutableStateFlow(true)
    val showGameCounter: StateFlow<Boolean> = _showGameCounter.asStateFlow()

    private val _launchAnimationEnabled = MutableStateFlow(true)
    val launchAnimationEnabled: StateFlow<Boolean> = _launchAnimationEnabled.asStateFlow()

    /**
     * Read with TitleOverflowMode.fromName, which is passed null when no mode is stored.
     */
    private val _titleOverflowMode = MutableStateFlow(TitleOverflowMode.Scroll)
    val titleOverflowMode: StateFlow<TitleOverflowMode> = _titleOverflowMode.asStateFlow()

    private val _reduceBlurEffects = MutableStateFlow(false)
    val reduceBlurEffects: StateFlow<Boolean> = _reduceBlurEffects.asStateFlow()

    private val _autoUpdateCheckEnabled = MutableStateFlow(true)
    val autoUpdateCheckEnabled: StateFlow<Boolean> = _autoUpdateCheckEnabled.asStateFlow()

    /**
     * Zero until setLastAutoUpdateCheck stores a value.
     */
    private val _lastAutoUpdateCheck = MutableStateFlow(0L)
    val lastAutoUpdateCheck: StateFlow<Long> = _lastAutoUpdateCheck.asStateFlow()

    // Primary background media settings. Migrated one-time from the old shared keys.
    private val _useScreenshotAsBackground = MutableStateFlow(false)
    val useScreenshotAsBackground: StateFlow<Boolean> = _useScreenshotAsBackground.asStateFlow()

    private val _useFanartAsBackground = MutableStateFlow(false)
    val useFanartAsBackground: StateFlow<Boolean> = _useFanartAsBackground.asStateFlow()

    private val _useVideoAsBackground = MutableStateFlow(false)
    val useVideoAsBackground: StateFlow<Boolean> = _useVideoAsBackground.asStateFlow()

    /**
     * Priority order of background media ids. It is stored as one comma-joined string and passed
     * through BackgroundMediaPriorityIds.sanitize both on load and in the setter before being
     * published.
     */
    private val _backgroundMediaPriority = MutableStateFlow(BackgroundMediaPriorityIds.CANONICAL)
    val backgroundMediaPriority: StateFlow<List<String>> = _backgroundMediaPriority.asStateFlow()

    // Secondary background media settings, mirroring the primary ones.
    private val _secondaryUseScreenshotAsBackground = MutableStateFlow(false)
    val secondaryUseScreenshotAsBackground: StateFlow<Boolean> =
        _secondaryUseScreenshotAsBackground.asStateFlow()

    private val _secondaryUseFanartAsBackground = MutableStateFlow(false)
    val secondaryUseFanartAsBackground: StateFlow<Boolean> =
        _secondaryUseFanartAsBackground.asStateFlow()

    private val _secondaryUseVideoAsBackground = MutableStateFlow(false)
    val secondaryUseVideoAsBackground: StateFlow<Boolean> =
        _secondaryUseVideoAsBackground.asStateFlow()

    /**
     * Mirrors the primary priority, including the comma-joined storage and the sanitize step. The
     * media split migration fills it from the legacy shared order.
     */
    private val _secondaryBackgroundMediaPriority =
        MutableStateFlow(BackgroundMediaPriorityIds.CANONICAL)
    val secondaryBackgroundMediaPriority: StateFlow<List<String>> =
        _secondaryBackgroundMediaPriority.asStateFlow()

    private val _hideMultiDiscParts = MutableStateFlow(true)
    val hideMultiDiscParts: StateFlow<Boolean> = _hideMultiDiscParts.asStateFlow()

    private val _screenOrientation = MutableStateFlow(ScreenOrientation.Landscape)
    val screenOrientation: StateFlow<ScreenOrientation> = _screenOrientation.asStateFlow()

    private val _screenOrientationLocked = MutableStateFlow(false)
    val screenOrientationLocked: StateFlow<Boolean> = _screenOrientationLocked.asStateFlow()

    /**
     * Background music settings. The URI is null when none is chosen, and the volume is clamped to
     * 0..1 on load and in its setter.
     */
    private val _backgroundMusicEnabled = MutableStateFlow(false)
    val backgroundMusicEnabled: StateFlow<Boolean> = _backgroundMusicEnabled.asStateFlow()

    private val _backgroundMusicUri = MutableStateFlow<String?>(null)
    val backgroundMusicUri: StateFlow<String?> = _backgroundMusicUri.asStateFlow()

    private val _backgroundMusicVolume = MutableStateFlow(0.5f)
    val backgroundMusicVolume: StateFlow<Float> = _backgroundMusicVolume.asStateFlow()

    private val _backgroundMusicLooping = MutableStateFlow(true)
    val backgroundMusicLooping: StateFlow<Boolean> = _backgroundMusicLooping.asStateFlow()

    private val _backgroundMusicRestartPlatformOnFocus = MutableStateFlow(true)
    val backgroundMusicRestartPlatformOnFocus: StateFlow<Boolean> = _backgroundMusicRestartPlatformOnFocus.asStateFlow()

    private val _backgroundMusicRestartGameOnFocus = MutableStateFlow(true)
    val backgroundMusicRestartGameOnFocus: StateFlow<Boolean> = _backgroundMusicRestartGameOnFocus.asStateFlow()

    /**
     * Delay in seconds, clamped to 0.2..2.5 on load and in its setter, so 0.1 is published as 0.2
     * and 3 as 2.5.
     */
    private val _backgroundMusicOverrideDelaySeconds = MutableStateFlow(0.5f)
    val backgroundMusicOverrideDelaySeconds: StateFlow<Float> = _backgroundMusicOverrideDelaySeconds.asStateFlow()

    /**
     * Clamped to 0..1 on load and in its setter, like the music volume.
     */
    private val _uiSoundVolume = MutableStateFlow(1.0f)
    val uiSoundVolume: StateFlow<Float> = _uiSoundVolume.asStateFlow()

    /**
     * Reads the plain field. Since it is not a flow, callers must query again to see later
     * changes.
     */
    fun isSecondaryBackgroundInitialized(): Boolean = secondaryBackgroundInitialized

    // Re-reads every persisted setting into the StateFlows.
    fun reload() {
        // The migrations inside loadSettings only write while their trigger remains, such as a
        // legacy key, a missing key, a changed value or a colliding binding. Running this again
        // after they have completed rereads values without redoing them.
        loadSettings()
    }

    /**
     * This block comes after every property, and Kotlin runs property initializers and init blocks
     * in the order they appear. All flows therefore exist before loadSettings assigns them. Moving
     * the block above the flow declarations would make loadSettings touch properties that are not
     * yet initialized.
     */
    init {
        loadSettings()
    }

    /**
     * Reads every setting from prefs into its flow in one pass. It also rewrites storage in
     * several places: it seeds missing keys, replaces stored names with their resolved form, and
     * moves values from legacy keys to new ones before deleting the legacy keys. It also disables
     * bindings that collide. Every write uses apply.
     */
    private fun loadSettings() {
        val viewModeName = prefs.getString("game_view_mode", GameViewMode.Carousel.name)
        // getString returns a nullable String even when given a default, hence the elvis. A stored
        // name that matches no constant makes valueOf throw IllegalArgumentException, and the mode
        // falls back to Carousel.
        _gameViewMode.value = try {
            GameViewMode.valueOf(viewModeName ?: GameViewMode.Carousel.name)
        } catch (e: IllegalArgumentException) {
            GameViewMode.Carousel
        }

        val sortOrderName = prefs.getString("game_sort_order", GameSortOrder.Alphabetical.name)
        // Same fallback pattern, ending at Alphabetical.
        _gameSortOrder.value = try {
            GameSortOrder.valueOf(sortOrderName ?: GameSortOrder.Alphabetical.name)
        } catch (e: IllegalArgumentException) {
            GameSortOrder.Alphabetical
        }

        // Read Carousel preferences
        val vertAlignName = prefs.getString("carousel_vertical_alignment", CarouselVerticalAlignment.Center.name)
        val horiAlignName = prefs.getString("carousel_horizontal_alignment", CarouselHorizontalAlignment.Center.name)
        val titlePosName = prefs.getString("carousel_title_position", CarouselTitlePosition.Below.name)
        val nameDispName = prefs.getString("carousel_name_display", CarouselNameDisplay.Title.name)
        // Users with neither key get the fields that legacyShowMetadataAsFields derives from false
        // and carouselLegacyMetadataFields. Nothing is written in that case, so the same
        // derivation runs on every load until setCarouselMetadataFields stores a set.
        val carouselMetadataFields = readMetadataFields(
            KEY_CAROUSEL_METADATA_FIELDS,
            KEY_CAROUSEL_SHOW_METADATA,
            legacyDefault = false,
            legacyFieldsWhenOn = carouselLegacyMetadataFields
        )
        
        // The global outline setting seeds the per-view outline settings
        val showOutline = prefs.getBoolean("game_card_outline", true)
        val showCarouselOutline = resolveCardOutlineSetting("carousel_card_outline", showOutline)
        
        val reverseWhenRight = prefs.getBoolean("carousel_reverse_when_right", false)

        // The legacy height ratio key is dropped without carrying its value over.
        val carouselHeightRatio = prefs.getFloat(KEY_CAROUSEL_HEIGHT_BUDGET_RATIO, 1.0f)
        // The contains check keeps later loads, after the key is gone, from queuing an empty edit.
        if (prefs.contains(LEGACY_KEY_CAROUSEL_HEIGHT_RATIO)) {
            prefs.edit().remove(LEGACY_KEY_CAROUSEL_HEIGHT_RATIO).apply()
        }
        val carouselTitleAnchor =
            prefs.getString("carousel_title_anchor", CarouselTitleAnchor.NearCover.name)
        // The focus scale defaults to 1.5; neither this read nor setCarouselFocusScale applies a
        // range.
        val carouselFocusScale = prefs.getFloat("carousel_focus_scale", 1.5f)
        val carouselAnimateActiveCard = prefs.getBoolean("carousel_animate_active_card", true)
        // The helper is given null when no style is stored, which yields Card.
        val carouselTitleStyle = safeCarouselTitleStyle(prefs.getString("carousel_title_style", null))
        // Shading defaults to off.
        val carouselShadingEnabled = prefs.getBoolean("carousel_title_readability_shading_enabled", false)
        val carouselShadingStrength = readTitleShadingStrength("carousel_title_readability_shading_strength")
        val carouselShowAchievements = prefs.getBoolean("carousel_show_achievements", false)
        val carouselBalancedLogo = prefs.getBoolean("carousel_balanced_logo", true)
        val carouselMetadataFirst = prefs.getBoolean("carousel_metadata_first", false)

        // Convert strings back to enums with safe fallbacks
        val vertAlign = try {
            CarouselVerticalAlignment.valueOf(vertAlignName ?: CarouselVerticalAlignment.Center.name)
        } catch (e: IllegalArgumentException) {
            CarouselVerticalAlignment.Center
        }
        val horiAlign = try {
            CarouselHorizontalAlignment.valueOf(horiAlignName ?: CarouselHorizontalAlignment.Center.name)
        } catch (e: IllegalArgumentException) {
            CarouselHorizontalAlignment.Center
        }
        val titlePos = try {
            CarouselTitlePosition.valueOf(titlePosName ?: CarouselTitlePosition.Below.name)
        } catch (e: IllegalArgumentException) {
            CarouselTitlePosition.Below
        }
        val nameDisp = try {
            CarouselNameDisplay.valueOf(nameDispName ?: CarouselNameDisplay.Title.name)
        } catch (e: IllegalArgumentException) {
            CarouselNameDisplay.Title
        }
        val carouselTitleAnchorEnum = try {
            CarouselTitleAnchor.valueOf(carouselTitleAnchor ?: CarouselTitleAnchor.NearCover.name)
        } catch (e: IllegalArgumentException) {
            CarouselTitleAnchor.NearCover
        }

        // Built in a single assignment, so collectors get one emission holding every carousel
        // field rather than a series of partial updates.
        _carouselLayoutConfig.value = CarouselLayoutConfig(
            showAchievements = carouselShowAchievements,
            balancedLogo = carouselBalancedLogo,
            metadataFirst = carouselMetadataFirst,
            verticalAlignment = vertAlign,
            horizontalAlignment = horiAlign,
            titlePosition = titlePos,
            nameDisplay = nameDisp,
            titleStyle = carouselTitleStyle,
            metadataFields = carouselMetadataFields,
            showCardOutline = showCarouselOutline,
            reverseOrderWhenRightAligned = reverseWhenRight,
            heightRatio = carouselHeightRatio,
            focusScale = carouselFocusScale,
            titleAnchor = carouselTitleAnchorEnum,
            titleReadabilityShadingEnabled = carouselShadingEnabled,
            titleReadabilityShadingStrength = carouselShadingStrength,
            animateActiveCard = carouselAnimateActiveCard
        )

        // Card size in dp, default 120. It is published without a range check, both here and in
        // setGridCardSize.
        val gridCardSize = prefs.getFloat("grid_card_size", 120f)
        val gridAnimateActiveCard = prefs.getBoolean("grid_animate_active_card", true)
        // Seeded from the same global outline flag as the carousel, but each view's key is written
        // separately, so the two can diverge afterwards.
        val gridShowOutline = resolveCardOutlineSetting("grid_card_outline", showOutline)
        val gridDetailPaneMode = readGridDetailPaneMode()
        val paneShowCover = prefs.getBoolean("grid_pane_show_cover", true)
        val paneShowVideo = prefs.getBoolean(KEY_GRID_PANE_SHOW_SCREENSHOT_VIDEO, false)
        // Logo in the grid pane is opt-in.
        val paneShowLogo = prefs.getBoolean(KEY_GRID_PANE_SHOW_LOGO, false)
        // The grid differs from the carousel and the list in its legacy default. With neither key
        // stored, it derives the fields from true and legacyAllMetadataFields, and like the others
        // it writes nothing in that case.
        val gridFields = readMetadataFields(
            KEY_GRID_METADATA_FIELDS,
            KEY_GRID_SHOW_METADATA,
            legacyDefault = true,
            legacyFieldsWhenOn = legacyAllMetadataFields
        )
        // titleDisplay is read inline through readGridTitleDisplay, so a missing or unknown name
        // gives Off.
        _gridLayoutConfig.value = GridLayoutConfig(
            cardSizeDp = gridCardSize,
            showCardOutline = gridShowOutline,
            animateActiveCard = gridAnimateActiveCard,
            detailPaneMode = gridDetailPaneMode,
            paneShowCover = paneShowCover,
            paneShowScreenshotVideo = paneShowVideo,
            paneShowLogo = paneShowLogo,
            metadataFields = gridFields,
            titleDisplay = readGridTitleDisplay()
        )

        val listAnimateActiveCard = prefs.getBoolean("list_animate_active_card", true)
        val listShowCoverArt = prefs.getBoolean("list_show_cover_art", true)
        val listShowScreenshotVideo = prefs.getBoolean(KEY_LIST_SHOW_SCREENSHOT_VIDEO, false)
        val listShowLogo = prefs.getBoolean(KEY_LIST_SHOW_LOGO, false)
        // The list uses the same legacy default of false as the carousel. It maps an old true to
        // legacyAllMetadataFields instead of carouselLegacyMetadataFields.
        val listMetadataFields = readMetadataFields(
            KEY_LIST_METADATA_FIELDS,
            KEY_LIST_SHOW_METADATA,
            legacyDefault = false,
            legacyFieldsWhenOn = legacyAllMetadataFields
        )
        // Rereads "game_card_outline" instead of reusing showOutline. Nothing between the two
        // reads writes that key, so both give the same value.
        val listCardOutline = resolveCardOutlineSetting(
            "list_card_outline",
            prefs.getBoolean("game_card_outline", true)
        )
        // Same defaults as the carousel shading above.
        val listShadingEnabled = prefs.getBoolean(KEY_LIST_TITLE_READABILITY_SHADING_ENABLED, false)
        val listShadingStrength = readTitleShadingStrength(KEY_LIST_TITLE_READABILITY_SHADING_STRENGTH)
        // Each fromName result falls back on null: the cover goes on the Right, the name display
        // is Title and the pane width is Half.
        val listCoverSide = ListCoverSide.fromName(prefs.getString(KEY_LIST_COVER_SIDE, null)) ?: ListCoverSide.Right
        val listNameDisplay = ListNameDisplay.fromName(prefs.getString(KEY_LIST_NAME_DISPLAY, null)) ?: ListNameDisplay.Title
        val listPaneWidth = ListPaneWidth.fromName(prefs.getString(KEY_LIST_PANE_WIDTH, null)) ?: ListPaneWidth.Half
        _listLayoutConfig.value = ListLayoutConfig(
            animateActiveCard = listAnimateActiveCard,
            showCoverArt = listShowCoverArt,
            showScreenshotVideo = listShowScreenshotVideo,
            showLogo = listShowLogo,
            metadataFields = listMetadataFields,
            showCardOutline = listCardOutline,
            titleReadabilityShadingEnabled = listShadingEnabled,
            titleReadabilityShadingStrength = listShadingStrength,
            coverSide = listCoverSide,
            nameDisplay = listNameDisplay,
            paneWidth = listPaneWidth
        )
        _adaptChromeToBackground.value = prefs.getBoolean("adapt_chrome_to_background", true)

        val themeName = prefs.getString("app_theme", AppTheme.Dark.name)
        _appTheme.value = try {
            AppTheme.valueOf(themeName ?: AppTheme.Dark.name)
        } catch (e: IllegalArgumentException) {
            AppTheme.Dark
        }

        val accentName = prefs.getString("app_accent", AppAccent.Blue.name)
        _appAccent.value = try {
            AppAccent.valueOf(accentName ?: AppAccent.Blue.name)
        } catch (e: IllegalArgumentException) {
            AppAccent.Blue
        }

        val storedAccentStyle = prefs.getString(KEY_ACCENT_STYLE, null)
        // fromStorageValue receives the device's API level along with the stored name, so the
        // resolved style can differ from what was stored.
        val accentStyle = AccentStyle.fromStorageValue(storedAccentStyle, Build.VERSION.SDK_INT)
        // When the resolved style differs from the stored name, the resolved name is written back
        // so storage matches what is published; a missing key stays unwritten. Example: if the
        // stored string resolves to Classic on this device, "Classic" replaces it.
        if (storedAccentStyle != null && storedAccentStyle != accentStyle.name) {
            prefs.edit().putString(KEY_ACCENT_STYLE, accentStyle.name).apply()
        }
        _accentStyle.value = accentStyle
        // A missing key passes null to fromStorageValue, which has to produce a TimeFormat because
        // the flow is non-null.
        _timeFormat.value = TimeFormat.fromStorageValue(prefs.getString(KEY_TIME_FORMAT, null))

        val storedControllerPromptStyle = prefs.getString(KEY_CONTROLLER_PROMPT_STYLE, null)
        val controllerPromptStyle = ControllerPromptStyle.fromName(storedControllerPromptStyle)
        // Same write-back rule as the accent style: a stored name that resolves to a different
        // style is replaced by the resolved name, and an absent key stays absent.
        if (storedControllerPromptStyle != null && storedControllerPromptStyle != controllerPromptStyle.name) {
            prefs.edit().putString(KEY_CONTROLLER_PROMPT_STYLE, controllerPromptStyle.name).apply()
        }
        _controllerPromptStyle.value = controllerPromptStyle

        _swapFaceButtonPrompts.value = prefs.getBoolean(KEY_SWAP_FACE_BUTTON_PROMPTS, false)

        val supportPopupFrequencyName = prefs.getString(KEY_SUPPORT_POPUP_FREQUENCY, null)
        // A name that matches no entry gives null from find, and both that case and a missing key
        // end at Weekly.
        val supportPopupFrequency = supportPopupFrequencyName?.let { storedName ->
            SupportPopupFrequency.entries.find { it.name == storedName }
        } ?: SupportPopupFrequency.Weekly
        _supportPopupFrequency.value = supportPopupFrequency

        // On the first load the current time is recorded and published, so the stored value is the
        // first-launch time rather than 0. Later loads read the stored value back.
        if (!prefs.contains(KEY_SUPPORT_POPUP_LAST_SHOWN_AT)) {
            val initialLastShownAt = System.currentTimeMillis()
            prefs.edit().putLong(KEY_SUPPORT_POPUP_LAST_SHOWN_AT, initialLastShownAt).apply()
            _supportPopupLastShownAt.value = initialLastShownAt
        } else {
            _supportPopupLastShownAt.value = prefs.getLong(KEY_SUPPORT_POPUP_LAST_SHOWN_AT, 0L)
        }

        // Clamping on load covers values stored out of range. A stored 1.7 is published as 1.0,
        // though the stored value stays 1.7 until setRetroCrtBarrel writes.
        _retroCrtBarrel.value = prefs.getFloat(KEY_RETRO_CRT_BARREL, 0f).coerceIn(0f, 1f)

        _customAccentColor.value = prefs.getInt("custom_accent_color", DEFAULT_CUSTOM_ACCENT_COLOR)

        val fontPref = prefs.getString("app_font", AppFont.System.name)
        val customUriPref = prefs.getString("custom_font_uri", null)
        val customNamePref = prefs.getString("custom_font_name", null)

        // Published whether or not the selected font is Custom, so a previously chosen custom font
        // stays known after switching to another font.
        _customFontUri.value = customUriPref
        _customFontName.value = customNamePref

        _appFont.value = try {
            // A Custom font is only rebuilt when both its URI and name are stored. If the stored
            // name is "Custom" but either is missing, the name goes to AppFont.valueOf instead,
            // and any IllegalArgumentException from that lookup gives System.
            if (fontPref == "Custom" && customUriPref != null && customNamePref != null) {
                AppFont.Custom(customUriPref, customNamePref)
            } else {
                AppFont.valueOf(fontPref ?: AppFont.System.name)
            }
        } catch (e: IllegalArgumentException) {
            AppFont.System
        }

        _fontSizeScale.value = prefs.getFloat("font_size_scale", 1.0f)
        
        _enablePlatformBrowser.value = prefs.getBoolean("enable_platform_browser", false)
        _enableAllCollection.value = prefs.getBoolean("enable_all_collection", true)
        _enableFavoritesCollection.value = prefs.getBoolean("enable_favorites_collection", true)
        _enableRecentlyPlayedCollection.value = prefs.getBoolean("enable_recently_played_collection", true)
        _enableCollectionsPlatform.value = prefs.getBoolean("enable_collections_platform", true)

        val bgStyleName = prefs.getString("background_style", BackgroundStyle.Waves.name)
        // Same enum fallback pattern, ending at Waves. The secondary style below uses its own key
        // but the same fallback.
        _backgroundStyle.value = try {
            BackgroundStyle.valueOf(bgStyleName ?: BackgroundStyle.Waves.name)
        } catch (e: IllegalArgumentException) {
            BackgroundStyle.Waves
        }

        // Secondary background; defaults to following the primary.
        _secondaryBackgroundUsesPrimary.value = prefs.getBoolean("secondary_background_uses_primary", true)
        val secondaryBgStyleName = prefs.getString(
            "secondary_background_style",
            BackgroundStyle.Waves.name
        )
        _secondaryBackgroundStyle.value = try {
            BackgroundStyle.valueOf(secondaryBgStyleName ?: BackgroundStyle.Waves.name)
        } catch (e: IllegalArgumentException) {
            BackgroundStyle.Waves
        }
        // Loaded into the plain field that isSecondaryBackgroundInitialized reports.
        secondaryBackgroundInitialized =
            prefs.getBoolean("secondary_background_initialized", false)

        // One older switch used to cover both blur and dimming. While a new key is absent, its
        // flag takes the legacy value, which is false when the legacy key is absent too. Nothing
        // is written here, so the legacy key keeps seeding the flag until a setter stores the new
        // key. Example: legacy true, no blur key and a stored dimming false give blur on and
        // dimming off.
        val hasLegacyBackgroundImageEffects =
            prefs.contains("background_image_effects_enabled")
        val legacyBackgroundImageEffects =
            prefs.getBoolean("background_image_effects_enabled", false)
        val defaultBackgroundEffectTargets = BackgroundImageEffectTarget.defaultPreferenceKeys()

        _backgroundBlurEnabled.value = if (prefs.contains("background_blur_enabled")) {
            prefs.getBoolean("background_blur_enabled", false)
        } else {
            hasLegacyBackgroundImageEffects && legacyBackgroundImageEffects
        }
        _backgroundBlurRadiusDp.value =
            prefs.getFloat("background_blur_radius_dp", 3f).coerceIn(0f, 8f)
        // On load, the default targets are the fallback passed to sanitizePreferenceKeys, and a
        // missing key passes null. The target setters pass an empty set as the fallback instead.
        _backgroundBlurTargets.value = BackgroundImageEffectTarget.sanitizePreferenceKeys(
            prefs.getStringSet("background_blur_targets", null),
            defaultBackgroundEffectTargets
        )
        _backgroundDimmingEnabled.value = if (prefs.contains("background_dimming_enabled")) {
            prefs.getBoolean("background_dimming_enabled", false)
        } else {
            hasLegacyBackgroundImageEffects && legacyBackgroundImageEffects
        }
        _backgroundDimmingAmount.value =
            prefs.getFloat("background_dimming_amount", 0.25f).coerceIn(0f, 0.5f)
        _backgroundDimmingTargets.value = BackgroundImageEffectTarget.sanitizePreferenceKeys(
            prefs.getStringSet("background_dimming_targets", null),
            defaultBackgroundEffectTargets
        )

        // Older entries may be bare package names. Each one is turned into AppDrawerPinKey.app
        // form, and keys that are already prefixed are kept. The set returned by getStringSet is
        // only read, never modified. Normalization builds a new linked set, so two raw entries
        // that normalize to the same key are kept once.
        val rawPinnedApps = prefs.getStringSet("pinned_apps", emptySet()) ?: emptySet()
        val normalizedPinnedApps = linkedSetOf<String>()
        rawPinnedApps.forEach { entry ->
            val pinKey = if (AppDrawerPinKey.isPrefixed(entry)) entry else AppDrawerPinKey.app(entry)
            normalizedPinnedApps.add(pinKey)
        }
        _pinnedApps.value = normalizedPinnedApps
        // Set equality ignores order, so storage is rewritten only when normalization changed some
        // entry; an already fully prefixed set causes no write.
        if (normalizedPinnedApps != rawPinnedApps) {
            prefs.edit().putStringSet("pinned_apps", normalizedPinnedApps).apply()
        }
        _appDrawerPinnedSectionExpanded.value = prefs.getBoolean(KEY_APP_DRAWER_PINNED_SECTION_EXPANDED, true)
        _appDrawerEmulatorsSectionExpanded.value = prefs.getBoolean(KEY_APP_DRAWER_EMULATORS_SECTION_EXPANDED, true)
        _appDrawerGamesSectionExpanded.value = prefs.getBoolean(KEY_APP_DRAWER_GAMES_SECTION_EXPANDED, true)
        _appDrawerShortcutsSectionExpanded.value = prefs.getBoolean(KEY_APP_DRAWER_SHORTCUTS_SECTION_EXPANDED, true)
        _appDrawerAllAppsSectionExpanded.value = prefs.getBoolean(KEY_APP_DRAWER_ALL_APPS_SECTION_EXPANDED, true)

        // The stored config is normalized first and written back only when the result differs. An
        // invalid stored combination is therefore corrected once and then read as stored on later
        // loads.
        val normalizedHotkeys = hotkeySettingsStore.readConfig().let { stored ->
            normalizeHotkeyConfig(stored).also { result ->
                if (result.config != stored) {
                    hotkeySettingsStore.persistConfig(result.config)
                }
            }
        }
        _hotkeyConfig.value = normalizedHotkeys.config
        // Notices produced during load are published too, replacing any list from an earlier load
        // or update.
        emitHotkeyNormalizationNotices(normalizedHotkeys.notices)
        // Moves the old tab navigation key to the new one in a single edit. The legacy value is
        // copied only when the new key is absent, so a value already under the new key wins. The
        // legacy key is removed either way, so later loads find nothing to do here.
        val legacySettingsTabNavigationValue = prefs.getString("platform_navigation_buttons", null)
        if (legacySettingsTabNavigationValue != null) {
            prefs.edit().apply {
                if (!prefs.contains("settings_tab_navigation")) {
                    putString("settings_tab_navigation", legacySettingsTabNavigationValue)
                }
                remove("platform_navigation_buttons")
                apply()
            }
        }
        // fromName gets the stored name, or L2R2's name when none is stored.
        _settingsTabNavigationButtons.value = SettingsTabNavigationButtons.fromName(
            prefs.getString("settings_tab_navigation", SettingsTabNavigationButtons.L2R2.name)
        )
        // Missing keys default to Start, Y and X. Settings has no disabled form: its stored name
        // always goes through fromName with Start as the fallback argument. The drawer and virtual
        // screen turn the disabled marker into null before fromName is reached.
        val storedSettingsBinding =
            prefs.getString(KEY_OPEN_SETTINGS_BINDING, LauncherButtonBinding.Start.name)
        val storedAppDrawerBinding =
            prefs.getString(KEY_OPEN_APP_DRAWER_BINDING, LauncherButtonBinding.Y.name)
        val storedVirtualScreenBinding =
            prefs.getString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, LauncherButtonBinding.X.name)
        var openSettingsBinding =
            LauncherButtonBinding.fromName(storedSettingsBinding, LauncherButtonBinding.Start)
        var openAppDrawerBinding =
            if (storedAppDrawerBinding == BINDING_DISABLED) null
            else LauncherButtonBinding.fromName(storedAppDrawerBinding, LauncherButtonBinding.Y)
        var openVirtualScreenBinding =
            if (storedVirtualScreenBinding == BINDING_DISABLED) null
            else LauncherButtonBinding.fromName(storedVirtualScreenBinding, LauncherButtonBinding.X)
        // Settings has priority; silently disable any later overlap.
        if (openAppDrawerBinding != null && openSettingsBinding == openAppDrawerBinding) {
            openAppDrawerBinding = null
            prefs.edit().putString(KEY_OPEN_APP_DRAWER_BINDING, BINDING_DISABLED).apply()
        }
        // The priority order is Settings, then the app drawer, then the virtual screen, which
        // yields to either of the others. Example: stored Settings Y, drawer Y and virtual screen
        // Y. The previous check disables the drawer, and this one disables the virtual screen
        // because it still equals Settings; both disabled states are written back.
        if (openVirtualScreenBinding != null &&
            (openVirtualScreenBinding == openSettingsBinding || openVirtualScreenBinding == openAppDrawerBinding)
        ) {
            openVirtualScreenBinding = null
            prefs.edit().putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, BINDING_DISABLED).apply()
        }
        // Search ranks below the other three bindings, so it is the one that yields whenever
        // it overlaps any of them.
        val storedSearchBinding =
            prefs.getString(KEY_OPEN_SEARCH_BINDING, BINDING_DISABLED)
        // Search uses an exact match over the entries instead of fromName, so the disabled marker
        // or any unrecognised name becomes null rather than a fallback button.
        var openSearchBinding =
            LauncherButtonBinding.entries.find { it.name == storedSearchBinding }
        if (openSearchBinding != null &&
            (openSearchBinding == openSettingsBinding ||
                openSearchBinding == openAppDrawerBinding ||
                openSearchBinding == openVirtualScreenBinding)
        ) {
            openSearchBinding = null
            prefs.edit().putString(KEY_OPEN_SEARCH_BINDING, BINDING_DISABLED).apply()
        }
        _openSettingsBinding.value = openSettingsBinding
        _openAppDrawerBinding.value = openAppDrawerBinding
        _openVirtualScreenBinding.value = openVirtualScreenBinding
        _openSearchBinding.value = openSearchBinding
        _searchShoulderChordEnabled.value = prefs.getBoolean(KEY_SEARCH_SHOULDER_CHORD, true)

        _globalPlatformBackgroundUri.value = prefs.getString("global_platform_background_uri", null)
        
        _useGlobalBackgroundForAll.value = prefs.getBoolean("use_global_background_for_all", false)
        // Passed null when no fallback is stored; the result for that case is decided inside
        // fromPreferenceName.
        _platformBackgroundFallback.value = PlatformBackgroundFallback.fromPreferenceName(
            prefs.getString("platform_background_fallback", null)
        )
        
        _customWallpaperUri.value = prefs.getString("custom_wallpaper_uri", null)
        _secondaryCustomWallpaperUri.value = prefs.getString("secondary_custom_wallpaper_uri", null)

        // The shared slides foreground. Without a stored value it is derived from the legacy
        // booleans (Icon > Logo > Title > Hide).
        val storedForeground = prefs.getString("platform_slides_foreground", null)
        // A stored value wins. Any exception from valueOf, not only IllegalArgumentException,
        // gives Logo.
        val migratedForeground = if (storedForeground != null) {
            try {
                PlatformCardForeground.valueOf(storedForeground)
            } catch (e: Exception) {
                PlatformCardForeground.Logo
            }
        } else {
            // The derived value is published but not written, so the three legacy booleans keep
            // deciding it on every load until setPlatformSlidesForeground stores a value. Example:
            // icon false, logo false and title true give Title; all three false give Hide; with no
            // keys at all the defaults give Logo.
            val legacyIcon = prefs.getBoolean("show_platform_icon", false)
            val legacyLogo = prefs.getBoolean("show_platform_logo", true)
            val legacyTitle = prefs.getBoolean("show_platform_title", true)
            when {
                legacyIcon -> PlatformCardForeground.Icon
                legacyLogo -> PlatformCardForeground.Logo
                legacyTitle -> PlatformCardForeground.Title
                else -> PlatformCardForeground.Hide
            }
        }
        _platformSlidesForeground.value = migratedForeground

        _showPlatformGameCount.value = prefs.getBoolean("show_platform_game_count", true)
        _showPlatformRandomButton.value = prefs.getBoolean("show_platform_random_button", true)
        _showPlatformGamePreview.value = prefs.getBoolean("show_platform_game_preview", true)
        _showPlatformLastPlayed.value = prefs.getBoolean("show_platform_last_played", false)
        _showPlatformBackground.value = prefs.getBoolean("show_platform_background", true)

        // Platform slides mode card content. Migrate an old single-value key by splitting it into
        // the two independent settings.
        val legacyMode = prefs.getString("platform_card_content_mode", null)
        if (legacyMode != null) {
            // Names ending in "Only" turn the background off; every other listed name, and any
            // unknown name, keeps it on. Unknown names and "Background" both map to Logo. Example:
            // "IconOnly" gives background off with Icon.
            val (bg, fg) = when (legacyMode) {
                "BackgroundWithLogo" -> true to PlatformCardForeground.Logo
                "BackgroundWithTitle" -> true to PlatformCardForeground.Title
                "Background" -> true to PlatformCardForeground.Logo
                "Logo" -> true to PlatformCardForeground.Logo
                "LogoOnly" -> false to PlatformCardForeground.Logo
                "IconOverBackground" -> true to PlatformCardForeground.Icon
                "IconOnly" -> false to PlatformCardForeground.Icon
                "Icon" -> true to PlatformCardForeground.Icon
                "Title" -> true to PlatformCardForeground.Title
                else -> true to PlatformCardForeground.Logo
            }
            _platformCardShowBackground.value = bg
            _platformCardForeground.value = fg
            // The two new keys are written and the legacy key is removed in one edit, so the split
            // happens once and later loads take the else branch.
            prefs.edit()
                .putBoolean("platform_card_show_background", bg)
                .putString("platform_card_foreground", fg.name)
                .remove("platform_card_content_mode")
                .apply()
        } else {
            _platformCardShowBackground.value = prefs.getBoolean("platform_card_show_background", true)
            // Shadows the slides foreground variable of the same name. A missing or unknown name
            // gives Logo.
            val storedForeground = prefs.getString("platform_card_foreground", null)
            _platformCardForeground.value = if (storedForeground != null) {
                try {
                    PlatformCardForeground.valueOf(storedForeground)
                } catch (e: IllegalArgumentException) {
                    PlatformCardForeground.Logo
                }
            } else {
                PlatformCardForeground.Logo
            }
        }

        // Platform browser view mode + grid layout
        val browserViewModeName = prefs.getString("platform_browser_view_mode", PlatformBrowserViewMode.Slides.name)
        _platformBrowserViewMode.value = try {
            PlatformBrowserViewMode.valueOf(browserViewModeName ?: PlatformBrowserViewMode.Slides.name)
        } catch (e: IllegalArgumentException) {
            PlatformBrowserViewMode.Slides
        }

        // Columns default to 4 and are read as stored; setPlatformBrowserGridColumns clamps to
        // 2..8 before storing.
        val gridColumns = prefs.getInt("platform_grid_columns", 4)
        val gridCardShapeName = prefs.getString("platform_grid_card_shape", PlatformGridCardShape.Landscape.name)
        val gridCardShape = try {
            PlatformGridCardShape.valueOf(gridCardShapeName ?: PlatformGridCardShape.Landscape.name)
        } catch (e: IllegalArgumentException) {
            PlatformGridCardShape.Landscape
        }
        val gridOrientationName = prefs.getString("platform_grid_orientation", PlatformGridOrientation.Vertical.name)
        val gridOrientation = try {
            PlatformGridOrientation.valueOf(gridOrientationName ?: PlatformGridOrientation.Vertical.name)
        } catch (e: IllegalArgumentException) {
            PlatformGridOrientation.Vertical
        }
        val platformGridAnimateActiveCard = prefs.getBoolean("platform_grid_animate_active_card", true)
        val gridAnimateAllBackgrounds = prefs.getBoolean("platform_grid_animate_all_backgrounds", true)
        val gridShowCardOutline = prefs.getBoolean("platform_grid_show_card_outline", true)
        // One assignment for the whole platform grid config, like the game layout configs.
        _platformBrowserGridConfig.value = PlatformBrowserGridConfig(
            columnsPerRow = gridColumns,
            cardShape = gridCardShape,
            gridOrientation = gridOrientation,
            animateActiveCard = platformGridAnimateActiveCard,
            animateAllBackgrounds = gridAnimateAllBackgrounds,
            showCardOutline = gridShowCardOutline
        )

        _autoHideActionBar.value = prefs.getBoolean("auto_hide_action_bar", false)
        _autoHidePlatformsList.value = prefs.getBoolean("auto_hide_platforms_list", true)
        // Same sanitizing as the background effect targets: null for a missing key, with the
        // default keys as the fallback.
        _autoHidePlatformsListTargets.value = AutoHideTarget.sanitizePreferenceKeys(
            prefs.getStringSet("auto_hide_platforms_list_targets", null),
            AutoHideTarget.defaultPreferenceKeys()
        )
        _autoHideStatusBar.value = prefs.getBoolean("auto_hide_status_bar", false)
        _fullscreenMode.value = prefs.getBoolean("fullscreen_mode", true)
        _showGameCounter.value = prefs.getBoolean("show_game_counter", true)
        _launchAnimationEnabled.value = prefs.getBoolean("launch_animation_enabled", true)
        _titleOverflowMode.value = TitleOverflowMode.fromName(prefs.getString(KEY_TITLE_OVERFLOW_MODE, null))
        _reduceBlurEffects.value = prefs.getBoolean("reduce_blur_effects", false)
        _autoUpdateCheckEnabled.value = prefs.getBoolean("auto_update_check_enabled", true)
        _lastAutoUpdateCheck.value = prefs.getLong("last_auto_update_check", 0L)

        // Split the legacy shared background media keys into primary and secondary once,
        // then read both sets.
        migrateBackgroundMediaSplitIfNeeded()

        // These reads come after the split migration because it rewrites these same primary keys.
        // Reading them first would publish the unsplit values until the next load.
        _useScreenshotAsBackground.value = prefs.getBoolean("use_screenshot_as_background", false)
        _useFanartAsBackground.value = prefs.getBoolean("use_fanart_as_background", false)
        _useVideoAsBackground.value = prefs.getBoolean("use_video_as_background", false)
        // A missing key passes null to sanitize. Otherwise the comma-joined string is split back
        // into ids, so "a,b" becomes ["a", "b"] before sanitize decides the published list.
        _backgroundMediaPriority.value = BackgroundMediaPriorityIds.sanitize(
            prefs.getString("background_media_priority", null)?.split(",")
        )

        _secondaryUseScreenshotAsBackground.value =
            prefs.getBoolean("secondary_use_screenshot_as_background", false)
        _secondaryUseFanartAsBackground.value =
            prefs.getBoolean("secondary_use_fanart_as_background", false)
        _secondaryUseVideoAsBackground.value =
            prefs.getBoolean("secondary_use_video_as_background", false)
        // Same split and sanitize as the primary priority, reading the key that the migration
        // fills.
        _secondaryBackgroundMediaPriority.value = BackgroundMediaPriorityIds.sanitize(
            prefs.getString("secondary_background_media_priority", null)?.split(",")
        )

        _hideMultiDiscParts.value = prefs.getBoolean("hide_multi_disc_parts", true)
        
        val orientName = prefs.getString("screen_orientation", ScreenOrientation.Landscape.name)
        _screenOrientation.value = try {
            ScreenOrientation.valueOf(orientName ?: ScreenOrientation.Landscape.name)
        } catch (e: IllegalArgumentException) {
            ScreenOrientation.Landscape
        }
        _screenOrientationLocked.value = prefs.getBoolean("screen_orientation_locked", false)
        _backgroundMusicEnabled.value = prefs.getBoolean("background_music_enabled", false)
        _backgroundMusicUri.value = prefs.getString("background_music_uri", null)
        _backgroundMusicVolume.value = prefs.getFloat("background_music_volume", 0.5f).coerceIn(0f, 1f)
        _backgroundMusicLooping.value = prefs.getBoolean("background_music_looping", true)
        _backgroundMusicRestartPlatformOnFocus.value = prefs.getBoolean("background_music_restart_platform_on_focus", true)
        _backgroundMusicRestartGameOnFocus.value = prefs.getBoolean("background_music_restart_game_on_focus", true)
        _backgroundMusicOverrideDelaySeconds.value = prefs.getFloat("background_music_override_delay_seconds", 0.5f).coerceIn(0.2f, 2.5f)
        _uiSoundVolume.value = prefs.getFloat("ui_sound_volume", 1f).coerceIn(0f, 1f)
    }

    /**
     * The setters that follow share one order. The flow is updated first, then the key is written
     * with apply, so collectors see the change at once while the file write happens in the
     * background. Enum values are stored by name, which is what loadSettings passes to valueOf or
     * fromName.
     */
    fun setGameViewMode(mode: GameViewMode) {
        _gameViewMode.value = mode
        prefs.edit().putString("game_view_mode", mode.name).apply()
    }

    fun setGameSortOrder(order: GameSortOrder) {
        _gameSortOrder.value = order
        prefs.edit().putString("game_sort_order", order.name).apply()
    }

    /**
     * Carousel setters replace the whole config with a copy that changes one field, and they store
     * only that field's key; the other fields keep their current values in the flow.
     */
    fun setCarouselVerticalAlignment(alignment: CarouselVerticalAlignment) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(verticalAlignment = alignment)
        prefs.edit().putString("carousel_vertical_alignment", alignment.name).apply()
    }

    fun setCarouselHorizontalAlignment(alignment: CarouselHorizontalAlignment) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(horizontalAlignment = alignment)
        prefs.edit().putString("carousel_horizontal_alignment", alignment.name).apply()
    }

    fun setReverseOrderWhenRightAligned(enabled: Boolean) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(reverseOrderWhenRightAligned = enabled)
        prefs.edit().putBoolean("carousel_reverse_when_right", enabled).apply()
    }

    fun setCarouselTitlePosition(position: CarouselTitlePosition) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(titlePosition = position)
        prefs.edit().putString("carousel_title_position", position.name).apply()
    }

    fun setCarouselNameDisplay(display: CarouselNameDisplay) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(nameDisplay = display)
        prefs.edit().putString("carousel_name_display", display.name).apply()
    }

    fun setCarouselTitleStyle(style: CarouselTitleStyle) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(titleStyle = style)
        prefs.edit().putString("carousel_title_style", style.name).apply()
    }

    /**
     * Stored under the same key that loadSettings reads through KEY_CAROUSEL_HEIGHT_BUDGET_RATIO;
     * no range is applied.
     */
    fun setCarouselHeightRatio(ratio: Float) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(heightRatio = ratio)
        prefs.edit().putFloat("carousel_height_budget_ratio", ratio).apply()
    }

    fun setCarouselTitleAnchor(anchor: CarouselTitleAnchor) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(titleAnchor = anchor)
        prefs.edit().putString("carousel_title_anchor", anchor.name).apply()
    }

    fun setCarouselFocusScale(scale: Float) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(focusScale = scale)
        prefs.edit().putFloat("carousel_focus_scale", scale).apply()
    }

    fun setCarouselAnimateActiveCard(animate: Boolean) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(animateActiveCard = animate)
        prefs.edit().putBoolean("carousel_animate_active_card", animate).apply()
    }

    /**
     * Only the new field-set key is written. Any legacy key was already removed by
     * readMetadataFields during construction, and a later load reads the stored set directly, even
     * when it is empty.
     */
    fun setCarouselMetadataFields(fields: Set<GameMetadataField>) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(metadataFields = fields)
        writeMetadataFields(KEY_CAROUSEL_METADATA_FIELDS, fields)
    }

    /**
     * Writes only this view's key. The global "game_card_outline" stays unchanged and no longer
     * affects the carousel once this key exists.
     */
    fun setCarouselShowCardOutline(show: Boolean) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(showCardOutline = show)
        prefs.edit().putBoolean("carousel_card_outline", show).apply()
    }

    fun setCarouselBalancedLogo(enabled: Boolean) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(balancedLogo = enabled)
        prefs.edit().putBoolean("carousel_balanced_logo", enabled).apply()
    }

    fun setCarouselMetadataFirst(enabled: Boolean) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(metadataFirst = enabled)
        prefs.edit().putBoolean("carousel_metadata_first", enabled).apply()
    }

    fun setCarouselShowAchievements(enabled: Boolean) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(showAchievements = enabled)
        prefs.edit().putBoolean("carousel_show_achievements", enabled).apply()
    }

    fun setCarouselTitleReadabilityShadingEnabled(enabled: Boolean) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(titleReadabilityShadingEnabled = enabled)
        prefs.edit().putBoolean("carousel_title_readability_shading_enabled", enabled).apply()
    }

    fun setCarouselTitleReadabilityShadingStrength(strength: SlideScrimStrength) {
        val current = _carouselLayoutConfig.value
        _carouselLayoutConfig.value = current.copy(titleReadabilityShadingStrength = strength)
        prefs.edit().putString("carousel_title_readability_shading_strength", strength.name).apply()
    }

    /**
     * Size in dp, stored as given.
     */
    fun setGridCardSize(sizeDp: Float) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(cardSizeDp = sizeDp)
        prefs.edit().putFloat("grid_card_size", sizeDp).apply()
    }

    fun setGridAnimateActiveCard(animate: Boolean) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(animateActiveCard = animate)
        prefs.edit().putBoolean("grid_animate_active_card", animate).apply()
    }

    /**
     * The per-view outline is independent of the carousel and list keys once seeding is done.
     */
    fun setGridShowCardOutline(show: Boolean) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(showCardOutline = show)
        prefs.edit().putBoolean("grid_card_outline", show).apply()
    }

    /**
     * Stored by name. loadSettings reads it through readGridDetailPaneMode, so a name it cannot
     * resolve gives Off.
     */
    fun setGridDetailPaneMode(mode: GridDetailPaneMode) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(detailPaneMode = mode)
        prefs.edit().putString(KEY_GRID_DETAIL_PANE_MODE, mode.name).apply()
    }

    fun setGridPaneShowCover(show: Boolean) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(paneShowCover = show)
        prefs.edit().putBoolean(KEY_GRID_PANE_SHOW_COVER, show).apply()
    }

    fun setGridPaneShowScreenshotVideo(show: Boolean) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(paneShowScreenshotVideo = show)
        prefs.edit().putBoolean(KEY_GRID_PANE_SHOW_SCREENSHOT_VIDEO, show).apply()
    }

    fun setGridPaneShowLogo(show: Boolean) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(paneShowLogo = show)
        prefs.edit().putBoolean(KEY_GRID_PANE_SHOW_LOGO, show).apply()
    }

    /**
     * Same field-set storage as the carousel metadata, under the grid's key.
     */
    fun setGridMetadataFields(fields: Set<GameMetadataField>) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(metadataFields = fields)
        writeMetadataFields(KEY_GRID_METADATA_FIELDS, fields)
    }

    fun setGridTitleDisplay(mode: GridTitleDisplay) {
        val current = _gridLayoutConfig.value
        _gridLayoutConfig.value = current.copy(titleDisplay = mode)
        prefs.edit().putString(KEY_GRID_TITLE_DISPLAY, mode.name).apply()
    }

    fun setListAnimateActiveCard(animate: Boolean) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(animateActiveCard = animate)
        prefs.edit().putBoolean("list_animate_active_card", animate).apply()
    }

    fun setListShowCoverArt(show: Boolean) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(showCoverArt = show)
        prefs.edit().putBoolean("list_show_cover_art", show).apply()
    }

    fun setListShowScreenshotVideo(show: Boolean) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(showScreenshotVideo = show)
        prefs.edit().putBoolean(KEY_LIST_SHOW_SCREENSHOT_VIDEO, show).apply()
    }

    fun setListShowLogo(show: Boolean) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(showLogo = show)
        prefs.edit().putBoolean(KEY_LIST_SHOW_LOGO, show).apply()
    }

    fun setListPaneWidth(width: ListPaneWidth) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(paneWidth = width)
        prefs.edit().putString(KEY_LIST_PANE_WIDTH, width.name).apply()
    }

    fun setListMetadataFields(fields: Set<GameMetadataField>) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(metadataFields = fields)
        writeMetadataFields(KEY_LIST_METADATA_FIELDS, fields)
    }

    // Persists the full field set under the new key.
    private fun writeMetadataFields(key: String, fields: Set<GameMetadataField>) {
        // toStoredNames turns the set into strings. An empty selection is stored as an empty set,
        // which readMetadataFields later treats as a stored value instead of falling back to the
        // legacy key.
        prefs.edit().putStringSet(key, fields.toStoredNames()).apply()
    }

    // Reads the new field-set key when present; otherwise maps the legacy master-switch boolean
    // to [legacyFieldsWhenOn] and, if the legacy key exists, writes the new key and removes the legacy one.
    private fun readMetadataFields(
        key: String,
        legacyKey: String,
        legacyDefault: Boolean,
        legacyFieldsWhenOn: Set<GameMetadataField>,
    ): Set<GameMetadataField> {
        // The new key wins whenever it is present, even if a legacy key also exists; in that case
        // the legacy key is left in place.
        prefs.getStringSet(key, null)?.let { return decodeGameMetadataFieldNames(it) }
        // Recorded before reading, because getBoolean returns legacyDefault for a missing key, and
        // the result alone cannot show whether the legacy switch was ever stored.
        val hadLegacy = prefs.contains(legacyKey)
        val migrated = legacyShowMetadataAsFields(
            prefs.getBoolean(legacyKey, legacyDefault),
            legacyFieldsWhenOn,
        )
        if (hadLegacy) {
            // Writes the migrated set and removes the legacy key in one edit, so the next load
            // returns through the early exit.
            prefs.edit().putStringSet(key, migrated.toStoredNames()).remove(legacyKey).apply()
        }
        return migrated
    }

    fun setListShowCardOutline(show: Boolean) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(showCardOutline = show)
        prefs.edit().putBoolean("list_card_outline", show).apply()
    }

    fun setListTitleReadabilityShadingEnabled(enabled: Boolean) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(titleReadabilityShadingEnabled = enabled)
        prefs.edit().putBoolean(KEY_LIST_TITLE_READABILITY_SHADING_ENABLED, enabled).apply()
    }

    fun setListTitleReadabilityShadingStrength(strength: SlideScrimStrength) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(titleReadabilityShadingStrength = strength)
        prefs.edit().putString(KEY_LIST_TITLE_READABILITY_SHADING_STRENGTH, strength.name).apply()
    }

    fun setListCoverSide(side: ListCoverSide) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(coverSide = side)
        prefs.edit().putString(KEY_LIST_COVER_SIDE, side.name).apply()
    }

    fun setListNameDisplay(display: ListNameDisplay) {
        val current = _listLayoutConfig.value
        _listLayoutConfig.value = current.copy(nameDisplay = display)
        prefs.edit().putString(KEY_LIST_NAME_DISPLAY, display.name).apply()
    }

    fun setAdaptChromeToBackground(enabled: Boolean) {
        _adaptChromeToBackground.value = enabled
        prefs.edit().putBoolean("adapt_chrome_to_background", enabled).apply()
    }

    fun setAppTheme(theme: AppTheme) {
        _appTheme.value = theme
        prefs.edit().putString("app_theme", theme.name).apply()
    }

    fun setAppAccent(accent: AppAccent) {
        _appAccent.value = accent
        prefs.edit().putString("app_accent", accent.name).apply()
    }

    /**
     * The requested style passes through fromStorageValue with the API level, so the flow and
     * storage receive the resolved style, which may differ from the argument.
     */
    fun setAccentStyle(style: AccentStyle) {
        val resolved = AccentStyle.fromStorageValue(style.name, Build.VERSION.SDK_INT)
        _accentStyle.value = resolved
        prefs.edit().putString(KEY_ACCENT_STYLE, resolved.name).apply()
    }

    fun setTimeFormat(format: TimeFormat) {
        _timeFormat.value = format
        prefs.edit().putString(KEY_TIME_FORMAT, format.name).apply()
    }

    /**
     * Stored as given; the name resolution done in loadSettings applies only when reading.
     */
    fun setControllerPromptStyle(style: ControllerPromptStyle) {
        _controllerPromptStyle.value = style
        prefs.edit().putString(KEY_CONTROLLER_PROMPT_STYLE, style.name).apply()
    }

    fun setSwapFaceButtonPrompts(enabled: Boolean) {
        _swapFaceButtonPrompts.value = enabled
        prefs.edit().putBoolean(KEY_SWAP_FACE_BUTTON_PROMPTS, enabled).apply()
    }

    fun setSupportPopupFrequency(frequency: SupportPopupFrequency) {
        _supportPopupFrequency.value = frequency
        prefs.edit().putString(KEY_SUPPORT_POPUP_FREQUENCY, frequency.name).apply()
    }

    fun setSupportPopupLastShownAt(timestampMillis: Long) {
        _supportPopupLastShownAt.value = timestampMillis
        prefs.edit().putLong(KEY_SUPPORT_POPUP_LAST_SHOWN_AT, timestampMillis).apply()
    }

    fun setRetroCrtBarrel(intensity: Float) {
        // Example: 1.4 is stored as 1.0 and -0.2 as 0.
        val clamped = intensity.coerceIn(0f, 1f)
        _retroCrtBarrel.value = clamped
        prefs.edit().putFloat(KEY_RETRO_CRT_BARREL, clamped).apply()
    }

    fun setCustomAccentColor(color: Int) {
        _customAccentColor.value = color
        prefs.edit().putInt("custom_accent_color", color).apply()
    }

    fun setFontSizeScale(scale: Float) {
        _fontSizeScale.value = scale
        prefs.edit().putFloat("font_size_scale", scale).apply()
    }

    /**
     * The font's name is stored for every font, and a Custom font also stores and publishes its
     * URI and name in the same edit. Choosing a non-custom font leaves the custom URI and name
     * keys and flows as they were.
     */
    fun setAppFont(font: AppFont) {
        _appFont.value = font
        val editor = prefs.edit().putString("app_font", font.name)
        if (font is AppFont.Custom) {
            _customFontUri.value = font.uri
            _customFontName.value = font.fontName
            editor.putString("custom_font_uri", font.uri).putString("custom_font_name", font.fontName)
        }
        editor.apply()
    }

    /**
     * Reverts to the System font and removes both custom keys in one edit, so a later load cannot
     * rebuild the custom font.
     */
    fun clearCustomFont() {
        _customFontUri.value = null
        _customFontName.value = null
        _appFont.value = AppFont.System
        prefs.edit()
            .putString("app_font", AppFont.System.name)
            .remove("custom_font_uri")
            .remove("custom_font_name")
            .apply()
    }

    fun setEnablePlatformBrowser(enabled: Boolean) {
        _enablePlatformBrowser.value = enabled
        prefs.edit().putBoolean("enable_platform_browser", enabled).apply()
    }

    fun setEnableAllCollection(enabled: Boolean) {
        _enableAllCollection.value = enabled
        prefs.edit().putBoolean("enable_all_collection", enabled).apply()
    }

    fun setEnableFavoritesCollection(enabled: Boolean) {
        _enableFavoritesCollection.value = enabled
        prefs.edit().putBoolean("enable_favorites_collection", enabled).apply()
    }

    fun setEnableRecentlyPlayedCollection(enabled: Boolean) {
        _enableRecentlyPlayedCollection.value = enabled
        prefs.edit().putBoolean("enable_recently_played_collection", enabled).apply()
    }

    fun setEnableCollectionsPlatform(enabled: Boolean) {
        _enableCollectionsPlatform.value = enabled
        prefs.edit().putBoolean("enable_collections_platform", enabled).apply()
    }

    /**
     * Changes only the primary style; the secondary style and its initialized flag are left as
     * they are.
     */
    fun setBackgroundStyle(style: BackgroundStyle) {
        _backgroundStyle.value = style
        prefs.edit().putString("background_style", style.name).apply()
    }

    fun setSecondaryBackgroundUsesPrimary(enabled: Boolean) {
        _secondaryBackgroundUsesPrimary.value = enabled
        prefs.edit().putBoolean("secondary_background_uses_primary", enabled).apply()
    }

    /**
     * Marks the secondary background as initialized along with the style, so
     * initializeSecondaryBackgroundFromPrimaryIfNeeded will not overwrite this choice later.
     */
    fun setSecondaryBackgroundStyle(style: BackgroundStyle) {
        _secondaryBackgroundStyle.value = style
        secondaryBackgroundInitialized = true
        prefs.edit()
            .putString("secondary_background_style", style.name)
            .putBoolean("secondary_background_initialized", true)
            .apply()
    }

    fun markSecondaryBackgroundInitialized() {
        // Returns early when already set, which avoids a redundant write.
        if (secondaryBackgroundInitialized) return
        secondaryBackgroundInitialized = true
        prefs.edit().putBoolean("secondary_background_initialized", true).apply()
    }

    /**
     * Copies the primary style and wallpaper into the secondary once. After the flag has been set
     * by this or another method, calls return without changes. A null wallpaper removes the
     * secondary key instead of storing null, matching what loadSettings reads as no wallpaper.
     */
    fun initializeSecondaryBackgroundFromPrimaryIfNeeded(
        style: BackgroundStyle,
        customWallpaperUri: String?
    ) {
        if (secondaryBackgroundInitialized) return
        _secondaryBackgroundStyle.value = style
        _secondaryCustomWallpaperUri.value = customWallpaperUri
        secondaryBackgroundInitialized = true
        val edit = prefs.edit()
            .putString("secondary_background_style", style.name)
            .putBoolean("secondary_background_initialized", true)
        if (customWallpaperUri != null) edit.putString("secondary_custom_wallpaper_uri", customWallpaperUri)
        else edit.remove("secondary_custom_wallpaper_uri")
        edit.apply()
    }

    fun setBackgroundBlurEnabled(enabled: Boolean) {
        _backgroundBlurEnabled.value = enabled
        prefs.edit().putBoolean("background_blur_enabled", enabled).apply()
    }

    fun setBackgroundBlurRadiusDp(radiusDp: Float) {
        // Example: 10 is stored as 8 and -1 as 0.
        val clampedRadius = radiusDp.coerceIn(0f, 8f)
        _backgroundBlurRadiusDp.value = clampedRadius
        prefs.edit().putFloat("background_blur_radius_dp", clampedRadius).apply()
    }

    fun setBackgroundBlurTargets(targets: Set<String>) {
        // Unlike loadSettings, which falls back to the default targets, this setter passes an
        // empty set as the fallback. The sanitized set is both published and stored.
        val safeTargets = BackgroundImageEffectTarget.sanitizePreferenceKeys(targets, emptySet())
        _backgroundBlurTargets.value = safeTargets
        prefs.edit().putStringSet("background_blur_targets", safeTargets).apply()
    }

    fun setBackgroundDimmingEnabled(enabled: Boolean) {
        _backgroundDimmingEnabled.value = enabled
        prefs.edit().putBoolean("background_dimming_enabled", enabled).apply()
    }

    fun setBackgroundDimmingAmount(amount: Float) {
        val clampedAmount = amount.coerceIn(0f, 0.5f)
        _backgroundDimmingAmount.value = clampedAmount
        prefs.edit().putFloat("background_dimming_amount", clampedAmount).apply()
    }

    fun setBackgroundDimmingTargets(targets: Set<String>) {
        val safeTargets = BackgroundImageEffectTarget.sanitizePreferenceKeys(targets, emptySet())
        _backgroundDimmingTargets.value = safeTargets
        prefs.edit().putStringSet("background_dimming_targets", safeTargets).apply()
    }

    /**
     * Matches existing pins with matchesAppKey instead of exact equality, so every stored form
     * that AppDrawerPinKey relates to the package is found. If any matched, all of them are
     * removed and the package ends unpinned; otherwise the canonical app key is added.
     * toMutableSet copies the current set, so the previous flow value is not altered.
     */
    fun toggleAppPin(packageName: String) {
        val pinKey = AppDrawerPinKey.app(packageName)
        val currentPins = _pinnedApps.value.toMutableSet()
        val isPinned = currentPins.any { AppDrawerPinKey.matchesAppKey(it, packageName) }
        currentPins.removeAll { AppDrawerPinKey.matchesAppKey(it, packageName) }
        if (!isPinned) {
            currentPins.add(pinKey)
        }
        _pinnedApps.value = currentPins
        prefs.edit().putStringSet("pinned_apps", currentPins).apply()
    }

    /**
     * Normalizes like loadSettings, then toggles by exact membership. Unlike toggleAppPin, it does
     * not look for other forms of the same app.
     */
    fun togglePinKey(pinKey: String) {
        val normalizedKey = if (AppDrawerPinKey.isPrefixed(pinKey)) pinKey else AppDrawerPinKey.app(pinKey)
        val currentPins = _pinnedApps.value.toMutableSet()
        if (currentPins.contains(normalizedKey)) {
            currentPins.remove(normalizedKey)
        } else {
            currentPins.add(normalizedKey)
        }
        _pinnedApps.value = currentPins
        prefs.edit().putStringSet("pinned_apps", currentPins).apply()
    }

    /**
     * Removing an absent key leaves the set equal to the current one. The StateFlow then emits
     * nothing, since it skips equal values, though the set is still written.
     */
    fun unpinKey(pinKey: String) {
        val normalizedKey = if (AppDrawerPinKey.isPrefixed(pinKey)) pinKey else AppDrawerPinKey.app(pinKey)
        val currentPins = _pinnedApps.value.toMutableSet()
        currentPins.remove(normalizedKey)
        _pinnedApps.value = currentPins
        prefs.edit().putStringSet("pinned_apps", currentPins).apply()
    }

    /**
     * Reads storage rather than the flow. Because apply updates the in-memory preferences
     * immediately, it agrees with the flow after any setter call in this class.
     */
    fun isAppDrawerPinnedSectionExpanded(): Boolean =
        prefs.getBoolean(KEY_APP_DRAWER_PINNED_SECTION_EXPANDED, true)

    fun setAppDrawerPinnedSectionExpanded(expanded: Boolean) {
        _appDrawerPinnedSectionExpanded.value = expanded
        prefs.edit().putBoolean(KEY_APP_DRAWER_PINNED_SECTION_EXPANDED, expanded).apply()
    }

    fun isAppDrawerEmulatorsSectionExpanded(): Boolean =
        prefs.getBoolean(KEY_APP_DRAWER_EMULATORS_SECTION_EXPANDED, true)

    fun setAppDrawerEmulatorsSectionExpanded(expanded: Boolean) {
        _appDrawerEmulatorsSectionExpanded.value = expanded
        prefs.edit().putBoolean(KEY_APP_DRAWER_EMULATORS_SECTION_EXPANDED, expanded).apply()
    }

    fun isAppDrawerGamesSectionExpanded(): Boolean =
        prefs.getBoolean(KEY_APP_DRAWER_GAMES_SECTION_EXPANDED, true)

    fun setAppDrawerGamesSectionExpanded(expanded: Boolean) {
        _appDrawerGamesSectionExpanded.value = expanded
        prefs.edit().putBoolean(KEY_APP_DRAWER_GAMES_SECTION_EXPANDED, expanded).apply()
    }

    fun isAppDrawerShortcutsSectionExpanded(): Boolean =
        prefs.getBoolean(KEY_APP_DRAWER_SHORTCUTS_SECTION_EXPANDED, true)

    fun setAppDrawerShortcutsSectionExpanded(expanded: Boolean) {
        _appDrawerShortcutsSectionExpanded.value = expanded
        prefs.edit().putBoolean(KEY_APP_DRAWER_SHORTCUTS_SECTION_EXPANDED, expanded).apply()
    }

    fun isAppDrawerAllAppsSectionExpanded(): Boolean =
        prefs.getBoolean(KEY_APP_DRAWER_ALL_APPS_SECTION_EXPANDED, true)

    fun setAppDrawerAllAppsSectionExpanded(expanded: Boolean) {
        _appDrawerAllAppsSectionExpanded.value = expanded
        prefs.edit().putBoolean(KEY_APP_DRAWER_ALL_APPS_SECTION_EXPANDED, expanded).apply()
    }

    /**
     * Every hotkey setter goes through updateHotkeyConfig, so each change is normalized before it
     * is published or stored.
     */
    fun setHotkeyEnabled(enabled: Boolean) {
        updateHotkeyConfig { it.copy(enabled = enabled) }
    }

    fun setVolumeHotkeyModifier(modifier: ModifierKey) {
        updateHotkeyConfig { it.copy(volumeModifier = modifier) }
    }

    fun setVolumeHotkeyEnabled(enabled: Boolean) {
        updateHotkeyConfig { it.copy(volumeEnabled = enabled) }
    }

    fun setBrightnessHotkeyEnabled(enabled: Boolean) {
        updateHotkeyConfig { it.copy(brightnessEnabled = enabled) }
    }

    fun setBrightnessHotkeyModifier(modifier: ModifierKey) {
        updateHotkeyConfig { it.copy(brightnessModifier = modifier) }
    }

    fun setVolumePair(pair: HotkeyButtonPair) {
        updateHotkeyConfig { it.withVolumePair(pair) }
    }

    fun setBrightnessPair(pair: HotkeyButtonPair) {
        updateHotkeyConfig { it.withBrightnessPair(pair) }
    }

    fun setQuickMenuHotkeyEnabled(enabled: Boolean) {
        updateHotkeyConfig { it.copy(quickMenuEnabled = enabled) }
    }

    fun setQuickMenuHotkeyModifier(modifier: ModifierKey) {
        updateHotkeyConfig { it.copy(quickMenuModifier = modifier) }
    }

    fun setQuickMenuKey(key: ActionKey) {
        updateHotkeyConfig { it.copy(quickMenuKey = key) }
    }

    fun setBrightnessAffectsSecondaryDisplay(enabled: Boolean) {
        updateHotkeyConfig { it.copy(brightnessAffectsSecondaryDisplay = enabled) }
    }

    /**
     * The whole config is replaced but still normalized, so the published config can differ from
     * the argument.
     */
    fun setHotkeyConfig(config: HotkeyConfig) {
        updateHotkeyConfig { config }
    }

    private fun updateHotkeyConfig(transform: (HotkeyConfig) -> HotkeyConfig) {
        // transform receives the current published config, which is already in normalized form.
        val normalized = normalizeHotkeyConfig(transform(_hotkeyConfig.value))
        _hotkeyConfig.value = normalized.config
        hotkeySettingsStore.persistConfig(normalized.config)
        // Replaces earlier notices with this update's list, even when that list is empty.
        emitHotkeyNormalizationNotices(normalized.notices)
    }

    private fun emitHotkeyNormalizationNotices(notices: List<HotkeyNormalizationNotice>) {
        _hotkeyNormalizationNotices.value = notices
    }

    fun clearHotkeyNormalizationNotices() {
        _hotkeyNormalizationNotices.value = emptyList()
    }

    fun setSettingsTabNavigationButtons(buttons: SettingsTabNavigationButtons) {
        _settingsTabNavigationButtons.value = buttons
        prefs.edit().putString("settings_tab_navigation", buttons.name).apply()
    }

    /**
     * Settings always has a button, so a conflict is resolved by swapping: whichever action holds
     * the requested button receives Settings' current one. The when checks the drawer, then the
     * virtual screen, then search; with distinct bindings at most one can match. Example: Settings
     * Start and drawer Y; choosing Y gives drawer Start and Settings Y, with both keys written in
     * one edit.
     */
    fun setOpenSettingsBinding(binding: LauncherButtonBinding) {
        val currentSettings = _openSettingsBinding.value
        when (binding) {
            _openAppDrawerBinding.value -> {
                _openAppDrawerBinding.value = currentSettings
                _openSettingsBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_SETTINGS_BINDING, binding.name)
                    .putString(KEY_OPEN_APP_DRAWER_BINDING, currentSettings.name)
                    .apply()
            }
            _openVirtualScreenBinding.value -> {
                _openVirtualScreenBinding.value = currentSettings
                _openSettingsBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_SETTINGS_BINDING, binding.name)
                    .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, currentSettings.name)
                    .apply()
            }
            // Swap rather than leaving two actions on the same button.
            _openSearchBinding.value -> {
                _openSearchBinding.value = currentSettings
                _openSettingsBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_SETTINGS_BINDING, binding.name)
                    .putString(KEY_OPEN_SEARCH_BINDING, currentSettings.name)
                    .apply()
            }
            else -> {
                // No other action holds the button, so only Settings changes. Choosing its current
                // button rewrites the same name.
                _openSettingsBinding.value = binding
                prefs.edit().putString(KEY_OPEN_SETTINGS_BINDING, binding.name).apply()
            }
        }
    }

    fun setOpenAppDrawerBinding(binding: LauncherButtonBinding?) {
        // Null disables the drawer and stores the disabled marker.
        if (binding == null) {
            _openAppDrawerBinding.value = null
            prefs.edit().putString(KEY_OPEN_APP_DRAWER_BINDING, BINDING_DISABLED).apply()
            return
        }

        val currentDrawer = _openAppDrawerBinding.value
        // While the drawer is disabled it has no button to hand over, so an action already on the
        // requested button is disabled instead. Settings is the exception: requesting its button
        // returns without any change or write.
        if (currentDrawer == null) {
            when (binding) {
                _openVirtualScreenBinding.value -> {
                    _openVirtualScreenBinding.value = null
                    _openAppDrawerBinding.value = binding
                    prefs.edit()
                        .putString(KEY_OPEN_APP_DRAWER_BINDING, binding.name)
                        .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, BINDING_DISABLED)
                        .apply()
                }
                _openSearchBinding.value -> {
                    _openSearchBinding.value = null
                    _openAppDrawerBinding.value = binding
                    prefs.edit()
                        .putString(KEY_OPEN_APP_DRAWER_BINDING, binding.name)
                        .putString(KEY_OPEN_SEARCH_BINDING, BINDING_DISABLED)
                        .apply()
                }
                // Do not disable Settings implicitly.
                _openSettingsBinding.value -> return
                else -> {
                    _openAppDrawerBinding.value = binding
                    prefs.edit().putString(KEY_OPEN_APP_DRAWER_BINDING, binding.name).apply()
                }
            }
            return
        }

        // With a current button, the drawer swaps with whichever action holds the requested one,
        // Settings included. Example: drawer Y and Settings Start; choosing Start gives Settings Y
        // and drawer Start.
        when (binding) {
            _openSettingsBinding.value -> {
                _openSettingsBinding.value = currentDrawer
                _openAppDrawerBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_APP_DRAWER_BINDING, binding.name)
                    .putString(KEY_OPEN_SETTINGS_BINDING, currentDrawer.name)
                    .apply()
            }
            _openVirtualScreenBinding.value -> {
                _openVirtualScreenBinding.value = currentDrawer
                _openAppDrawerBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_APP_DRAWER_BINDING, binding.name)
                    .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, currentDrawer.name)
                    .apply()
            }
            _openSearchBinding.value -> {
                _openSearchBinding.value = currentDrawer
                _openAppDrawerBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_APP_DRAWER_BINDING, binding.name)
                    .putString(KEY_OPEN_SEARCH_BINDING, currentDrawer.name)
                    .apply()
            }
            else -> {
                _openAppDrawerBinding.value = binding
                prefs.edit().putString(KEY_OPEN_APP_DRAWER_BINDING, binding.name).apply()
            }
        }
    }

    /**
     * Same rules as the app drawer binding, applied to the virtual screen.
     */
    fun setOpenVirtualScreenBinding(binding: LauncherButtonBinding?) {
        if (binding == null) {
            _openVirtualScreenBinding.value = null
            prefs.edit().putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, BINDING_DISABLED).apply()
            return
        }

        val currentVirtualScreen = _openVirtualScreenBinding.value
        // Checks search, then the drawer, then Settings. The order differs from the drawer setter,
        // but with distinct bindings at most one branch matches.
        if (currentVirtualScreen == null) {
            when (binding) {
                _openSearchBinding.value -> {
                    _openSearchBinding.value = null
                    _openVirtualScreenBinding.value = binding
                    prefs.edit()
                        .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, binding.name)
                        .putString(KEY_OPEN_SEARCH_BINDING, BINDING_DISABLED)
                        .apply()
                }
                _openAppDrawerBinding.value -> {
                    _openAppDrawerBinding.value = null
                    _openVirtualScreenBinding.value = binding
                    prefs.edit()
                        .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, binding.name)
                        .putString(KEY_OPEN_APP_DRAWER_BINDING, BINDING_DISABLED)
                        .apply()
                }
                // Do not disable Settings implicitly.
                _openSettingsBinding.value -> return
                else -> {
                    _openVirtualScreenBinding.value = binding
                    prefs.edit().putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, binding.name).apply()
                }
            }
            return
        }

        // Example: virtual screen X and search Y; choosing Y moves search to X and the virtual
        // screen to Y.
        when (binding) {
            _openSettingsBinding.value -> {
                _openSettingsBinding.value = currentVirtualScreen
                _openVirtualScreenBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, binding.name)
                    .putString(KEY_OPEN_SETTINGS_BINDING, currentVirtualScreen.name)
                    .apply()
            }
            _openAppDrawerBinding.value -> {
                _openAppDrawerBinding.value = currentVirtualScreen
                _openVirtualScreenBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, binding.name)
                    .putString(KEY_OPEN_APP_DRAWER_BINDING, currentVirtualScreen.name)
                    .apply()
            }
            _openSearchBinding.value -> {
                _openSearchBinding.value = currentVirtualScreen
                _openVirtualScreenBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, binding.name)
                    .putString(KEY_OPEN_SEARCH_BINDING, currentVirtualScreen.name)
                    .apply()
            }
            else -> {
                _openVirtualScreenBinding.value = binding
                prefs.edit().putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, binding.name).apply()
            }
        }
    }

    /**
     * Same structure again, with search taking buttons from, or swapping them with, the other
     * three.
     */
    fun setOpenSearchBinding(binding: LauncherButtonBinding?) {
        if (binding == null) {
            _openSearchBinding.value = null
            prefs.edit().putString(KEY_OPEN_SEARCH_BINDING, BINDING_DISABLED).apply()
            return
        }

        val currentSearch = _openSearchBinding.value
        // Example: search disabled and virtual screen on X; choosing X disables the virtual screen
        // and stores its disabled marker in the same edit.
        if (currentSearch == null) {
            when (binding) {
                _openVirtualScreenBinding.value -> {
                    _openVirtualScreenBinding.value = null
                    _openSearchBinding.value = binding
                    prefs.edit()
                        .putString(KEY_OPEN_SEARCH_BINDING, binding.name)
                        .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, BINDING_DISABLED)
                        .apply()
                }
                _openAppDrawerBinding.value -> {
                    _openAppDrawerBinding.value = null
                    _openSearchBinding.value = binding
                    prefs.edit()
                        .putString(KEY_OPEN_SEARCH_BINDING, binding.name)
                        .putString(KEY_OPEN_APP_DRAWER_BINDING, BINDING_DISABLED)
                        .apply()
                }
                // Do not disable Settings implicitly.
                _openSettingsBinding.value -> return
                else -> {
                    _openSearchBinding.value = binding
                    prefs.edit().putString(KEY_OPEN_SEARCH_BINDING, binding.name).apply()
                }
            }
            return
        }

        when (binding) {
            _openSettingsBinding.value -> {
                _openSettingsBinding.value = currentSearch
                _openSearchBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_SEARCH_BINDING, binding.name)
                    .putString(KEY_OPEN_SETTINGS_BINDING, currentSearch.name)
                    .apply()
            }
            _openAppDrawerBinding.value -> {
                _openAppDrawerBinding.value = currentSearch
                _openSearchBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_SEARCH_BINDING, binding.name)
                    .putString(KEY_OPEN_APP_DRAWER_BINDING, currentSearch.name)
                    .apply()
            }
            _openVirtualScreenBinding.value -> {
                _openVirtualScreenBinding.value = currentSearch
                _openSearchBinding.value = binding
                prefs.edit()
                    .putString(KEY_OPEN_SEARCH_BINDING, binding.name)
                    .putString(KEY_OPEN_VIRTUAL_SCREEN_BINDING, currentSearch.name)
                    .apply()
            }
            else -> {
                _openSearchBinding.value = binding
                prefs.edit().putString(KEY_OPEN_SEARCH_BINDING, binding.name).apply()
            }
        }
    }

    fun setSearchShoulderChordEnabled(enabled: Boolean) {
        _searchShoulderChordEnabled.value = enabled
        prefs.edit().putBoolean(KEY_SEARCH_SHOULDER_CHORD, enabled).apply()
    }

    /**
     * Null removes the key, and loadSettings reads a missing key as null.
     */
    fun setGlobalPlatformBackgroundUri(uri: String?) {
        _globalPlatformBackgroundUri.value = uri
        if (uri != null) {
            prefs.edit().putString("global_platform_background_uri", uri).apply()
        } else {
            prefs.edit().remove("global_platform_background_uri").apply()
        }
    }

    fun setUseGlobalBackgroundForAll(enabled: Boolean) {
        _useGlobalBackgroundForAll.value = enabled
        prefs.edit().putBoolean("use_global_background_for_all", enabled).apply()
    }

    /**
     * Stored by preferenceName, which fromPreferenceName in loadSettings reads back.
     */
    fun setPlatformBackgroundFallback(fallback: PlatformBackgroundFallback) {
        _platformBackgroundFallback.value = fallback
        prefs.edit().putString("platform_background_fallback", fallback.preferenceName).apply()
    }

    fun setCustomWallpaperUri(uri: String?) {
        _customWallpaperUri.value = uri
        if (uri != null) {
            prefs.edit().putString("custom_wallpaper_uri", uri).apply()
        } else {
            prefs.edit().remove("custom_wallpaper_uri").apply()
        }
    }

    /**
     * Same null handling as setCustomWallpaperUri, built on one editor.
     */
    fun setSecondaryCustomWallpaperUri(uri: String?) {
        _secondaryCustomWallpaperUri.value = uri
        val edit = prefs.edit()
        if (uri != null) edit.putString("secondary_custom_wallpaper_uri", uri)
        else edit.remove("secondary_custom_wallpaper_uri")
        edit.apply()
    }

    /**
     * Once this key is stored, loadSettings stops deriving the slides foreground from the legacy
     * booleans.
     */
    fun setPlatformSlidesForeground(foreground: PlatformCardForeground) {
        _platformSlidesForeground.value = foreground
        prefs.edit().putString("platform_slides_foreground", foreground.name).apply()
    }

    fun setShowPlatformGameCount(show: Boolean) {
        _showPlatformGameCount.value = show
        prefs.edit().putBoolean("show_platform_game_count", show).apply()
    }

    fun setShowPlatformRandomButton(show: Boolean) {
        _showPlatformRandomButton.value = show
        prefs.edit().putBoolean("show_platform_random_button", show).apply()
    }

    fun setShowPlatformGamePreview(show: Boolean) {
        _showPlatformGamePreview.value = show
        prefs.edit().putBoolean("show_platform_game_preview", show).apply()
    }

    fun setShowPlatformLastPlayed(show: Boolean) {
        _showPlatformLastPlayed.value = show
        prefs.edit().putBoolean("show_platform_last_played", show).apply()
    }

    fun setShowPlatformBackground(show: Boolean) {
        _showPlatformBackground.value = show
        prefs.edit().putBoolean("show_platform_background", show).apply()
    }

    fun setPlatformCardShowBackground(show: Boolean) {
        _platformCardShowBackground.value = show
        prefs.edit().putBoolean("platform_card_show_background", show).apply()
    }

    /**
     * Writes only the new foreground key; loadSettings has already removed the legacy content mode
     * key during its migration.
     */
    fun setPlatformCardForeground(foreground: PlatformCardForeground) {
        _platformCardForeground.value = foreground
        prefs.edit().putString("platform_card_foreground", foreground.name).apply()
    }

    fun setPlatformBrowserViewMode(mode: PlatformBrowserViewMode) {
        _platformBrowserViewMode.value = mode
        prefs.edit().putString("platform_browser_view_mode", mode.name).apply()
    }

    fun setPlatformBrowserGridColumns(columns: Int) {
        // Example: 1 becomes 2 and 12 becomes 8. The clamped count is both published and stored.
        val clamped = columns.coerceIn(2, 8)
        _platformBrowserGridConfig.value = _platformBrowserGridConfig.value.copy(columnsPerRow = clamped)
        prefs.edit().putInt("platform_grid_columns", clamped).apply()
    }

    fun setPlatformBrowserGridCardShape(shape: PlatformGridCardShape) {
        _platformBrowserGridConfig.value = _platformBrowserGridConfig.value.copy(cardShape = shape)
        prefs.edit().putString("platform_grid_card_shape", shape.name).apply()
    }

    fun setPlatformBrowserGridOrientation(orientation: PlatformGridOrientation) {
        _platformBrowserGridConfig.value = _platformBrowserGridConfig.value.copy(gridOrientation = orientation)
        prefs.edit().putString("platform_grid_orientation", orientation.name).apply()
    }

    fun setPlatformBrowserGridAnimateActiveCard(animate: Boolean) {
        _platformBrowserGridConfig.value = _platformBrowserGridConfig.value.copy(animateActiveCard = animate)
        prefs.edit().putBoolean("platform_grid_animate_active_card", animate).apply()
    }

    fun setPlatformBrowserGridAnimateAllBackgrounds(animate: Boolean) {
        _platformBrowserGridConfig.value = _platformBrowserGridConfig.value.copy(animateAllBackgrounds = animate)
        prefs.edit().putBoolean("platform_grid_animate_all_backgrounds", animate).apply()
    }

    fun setPlatformBrowserGridShowCardOutline(show: Boolean) {
        _platformBrowserGridConfig.value = _platformBrowserGridConfig.value.copy(showCardOutline = show)
        prefs.edit().putBoolean("platform_grid_show_card_outline", show).apply()
    }

    fun setAutoHideActionBar(enabled: Boolean) {
        _autoHideActionBar.value = enabled
        prefs.edit().putBoolean("auto_hide_action_bar", enabled).apply()
    }

    fun setAutoHidePlatformsList(enabled: Boolean) {
        _autoHidePlatformsList.value = enabled
        prefs.edit().putBoolean("auto_hide_platforms_list", enabled).apply()
    }

    fun setAutoHidePlatformsListTargets(targets: Set<String>) {
        // Same sanitizing as the background effect target setters, with an empty fallback.
        val safeTargets = AutoHideTarget.sanitizePreferenceKeys(targets, emptySet())
        _autoHidePlatformsListTargets.value = safeTargets
        prefs.edit().putStringSet("auto_hide_platforms_list_targets", safeTargets).apply()
    }

    fun setAutoHideStatusBar(enabled: Boolean) {
        _autoHideStatusBar.value = enabled
        prefs.edit().putBoolean("auto_hide_status_bar", enabled).apply()
    }

    fun setFullscreenMode(enabled: Boolean) {
        _fullscreenMode.value = enabled
        prefs.edit().putBoolean("fullscreen_mode", enabled).apply()
    }

    fun setShowGameCounter(show: Boolean) {
        _showGameCounter.value = show
        prefs.edit().putBoolean("show_game_counter", show).apply()
    }

    fun setLaunchAnimationEnabled(enabled: Boolean) {
        _launchAnimationEnabled.value = enabled
        prefs.edit().putBoolean("launch_animation_enabled", enabled).apply()
    }

    fun setTitleOverflowMode(mode: TitleOverflowMode) {
        _titleOverflowMode.value = mode
        prefs.edit().putString(KEY_TITLE_OVERFLOW_MODE, mode.name).apply()
    }

    fun setReduceBlurEffects(enabled: Boolean) {
        _reduceBlurEffects.value = enabled
        prefs.edit().putBoolean("reduce_blur_effects", enabled).apply()
    }

    fun setAutoUpdateCheckEnabled(enabled: Boolean) {
        _autoUpdateCheckEnabled.value = enabled
        prefs.edit().putBoolean("auto_update_check_enabled", enabled).apply()
    }

    fun setLastAutoUpdateCheck(timestamp: Long) {
        _lastAutoUpdateCheck.value = timestamp
        prefs.edit().putLong("last_auto_update_check", timestamp).apply()
    }

    fun setUseScreenshotAsBackground(enabled: Boolean) {
        _useScreenshotAsBackground.value = enabled
        prefs.edit().putBoolean("use_screenshot_as_background", enabled).apply()
    }

    fun setUseFanartAsBackground(enabled: Boolean) {
        _useFanartAsBackground.value = enabled
        prefs.edit().putBoolean("use_fanart_as_background", enabled).apply()
    }

    fun setUseVideoAsBackground(enabled: Boolean) {
        _useVideoAsBackground.value = enabled
        prefs.edit().putBoolean("use_video_as_background", enabled).apply()
    }

    fun setBackgroundMediaPriority(priority: List<String>) {
        // The sanitized list is stored comma-joined, and loadSettings splits it back on commas, so
        // ids must not contain commas to round-trip.
        val ordered = BackgroundMediaPriorityIds.sanitize(priority)
        _backgroundMediaPriority.value = ordered
        prefs.edit().putString("background_media_priority", ordered.joinToString(",")).apply()
    }

    fun setSecondaryUseScreenshotAsBackground(enabled: Boolean) {
        _secondaryUseScreenshotAsBackground.value = enabled
        prefs.edit().putBoolean("secondary_use_screenshot_as_background", enabled).apply()
    }

    fun setSecondaryUseFanartAsBackground(enabled: Boolean) {
        _secondaryUseFanartAsBackground.value = enabled
        prefs.edit().putBoolean("secondary_use_fanart_as_background", enabled).apply()
    }

    fun setSecondaryUseVideoAsBackground(enabled: Boolean) {
        _secondaryUseVideoAsBackground.value = enabled
        prefs.edit().putBoolean("secondary_use_video_as_background", enabled).apply()
    }

    fun setSecondaryBackgroundMediaPriority(priority: List<String>) {
        val ordered = BackgroundMediaPriorityIds.sanitize(priority)
        _secondaryBackgroundMediaPriority.value = ordered
        prefs.edit().putString("secondary_background_media_priority", ordered.joinToString(",")).apply()
    }

    /** One-time split of the legacy shared background media keys into primary and secondary keys.
     *  Each side keeps the legacy values only if the legacy display target included it. */
    private fun migrateBackgroundMediaSplitIfNeeded() {
        // The flag makes this run once per install, whether or not legacy values exist. Without
        // any, it stores false for all six flags and the canonical order for the secondary
        // priority.
        if (prefs.getBoolean(KEY_BACKGROUND_MEDIA_SPLIT_MIGRATED, false)) return

        // A missing target counts as Both, and so does an unknown name, through the catch.
        val displayTarget = try {
            BackgroundMediaDisplayTarget.valueOf(
                prefs.getString("background_media_display_target", null)
                    ?: BackgroundMediaDisplayTarget.Both.name
            )
        } catch (e: IllegalArgumentException) {
            BackgroundMediaDisplayTarget.Both
        }
        // Read before the edit because the primary keys have the same names as the legacy ones and
        // are overwritten below.
        val legacyFanart = prefs.getBoolean("use_fanart_as_background", false)
        val legacyScreenshot = prefs.getBoolean("use_screenshot_as_background", false)
        val legacyVideo = prefs.getBoolean("use_video_as_background", false)
        val legacyOrder = prefs.getString("background_media_priority", null)
            ?: BackgroundMediaPriorityIds.CANONICAL.joinToString(",")
        // Both enables both sides, PrimaryOnly disables the secondary, and SecondaryOnly disables
        // the primary. Example: PrimaryOnly with legacy fanart true keeps primary fanart on and
        // stores secondary fanart off.
        val primaryEnabled = displayTarget != BackgroundMediaDisplayTarget.SecondaryOnly
        val secondaryEnabled = displayTarget != BackgroundMediaDisplayTarget.PrimaryOnly
        // The primary priority is not rewritten because it already lives under the legacy key. All
        // other values and the done flag go in one editor and commit together.
        prefs.edit()
            .putBoolean("secondary_use_fanart_as_background", secondaryEnabled && legacyFanart)
            .putBoolean("secondary_use_screenshot_as_background", secondaryEnabled && legacyScreenshot)
            .putBoolean("secondary_use_video_as_background", secondaryEnabled && legacyVideo)
            .putString("secondary_background_media_priority", legacyOrder)
            .putBoolean("use_fanart_as_background", primaryEnabled && legacyFanart)
            .putBoolean("use_screenshot_as_background", primaryEnabled && legacyScreenshot)
            .putBoolean("use_video_as_background", primaryEnabled && legacyVideo)
            .putBoolean(KEY_BACKGROUND_MEDIA_SPLIT_MIGRATED, true)
            .apply()
    }

    fun setHideMultiDiscParts(enabled: Boolean) {
        _hideMultiDiscParts.value = enabled
        prefs.edit().putBoolean("hide_multi_disc_parts", enabled).apply()
    }

    fun setScreenOrientation(orientation: ScreenOrientation) {
        _screenOrientation.value = orientation
        prefs.edit().putString("screen_orientation", orientation.name).apply()
    }

    fun setScreenOrientationLocked(locked: Boolean) {
        _screenOrientationLocked.value = locked
        prefs.edit().putBoolean("screen_orientation_locked", locked).apply()
    }


    fun setBackgroundMusicEnabled(enabled: Boolean) {
        _backgroundMusicEnabled.value = enabled
        prefs.edit().putBoolean("background_music_enabled", enabled).apply()
    }

    /**
     * Null removes the key, the same as the wallpaper setters.
     */
    fun setBackgroundMusicUri(uri: String?) {
        _backgroundMusicUri.value = uri
        if (uri != null) {
            prefs.edit().putString("background_music_uri", uri).apply()
        } else {
            prefs.edit().remove("background_music_uri").apply()
        }
    }

    fun setBackgroundMusicVolume(volume: Float) {
        val clamped = volume.coerceIn(0f, 1f)
        _backgroundMusicVolume.value = clamped
        prefs.edit().putFloat("background_music_volume", clamped).apply()
    }

    fun setBackgroundMusicLooping(looping: Boolean) {
        _backgroundMusicLooping.value = looping
        prefs.edit().putBoolean("background_music_looping", looping).apply()
    }

    fun setBackgroundMusicRestartPlatformOnFocus(enabled: Boolean) {
        _backgroundMusicRestartPlatformOnFocus.value = enabled
        prefs.edit().putBoolean("background_music_restart_platform_on_focus", enabled).apply()
    }

    fun setBackgroundMusicRestartGameOnFocus(enabled: Boolean) {
        _backgroundMusicRestartGameOnFocus.value = enabled
        prefs.edit().putBoolean("background_music_restart_game_on_focus", enabled).apply()
    }

    fun setBackgroundMusicOverrideDelaySeconds(delaySeconds: Float) {
        val clamped = delaySeconds.coerceIn(0.2f, 2.5f)
        _backgroundMusicOverrideDelaySeconds.value = clamped
        prefs.edit().putFloat("background_music_override_delay_seconds", clamped).apply()
    }

    fun setUiSoundVolume(volume: Float) {
        // Same 0..1 clamp as the music volume.
        val clamped = volume.coerceIn(0f, 1f)
        _uiSoundVolume.value = clamped
        prefs.edit().putFloat("ui_sound_volume", clamped).apply()
    }

    /**
     * Preference key names. Changing any string here stops existing installs from finding their
     * stored value under it.
     */
    companion object {
        private const val KEY_RETRO_CRT_BARREL = "retro_crt_barrel"
        private const val KEY_ACCENT_STYLE = "accent_style"
        private const val KEY_TIME_FORMAT = "time_format"
        private const val KEY_TITLE_OVERFLOW_MODE = "title_overflow_mode"
        private const val KEY_CONTROLLER_PROMPT_STYLE = "controller_prompt_style"
        private const val KEY_SWAP_FACE_BUTTON_PROMPTS = "swap_face_button_prompts"
        private const val KEY_SUPPORT_POPUP_FREQUENCY = "support_popup_frequency"
        private const val KEY_SUPPORT_POPUP_LAST_SHOWN_AT = "support_popup_last_shown_at"
        private const val KEY_OPEN_SETTINGS_BINDING = "open_settings_binding"
        private const val KEY_OPEN_APP_DRAWER_BINDING = "open_app_drawer_binding"
        private const val KEY_OPEN_VIRTUAL_SCREEN_BINDING = "open_virtual_screen_binding"
        private const val KEY_OPEN_SEARCH_BINDING = "open_search_binding"
        private const val KEY_SEARCH_SHOULDER_CHORD = "search_shoulder_chord_enabled"
        /**
         * Written in place of a binding name to mark a disabled action. It must not equal any
         * LauncherButtonBinding name, because search reads its binding by exact name and would
         * turn the marker into that button.
         */
        private const val BINDING_DISABLED = "DISABLED"
        /**
         * Set once by migrateBackgroundMediaSplitIfNeeded; while it is true the split never runs
         * again.
         */
        private const val KEY_BACKGROUND_MEDIA_SPLIT_MIGRATED =
            "background_media_split_migrated"
        private const val KEY_APP_DRAWER_PINNED_SECTION_EXPANDED = "app_drawer_pinned_section_expanded"
        private const val KEY_APP_DRAWER_EMULATORS_SECTION_EXPANDED = "app_drawer_emulators_section_expanded"
        private const val KEY_APP_DRAWER_GAMES_SECTION_EXPANDED = "app_drawer_games_section_expanded"
        private const val KEY_APP_DRAWER_SHORTCUTS_SECTION_EXPANDED = "app_drawer_shortcuts_section_expanded"
        private const val KEY_APP_DRAWER_ALL_APPS_SECTION_EXPANDED = "app_drawer_all_apps_section_expanded"
        private const val KEY_GRID_DETAIL_PANE_MODE = "grid_detail_pane_mode"
        private const val KEY_GRID_TITLE_DISPLAY = "grid_title_display"
        private const val KEY_LIST_COVER_SIDE = "list_cover_side"
        private const val KEY_LIST_NAME_DISPLAY = "list_name_display"
        private const val KEY_LIST_PANE_WIDTH = "list_pane_width"
        private const val KEY_LIST_SHOW_SCREENSHOT_VIDEO = "list_show_screenshot_video"
        private const val KEY_LIST_SHOW_LOGO = "list_show_logo"
        private const val KEY_GRID_PANE_SHOW_SCREENSHOT_VIDEO = "grid_pane_show_screenshot_video"
        private const val KEY_GRID_PANE_SHOW_COVER = "grid_pane_show_cover"
        private const val KEY_GRID_PANE_SHOW_LOGO = "grid_pane_show_logo"
        private const val KEY_CAROUSEL_FOCUS_SCALE = "carousel_focus_scale"
        private const val KEY_CAROUSEL_TITLE_STYLE = "carousel_title_style"
        private const val KEY_CAROUSEL_TITLE_READABILITY_SHADING_ENABLED = "carousel_title_readability_shading_enabled"
        private const val KEY_CAROUSEL_TITLE_READABILITY_SHADING_STRENGTH = "carousel_title_readability_shading_strength"
        private const val KEY_LIST_TITLE_READABILITY_SHADING_ENABLED = "list_title_readability_shading_enabled"
        private const val KEY_LIST_TITLE_READABILITY_SHADING_STRENGTH = "list_title_readability_shading_strength"
        // Metadata overlay field-set keys. Legacy boolean keys migrate into these on first read.
        private const val KEY_CAROUSEL_METADATA_FIELDS = "carousel_metadata_fields"
        private const val KEY_CAROUSEL_SHOW_METADATA = "carousel_show_metadata"
        private const val KEY_GRID_METADATA_FIELDS = "grid_metadata_fields"
        private const val KEY_GRID_SHOW_METADATA = "grid_show_metadata"
        private const val KEY_LIST_METADATA_FIELDS = "list_metadata_fields"
        private const val KEY_LIST_SHOW_METADATA = "list_show_metadata"
        // The legacy key is removed on load; see [loadSettings].
        private const val KEY_CAROUSEL_HEIGHT_BUDGET_RATIO = "carousel_height_budget_ratio"
        private const val LEGACY_KEY_CAROUSEL_HEIGHT_RATIO = "carousel_height_ratio"
        private const val KEY_CAROUSEL_TITLE_ANCHOR = "carousel_title_anchor"
        private const val DEFAULT_CUSTOM_ACCENT_COLOR = 0xFF00BCD4.toInt()
    }
}
