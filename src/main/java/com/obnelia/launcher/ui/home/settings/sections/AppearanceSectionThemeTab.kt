/*
 * Builds the Appearance settings tab's theme page by stacking setting sections in a fixed order.
 * Each section reads its values from one AppearanceThemeState and reports edits through the
 * matching AppearanceThemeCallbacks member, so the tab holds no settings state of its own. The
 * primary and secondary background cards draw style and wallpaper values from card UI states built
 * by buildBackgroundCardUiState. Each build is cached with remember on the five background fields.
 * The same SoundManager is handed to every section.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.background.BackgroundDisplayTarget
import com.obnelia.launcher.ui.home.background.BackgroundStyle

/**
 * requester is forwarded only to the hub row's first item, so focus can be placed there from
 * outside. action runs when the hub selection changes. Both default to doing nothing.
 */
@Composable
fun AppearanceThemeTab(
    state: AppearanceThemeState,
    callbacks: AppearanceThemeCallbacks,
    soundManager: SoundManager,
    requester: FocusRequester? = null,
    action: () -> Unit = {},
) {
    // Both card states take the same five background fields and differ only in display target, so
    // one display's card can reflect the other's settings, such as secondaryBackgroundUsesPrimary.
    // The remember keys match the builder's arguments exactly. A new argument passed without a
    // matching key would leave the cached card state stale.
    val primaryBackgroundCardUiState = remember(
        state.backgroundStyle,
        state.customWallpaperUri,
        state.secondaryBackgroundUsesPrimary,
        state.secondaryBackgroundStyle,
        state.secondaryCustomWallpaperUri,
    ) {
        buildBackgroundCardUiState(
            BackgroundDisplayTarget.PrimaryDisplay,
            state.backgroundStyle,
            state.customWallpaperUri,
            state.secondaryBackgroundUsesPrimary,
            state.secondaryBackgroundStyle,
            state.secondaryCustomWallpaperUri,
        )
    }
    // Same keys and inputs as the primary state, built for the physical secondary display. Both
    // states recompute together whenever any of the five fields changes.
    val secondaryBackgroundCardUiState = remember(
        state.backgroundStyle,
        state.customWallpaperUri,
        state.secondaryBackgroundUsesPrimary,
        state.secondaryBackgroundStyle,
        state.secondaryCustomWallpaperUri,
    ) {
        buildBackgroundCardUiState(
            BackgroundDisplayTarget.PhysicalSecondaryDisplay,
            state.backgroundStyle,
            state.customWallpaperUri,
            state.secondaryBackgroundUsesPrimary,
            state.secondaryBackgroundStyle,
            state.secondaryCustomWallpaperUri,
        )
    }
    // The hub row comes first and is the only section given the focus requester and the hub-change
    // action.
    ThemeHubSectionRow(
        soundManager = soundManager,
        firstItemFocusRequester = requester,
        onHubChanged = action,
    )
    // Theme, accent, CRT barrel and orientation settings pass straight through from state and
    // callbacks with no local transformation.
    AppearanceThemeBasicsSection(
        appTheme = state.appTheme,
        adaptChromeToBackground = state.adaptChromeToBackground,
        onAdaptChromeToBackgroundChanged = callbacks.onAdaptChromeToBackgroundChanged,
        onAppThemeChanged = callbacks.onAppThemeChanged,
        appAccent = state.appAccent,
        onAppAccentChanged = callbacks.onAppAccentChanged,
        accentStyle = state.accentStyle,
        onAccentStyleChanged = callbacks.onAccentStyleChanged,
        retroCrtBarrel = state.retroCrtBarrel,
        onRetroCrtBarrelChanged = callbacks.onRetroCrtBarrelChanged,
        screenOrientation = state.screenOrientation,
        onScreenOrientationChanged = callbacks.onScreenOrientationChanged,
        screenOrientationLocked = state.screenOrientationLocked,
        onScreenOrientationLockedChanged = callbacks.onScreenOrientationLockedChanged,
        customAccentColor = state.customAccentColor,
        onCustomAccentColorChanged = callbacks.onCustomAccentColorChanged,
        soundManager = soundManager,
    )
    // Font choice, size scale and custom font are shown from state; selecting or clearing a custom
    // font goes to separate callbacks.
    FontSelectorSection(
        appFont = state.appFont,
        onAppFontChanged = callbacks.onAppFontChanged,
        fontSizeScale = state.fontSizeScale,
        onFontSizeScaleChanged = callbacks.onFontSizeScaleChanged,
        customUri = state.customFontUri,
        customName = state.customFontName,
        onCustomFontSelected = callbacks.onCustomFontSelected,
        onCustomFontCleared = callbacks.onCustomFontCleared,
        soundManager = soundManager,
    )
    // Style and wallpaper shown here come from the cached card state, but edits go directly to the
    // callbacks. The platform background options, fallback and global background, appear only on
    // the primary card.
    BackgroundSettingsCard(
        title = stringResource(R.string.settings_primary_background_title),
        description = stringResource(R.string.settings_primary_background_description),
        backgroundStyle = primaryBackgroundCardUiState.backgroundStyle,
        onBackgroundStyleChanged = callbacks.onBackgroundStyleChanged,
        soundManager = soundManager,
        options = PlatformBackgroundOptions(
            fallback = state.platformBackgroundFallback,
            onFallbackChanged = callbacks.onPlatformBackgroundFallbackChanged,
            globalPlatformBackgroundUri = state.globalPlatformBackgroundUri,
            useGlobalBackgroundForAll = state.useGlobalBackgroundForAll,
            onGlobalBackgroundSelected = callbacks.onGlobalBackgroundSelected,
            onGlobalBackgroundCleared = callbacks.onGlobalBackgroundCleared,
            onUseGlobalBackgroundForAllChanged = callbacks.onUseGlobalBackgroundForAllChanged,
        ),
        customWallpaperUri = primaryBackgroundCardUiState.customWallpaperUri,
        onCustomWallpaperUriChanged = remember(callbacks) {
            { uriString: String? ->
                if (uriString != null) {
                    // The card reports wallpapers as strings; a non-null string is converted with
                    // Uri.parse before reaching the callback. remember(callbacks) keeps the same
                    // lambda across recompositions until callbacks changes.
                    callbacks.onCustomWallpaperSelected(
                        Uri.parse(uriString),
                    )
                } else {
                    // A null string from the card means the custom wallpaper was removed, so the
                    // clear callback runs instead.
                    callbacks.onCustomWallpaperCleared()
                }
            }
        },
    )
    // The secondary card is composed only when dual screen is enabled. Its remembered lambda is
    // discarded while the flag is off and rebuilt when it turns back on.
    if (state.isDualScreenEnabled) {
        // Unlike the primary card, this one takes controlsEnabled from its card state and exposes
        // the toggle for reusing the primary background.
        BackgroundSettingsCard(
            title = stringResource(R.string.settings_secondary_background_title),
            description = stringResource(R.string.settings_secondary_background_description),
            backgroundStyle = secondaryBackgroundCardUiState.backgroundStyle,
            onBackgroundStyleChanged = callbacks.onSecondaryBackgroundStyleChanged,
            soundManager = soundManager,
            customWallpaperUri = secondaryBackgroundCardUiState.customWallpaperUri,
            onCustomWallpaperUriChanged = remember(callbacks) {
                { uriString: String? ->
                    if (uriString != null) {
                        // Same string-to-Uri conversion as the primary card, routed to the
                        // secondary wallpaper callback.
                        callbacks.onSecondaryCustomWallpaperSelected(
                            Uri.parse(uriString),
                        )
                    } else {
                        // Null clears only the secondary wallpaper; the primary is untouched.
                        callbacks.onSecondaryCustomWallpaperCleared()
                    }
                }
            },
            controlsEnabled = secondaryBackgroundCardUiState.controlsEnabled,
            secondaryBackgroundUsesPrimary = state.secondaryBackgroundUsesPrimary,
            onSecondaryBackgroundUsesPrimaryChanged = callbacks.onSecondaryBackgroundUsesPrimaryChanged,
        )
    }
    // Blur and dimming each carry an enabled flag, an amount and a target set, all passed through
    // unchanged.
    BackgroundImageEffectsSection(
        blurEnabled = state.backgroundBlurEnabled,
        blurRadiusDp = state.backgroundBlurRadiusDp,
        blurTargets = state.backgroundBlurTargets,
        onBlurEnabledChanged = callbacks.onBackgroundBlurEnabledChanged,
        onBlurRadiusChanged = callbacks.onBackgroundBlurRadiusChanged,
        onBlurTargetsChanged = callbacks.onBackgroundBlurTargetsChanged,
        dimmingEnabled = state.backgroundDimmingEnabled,
        dimmingAmount = state.backgroundDimmingAmount,
        dimmingTargets = state.backgroundDimmingTargets,
        onDimmingEnabledChanged = callbacks.onBackgroundDimmingEnabledChanged,
        onDimmingAmountChanged = callbacks.onBackgroundDimmingAmountChanged,
        onDimmingTargetsChanged = callbacks.onBackgroundDimmingTargetsChanged,
        soundManager = soundManager,
    )
    // Both media configs are always built, even with dual screen off. isDualScreenEnabled is
    // passed along so the section itself decides whether the secondary settings appear.
    BackgroundMediaSection(
        primaryConfig = BackgroundMediaConfig(
            useScreenshot = state.useScreenshotAsBackground,
            useFanart = state.useFanartAsBackground,
            useVideo = state.useVideoAsBackground,
            priority = state.backgroundMediaPriority,
            onUseScreenshotChanged = callbacks.onUseScreenshotAsBackgroundChanged,
            onUseFanartChanged = callbacks.onUseFanartAsBackgroundChanged,
            onUseVideoChanged = callbacks.onUseVideoAsBackgroundChanged,
            onPriorityChanged = callbacks.onBackgroundMediaPriorityChanged,
        ),
        secondaryConfig = BackgroundMediaConfig(
            useScreenshot = state.secondaryUseScreenshotAsBackground,
            useFanart = state.secondaryUseFanartAsBackground,
            useVideo = state.secondaryUseVideoAsBackground,
            priority = state.secondaryBackgroundMediaPriority,
            onUseScreenshotChanged = callbacks.onSecondaryUseScreenshotAsBackgroundChanged,
            onUseFanartChanged = callbacks.onSecondaryUseFanartAsBackgroundChanged,
            onUseVideoChanged = callbacks.onSecondaryUseVideoAsBackgroundChanged,
            onPriorityChanged = callbacks.onSecondaryBackgroundMediaPriorityChanged,
        ),
        isDualScreenEnabled = state.isDualScreenEnabled,
        soundManager = soundManager,
    )
    // Fullscreen, auto-hide, time format and reduced blur settings close the tab, again passed
    // straight from state and callbacks.
    ThemeDisplayChromeSection(
        fullscreenMode = state.fullscreenMode,
        onFullscreenModeChanged = callbacks.onFullscreenModeChanged,
        autoHideActionBar = state.autoHideActionBar,
        onAutoHideActionBarChanged = callbacks.onAutoHideActionBarChanged,
        autoHidePlatformsList = state.autoHidePlatformsList,
        onAutoHidePlatformsListChanged = callbacks.onAutoHidePlatformsListChanged,
        autoHidePlatformsListTargets = state.autoHidePlatformsListTargets,
        onAutoHidePlatformsListTargetsChanged = callbacks.onAutoHidePlatformsListTargetsChanged,
        autoHideStatusBar = state.autoHideStatusBar,
        onAutoHideStatusBarChanged = callbacks.onAutoHideStatusBarChanged,
        timeFormat = state.timeFormat,
        onTimeFormatChanged = callbacks.onTimeFormatChanged,
        reduceBlurEffects = state.reduceBlurEffects,
        onReduceBlurEffectsChanged = callbacks.onReduceBlurEffectsChanged,
        soundManager = soundManager,
    )
}
