/*
 * Splits the one SettingsUiState into three narrower state objects, each feeding a different part
 * of the appearance tab. Each extension reads only the receiver and passes same-named properties
 * through without transforming them, so every slice reflects the same snapshot of settings. The
 * three functions are independent: they share no state, need no call order and can be invoked as
 * often as the UI state changes.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.SettingsUiState

/**
 * Gathers theme, accent, font, orientation, chrome auto-hide, blur and dimming settings, plus both
 * the primary and secondary background choices (style, wallpaper URI, screenshot/fanart/video
 * flags and media priority). A new SettingsUiState property isn't visible to the consumers of this
 * state until it is also passed here.
 */
internal fun SettingsUiState.toAppearanceThemeState(): AppearanceThemeState =
    AppearanceThemeState(
        appTheme = appTheme,
        adaptChromeToBackground = adaptChromeToBackground,
        appAccent = appAccent,
        accentStyle = accentStyle,
        retroCrtBarrel = retroCrtBarrel,
        screenOrientation = screenOrientation,
        screenOrientationLocked = screenOrientationLocked,
        customAccentColor = customAccentColor,
        appFont = appFont,
        fontSizeScale = fontSizeScale,
        customFontUri = customFontUri,
        customFontName = customFontName,
        isDualScreenEnabled = isDualScreenEnabled,
        backgroundStyle = backgroundStyle,
        platformBackgroundFallback = platformBackgroundFallback,
        globalPlatformBackgroundUri = globalPlatformBackgroundUri,
        useGlobalBackgroundForAll = useGlobalBackgroundForAll,
        secondaryBackgroundUsesPrimary = secondaryBackgroundUsesPrimary,
        secondaryBackgroundStyle = secondaryBackgroundStyle,
        backgroundBlurEnabled = backgroundBlurEnabled,
        backgroundBlurRadiusDp = backgroundBlurRadiusDp,
        backgroundBlurTargets = backgroundBlurTargets,
        backgroundDimmingEnabled = backgroundDimmingEnabled,
        backgroundDimmingAmount = backgroundDimmingAmount,
        backgroundDimmingTargets = backgroundDimmingTargets,
        customWallpaperUri = customWallpaperUri,
        secondaryCustomWallpaperUri = secondaryCustomWallpaperUri,
        fullscreenMode = fullscreenMode,
        autoHideActionBar = autoHideActionBar,
        autoHidePlatformsList = autoHidePlatformsList,
        autoHidePlatformsListTargets = autoHidePlatformsListTargets,
        autoHideStatusBar = autoHideStatusBar,
        timeFormat = timeFormat,
        reduceBlurEffects = reduceBlurEffects,
        useScreenshotAsBackground = useScreenshotAsBackground,
        useFanartAsBackground = useFanartAsBackground,
        useVideoAsBackground = useVideoAsBackground,
        backgroundMediaPriority = backgroundMediaPriority,
        secondaryUseScreenshotAsBackground = secondaryUseScreenshotAsBackground,
        secondaryUseFanartAsBackground = secondaryUseFanartAsBackground,
        secondaryUseVideoAsBackground = secondaryUseVideoAsBackground,
        secondaryBackgroundMediaPriority = secondaryBackgroundMediaPriority,
    )

/**
 * Carries only the platform browser settings: the enable switch, what each slide or card shows,
 * the view mode and the grid config.
 */
internal fun SettingsUiState.toAppearancePlatformBrowserState(): AppearancePlatformBrowserState =
    AppearancePlatformBrowserState(
        enablePlatformBrowser = enablePlatformBrowser,
        platformSlidesForeground = platformSlidesForeground,
        showPlatformGameCount = showPlatformGameCount,
        showPlatformRandomButton = showPlatformRandomButton,
        showPlatformGamePreview = showPlatformGamePreview,
        showPlatformLastPlayed = showPlatformLastPlayed,
        showPlatformBackground = showPlatformBackground,
        platformCardShowBackground = platformCardShowBackground,
        platformCardForeground = platformCardForeground,
        platformBrowserViewMode = platformBrowserViewMode,
        platformBrowserGridConfig = platformBrowserGridConfig,
    )

/**
 * Bundles the per-platform view overrides with the platform list from the same receiver, so
 * anything matching overrides to platforms reads both from one consistent snapshot.
 */
internal fun SettingsUiState.toAppearanceGamesViewState(): AppearanceGamesViewState =
    AppearanceGamesViewState(
        gameViewMode = gameViewMode,
        gameSortOrder = gameSortOrder,
        carouselLayoutConfig = carouselLayoutConfig,
        listLayoutConfig = listLayoutConfig,
        gridLayoutConfig = gridLayoutConfig,
        showGameCounter = showGameCounter,
        launchAnimationEnabled = launchAnimationEnabled,
        titleOverflowMode = titleOverflowMode,
        platformViewOverrides = platformViewOverrides,
        platforms = platforms,
    )
