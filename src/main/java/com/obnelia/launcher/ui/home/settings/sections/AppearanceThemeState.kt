package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation
import com.obnelia.launcher.ui.theme.TimeFormat

/**
 * The appearance + theme settings: app theme, accent, fonts, backgrounds, dimming/blur,
 * immersive mode, etc.
 */
data class AppearanceThemeState(
    val appTheme: AppTheme,
    val adaptChromeToBackground: Boolean = true,
    val appAccent: AppAccent,
    val accentStyle: AccentStyle,
    val retroCrtBarrel: Float,
    val screenOrientation: ScreenOrientation,
    val screenOrientationLocked: Boolean,
    val customAccentColor: Color,
    val appFont: AppFont,
    val fontSizeScale: Float,
    val customFontUri: String?,
    val customFontName: String?,
    val isDualScreenEnabled: Boolean,
    val backgroundStyle: BackgroundStyle,
    val platformBackgroundFallback: PlatformBackgroundFallback,
    val globalPlatformBackgroundUri: String?,
    val useGlobalBackgroundForAll: Boolean,
    val secondaryBackgroundUsesPrimary: Boolean,
    val secondaryBackgroundStyle: BackgroundStyle,
    val backgroundBlurEnabled: Boolean,
    val backgroundBlurRadiusDp: Float,
    val backgroundBlurTargets: Set<String>,
    val backgroundDimmingEnabled: Boolean,
    val backgroundDimmingAmount: Float,
    val backgroundDimmingTargets: Set<String>,
    val customWallpaperUri: String?,
    val secondaryCustomWallpaperUri: String?,
    val fullscreenMode: Boolean,
    val autoHideActionBar: Boolean,
    val autoHidePlatformsList: Boolean,
    val autoHidePlatformsListTargets: Set<String>,
    val autoHideStatusBar: Boolean,
    val timeFormat: TimeFormat,
    val reduceBlurEffects: Boolean,
    val useScreenshotAsBackground: Boolean,
    val useFanartAsBackground: Boolean,
    val useVideoAsBackground: Boolean,
    val backgroundMediaPriority: List<String>,
    val secondaryUseScreenshotAsBackground: Boolean,
    val secondaryUseFanartAsBackground: Boolean,
    val secondaryUseVideoAsBackground: Boolean,
    val secondaryBackgroundMediaPriority: List<String>,
)
