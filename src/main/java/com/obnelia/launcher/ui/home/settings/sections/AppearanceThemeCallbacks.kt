package com.obnelia.launcher.ui.home.settings.sections

import android.net.Uri
import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation
import com.obnelia.launcher.ui.theme.TimeFormat

/** Callbacks for the Appearance settings section. */
interface AppearanceThemeCallbacks {
    /**
     * Each member is a function-typed property, so implementers supply lambdas rather than
     * overriding methods. Every one returns Unit, so the section never learns whether a change was
     * applied.
     */
    val onAppThemeChanged: (AppTheme) -> Unit
    val onAppAccentChanged: (AppAccent) -> Unit
    val onGlobalBackgroundSelected: (Uri) -> Unit
    val onGlobalBackgroundCleared: () -> Unit
    val onCustomWallpaperSelected: (Uri) -> Unit
    val onCustomWallpaperCleared: () -> Unit
    val onUseFanartAsBackgroundChanged: (Boolean) -> Unit
    val onUseScreenshotAsBackgroundChanged: (Boolean) -> Unit
    val onUseVideoAsBackgroundChanged: (Boolean) -> Unit
    /**
     * The priority comes as a List rather than a Set, so element order is kept and the type does
     * not rule out duplicates.
     */
    val onBackgroundMediaPriorityChanged: (List<String>) -> Unit
    val onBackgroundStyleChanged: (BackgroundStyle) -> Unit
    val onCustomFontSelected: (Uri, String) -> Unit
    val onCustomFontCleared: () -> Unit
    val onTimeFormatChanged: (TimeFormat) -> Unit
    val onScreenOrientationChanged: (ScreenOrientation) -> Unit
    val onFontSizeScaleChanged: (Float) -> Unit
    /**
     * This is the only nullable parameter among the callbacks in this group, so implementers must
     * handle a null Color here.
     */
    val onCustomAccentColorChanged: (Color) -> Unit
    val onAccentStyleChanged: (AccentStyle) -> Unit
    val onFullscreenModeChanged: (Boolean) -> Unit
    val onAppFontChanged: (AppFont) -> Unit
    val onScreenOrientationLockedChanged: (Boolean) -> Unit

    // ── Background blur / dimming ─────────────────────────────────────────────

    /** Called when the user toggles the master blur switch. */
    val onBackgroundBlurEnabledChanged: (Boolean) -> Unit

    /** Called when the user toggles a specific blur target zone on/off. */
    val onBackgroundBlurTargetsChanged: (Set<String>) -> Unit

    /** Called when the user changes the blur radius. */
    val onBackgroundBlurRadiusChanged: (Float) -> Unit

    /** Called when the user toggles the master dimming switch. */
    val onBackgroundDimmingEnabledChanged: (Boolean) -> Unit

    /** Called when the user toggles a specific dimming target zone on/off. */
    val onBackgroundDimmingTargetsChanged: (Set<String>) -> Unit

    /** Called when the user changes the dimming amount. */
    val onBackgroundDimmingAmountChanged: (Float) -> Unit

    /** Called when the user picks a style for the secondary background. */
    val onSecondaryBackgroundStyleChanged: (BackgroundStyle) -> Unit

    /** Called when the user toggles whether the secondary background reuses the primary background. */
    val onSecondaryBackgroundUsesPrimaryChanged: (Boolean) -> Unit

    /** Called when the user toggles the Secondary's independent "Use Fanart" checkbox. */
    val onSecondaryUseFanartAsBackgroundChanged: (Boolean) -> Unit

    /** Called when the user toggles the Secondary's independent "Use Screenshot" checkbox. */
    val onSecondaryUseScreenshotAsBackgroundChanged: (Boolean) -> Unit

    /** Called when the user toggles the Secondary's independent "Use Video" checkbox. */
    val onSecondaryUseVideoAsBackgroundChanged: (Boolean) -> Unit

    /**
     * This has the same List<String> shape as onBackgroundMediaPriorityChanged, but it is a
     * separate callback, so the two priorities are reported independently.
     */
    val onSecondaryBackgroundMediaPriorityChanged: (List<String>) -> Unit

    // ── Platforms List Auto-Hide ────────────────────────────────────────────
    val onAutoHidePlatformsListChanged: (Boolean) -> Unit
    /**
     * Targets arrive as a Set, so a zone is either present or absent and is never listed twice.
     */
    val onAutoHidePlatformsListTargetsChanged: (Set<String>) -> Unit

    // ── Per-platform background fallback ────────────────────────────────────
    val onPlatformBackgroundFallbackChanged: (PlatformBackgroundFallback) -> Unit

    // ── CRT / Accessibility ────────────────────────────────────────────────
    val onReduceBlurEffectsChanged: (Boolean) -> Unit
    val onRetroCrtBarrelChanged: (Float) -> Unit

    // ── Global background ──────────────────────────────────────────────────
    /** Called whenever the "use same background for all" toggle changes. */
    val onUseGlobalBackgroundForAllChanged: (Boolean) -> Unit

    // ── Secondary custom wallpaper ─────────────────────────────────────────
    val onSecondaryCustomWallpaperSelected: (Uri) -> Unit
    val onSecondaryCustomWallpaperCleared: () -> Unit

    // ── Auto-hide status bar / action bar ──────────────────────────────────
    val onAutoHideStatusBarChanged: (Boolean) -> Unit
    val onAutoHideActionBarChanged: (Boolean) -> Unit

    // ── Adapt Chrome to Background ─────────────────────────────────────────
    val onAdaptChromeToBackgroundChanged: (Boolean) -> Unit
}
