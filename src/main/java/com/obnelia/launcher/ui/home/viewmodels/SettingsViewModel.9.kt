package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.domain.usecase.DisableSecondaryBackgroundMirroringUseCase
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.TitleOverflowMode
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.secondary.widgets.SecondaryScreenMode
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation
import com.obnelia.launcher.ui.theme.TimeFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Thin write-through layer over the settings stores. Only the collection toggles, the custom font
 * and turning mirroring off start coroutines; everything else writes on the caller's thread.
 */
class SettingsViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val platformRepository: PlatformRepository,
    private val dualScreenManager: DualScreenManager,
    private val secondaryScreenPreferences: SecondaryScreenPreferences,
    // use case called by setSecondaryBackgroundUsesPrimary(false)
    private val disableSecondaryBackgroundMirroringUseCase: DisableSecondaryBackgroundMirroringUseCase
) : ViewModel() {

    /**
     * The flag is persisted first. Enabling also makes sure the collection exists; disabling only
     * clears the flag and removes nothing here.
     */
    fun setEnableAllCollection(enabled: Boolean) {
        appSettingsRepository.setEnableAllCollection(enabled)
        // Runs in viewModelScope, so it is cancelled if the ViewModel is cleared first. Every
        // enable call triggers another getOrCreate call.
        if (enabled) viewModelScope.launch { platformRepository.getOrCreateAllCollection() }
    }
    fun setEnableFavoritesCollection(enabled: Boolean) {
        appSettingsRepository.setEnableFavoritesCollection(enabled)
        if (enabled) viewModelScope.launch { platformRepository.getOrCreateFavoritesCollection() }
    }
    fun setEnableRecentlyPlayedCollection(enabled: Boolean) {
        appSettingsRepository.setEnableRecentlyPlayedCollection(enabled)
        if (enabled) viewModelScope.launch { platformRepository.getOrCreateRecentlyPlayedCollection() }
    }
    /**
     * Same pattern as the collection toggles: save the flag, then create the platform only when
     * enabling.
     */
    fun setEnableCollectionsPlatform(enabled: Boolean) {
        appSettingsRepository.setEnableCollectionsPlatform(enabled)
        if (enabled) viewModelScope.launch { platformRepository.getOrCreateCollectionsPlatform() }
    }

    // Appearance write-backs; each forwards to AppSettingsRepository.set*.
    fun setAdaptChromeToBackground(enabled: Boolean) = appSettingsRepository.setAdaptChromeToBackground(enabled)
    fun setAppTheme(theme: AppTheme) = appSettingsRepository.setAppTheme(theme)
    fun setAppAccent(accent: AppAccent) = appSettingsRepository.setAppAccent(accent)
    fun setAccentStyle(style: AccentStyle) = appSettingsRepository.setAccentStyle(style)
    fun setRetroCrtBarrel(intensity: Float) = appSettingsRepository.setRetroCrtBarrel(intensity)
    fun setAppFont(font: AppFont) = appSettingsRepository.setAppFont(font)
    fun setFontSizeScale(scale: Float) = appSettingsRepository.setFontSizeScale(scale)
    // Custom UI font, handled off the main thread.
    fun setCustomFont(uri: Uri, fontName: String) {
        // Runs on Dispatchers.IO and returns at once, so callers get no completion or failure
        // signal. Work still pending is cancelled with viewModelScope.
        viewModelScope.launch(Dispatchers.IO) { appSettingsRepository.setCustomFont(uri, fontName) }
    }
    fun clearCustomFont() = appSettingsRepository.clearCustomFont()
    fun setScreenOrientation(orientation: ScreenOrientation) = appSettingsRepository.setScreenOrientation(orientation)
    fun setScreenOrientationLocked(locked: Boolean) = appSettingsRepository.setScreenOrientationLocked(locked)
    fun setTimeFormat(format: TimeFormat) = appSettingsRepository.setTimeFormat(format)
    // Persist the user-picked app accent colour (ARGB).
    fun setCustomAccentColor(color: Color) = appSettingsRepository.setCustomAccentColor(color.toArgb())

    fun setBackgroundStyle(style: BackgroundStyle) = appSettingsRepository.setBackgroundStyle(style)
    // Platform-hero fallback style (when a platform has no background art).
    fun setPlatformBackgroundFallback(fallback: PlatformBackgroundFallback) =
        appSettingsRepository.setPlatformBackgroundFallback(fallback)
    // When ON the dual-screen secondary follows the primary background.
    fun setSecondaryBackgroundUsesPrimary(enabled: Boolean) {
        // The two directions differ. Turning mirroring on only writes the flag. Turning it off
        // goes entirely through the use case in a coroutine, and this class never writes false
        // directly.
        if (enabled) appSettingsRepository.setSecondaryBackgroundUsesPrimary(true)
        else viewModelScope.launch { disableSecondaryBackgroundMirroringUseCase() }
    }
    // Secondary-screen background (independent of the primary).
    fun setSecondaryBackgroundStyle(style: BackgroundStyle) = appSettingsRepository.setSecondaryBackgroundStyle(style)
    fun setBackgroundBlurEnabled(enabled: Boolean) = appSettingsRepository.setBackgroundBlurEnabled(enabled)
    // Background blur radius in dp.
    fun setBackgroundBlurRadiusDp(radiusDp: Float) = appSettingsRepository.setBackgroundBlurRadiusDp(radiusDp)
    // Which screens the background blur applies to.
    fun setBackgroundBlurTargets(targets: Set<String>) = appSettingsRepository.setBackgroundBlurTargets(targets)
    // Background dimming: toggle, strength and the screens it applies to.
    fun setBackgroundDimmingEnabled(enabled: Boolean) = appSettingsRepository.setBackgroundDimmingEnabled(enabled)
    fun setBackgroundDimmingAmount(amount: Float) = appSettingsRepository.setBackgroundDimmingAmount(amount)
    fun setBackgroundDimmingTargets(targets: Set<String>) = appSettingsRepository.setBackgroundDimmingTargets(targets)
    fun setAutoHideActionBar(enabled: Boolean) = appSettingsRepository.setAutoHideActionBar(enabled)
    fun setShowGameCounter(show: Boolean) = appSettingsRepository.setShowGameCounter(show)
    // Launch animation on/off.
    fun setLaunchAnimationEnabled(enabled: Boolean) = appSettingsRepository.setLaunchAnimationEnabled(enabled)
    // Title overflow mode.
    fun setTitleOverflowMode(mode: TitleOverflowMode) = appSettingsRepository.setTitleOverflowMode(mode)
    // Reduce blur/glow effects.
    fun setReduceBlurEffects(enabled: Boolean) = appSettingsRepository.setReduceBlurEffects(enabled)
    // Auto-hide platform list and its target set.
    fun setAutoHidePlatformsList(enabled: Boolean) = appSettingsRepository.setAutoHidePlatformsList(enabled)
    fun setAutoHidePlatformsListTargets(targets: Set<String>) = appSettingsRepository.setAutoHidePlatformsListTargets(targets)
    // Auto-hide status bar.
    fun setAutoHideStatusBar(enabled: Boolean) = appSettingsRepository.setAutoHideStatusBar(enabled)
    fun setFullscreenMode(enabled: Boolean) = appSettingsRepository.setFullscreenMode(enabled)
    fun setUseScreenshotAsBackground(enabled: Boolean) = appSettingsRepository.setUseScreenshotAsBackground(enabled)
    // Background-media toggles and media priority order.
    fun setUseVideoAsBackground(enabled: Boolean) = appSettingsRepository.setUseVideoAsBackground(enabled)
    fun setUseFanartAsBackground(enabled: Boolean) = appSettingsRepository.setUseFanartAsBackground(enabled)
    fun setBackgroundMediaPriority(priority: List<String>) = appSettingsRepository.setBackgroundMediaPriority(priority)

    fun setSecondaryUseScreenshotAsBackground(enabled: Boolean) = appSettingsRepository.setSecondaryUseScreenshotAsBackground(enabled)
    fun setSecondaryUseFanartAsBackground(enabled: Boolean) = appSettingsRepository.setSecondaryUseFanartAsBackground(enabled)
    fun setSecondaryUseVideoAsBackground(enabled: Boolean) = appSettingsRepository.setSecondaryUseVideoAsBackground(enabled)
    fun setSecondaryBackgroundMediaPriority(priority: List<String>) = appSettingsRepository.setSecondaryBackgroundMediaPriority(priority)

    /** Master "hide multi-disc extras" preference (multi-disc grouping). */
    fun setHideMultiDiscParts(enabled: Boolean) = appSettingsRepository.setHideMultiDiscParts(enabled)

    /**
     * Reordering is left to the repository, including what happens at either end of the list.
     */
    fun moveProviderUp(providerId: String) { scrapingSettingsRepository.moveProviderUp(providerId) }
    fun moveProviderDown(providerId: String) { scrapingSettingsRepository.moveProviderDown(providerId) }
    /**
     * A provider id is passed to the repository's service-enabled setter, so provider and service
     * ids must match.
     */
    fun setProviderEnabled(providerId: String, enabled: Boolean) { scrapingSettingsRepository.setServiceEnabled(providerId, enabled) }
    fun setScrapeCoverEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeCoverEnabled(enabled) }
    fun setScrapeScreenshotsEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeScreenshotsEnabled(enabled) }
    fun setScrapeFanartEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeFanartEnabled(enabled) }
    fun setScrapeLogosEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeLogosEnabled(enabled) }
    fun setScrapeVideosEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeVideosEnabled(enabled) }
    fun setScrapeMetadataEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeMetadataEnabled(enabled) }
    fun setCoverFormatPreference(preference: CoverFormatPreference) { scrapingSettingsRepository.setCoverFormatPreference(preference) }
    // ScreenScraper region priority.
    fun setScreenScraperRegionPriority(regions: List<String>) { scrapingSettingsRepository.setScreenScraperRegionPriority(regions) }

    /**
     * Dual-screen state is owned by DualScreenManager; these calls only forward to it.
     */
    fun setSecondScreenConnected(connected: Boolean) { dualScreenManager.setSecondScreenConnected(connected) }
    fun setDualScreenEnabled(enabled: Boolean) { dualScreenManager.setDualScreenEnabled(enabled) }
    // Animation style used when swapping the two screens.
    fun setScreenSwapAnimationStyle(style: ScreenSwapStyle) { dualScreenManager.setScreenSwapAnimationStyle(style) }
    fun toggleSwapScreens() { dualScreenManager.toggleSwapScreens() }

    /**
     * Adds or removes one widget in the virtual secondary-screen config. It reads the current
     * value as a snapshot and writes a modified copy back.
     */
    fun toggleVirtualWidget(widget: SecondaryWidget, enabled: Boolean) {
        val currentConfig = secondaryScreenPreferences.virtualScreenConfig.value
        val newWidgets = if (enabled) {
            // Adding appends to the end and keeps the existing order. A widget that is already
            // present is not added twice.
            if (!currentConfig.widgets.contains(widget)) currentConfig.widgets + widget else currentConfig.widgets
        } else {
            // Removal drops every equal entry. If the widget is absent, the list is unchanged.
            currentConfig.widgets.filter { it != widget }
        }
        // Always saves under VIRTUAL mode, even when nothing changed. copy() keeps all other
        // fields of the config.
        secondaryScreenPreferences.saveConfig(SecondaryScreenMode.VIRTUAL, currentConfig.copy(widgets = newWidgets))
    }
}
