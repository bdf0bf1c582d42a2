package com.obnelia.launcher.ui.home.settings

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obnelia.launcher.managers.WallpaperSlot
import com.obnelia.launcher.ui.home.settings.sections.AppearanceCarouselViewCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearanceGamesViewCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearanceGamesViewCommonCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearanceGridViewCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearanceListViewCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearancePlatformBrowserCallbacks
import com.obnelia.launcher.ui.home.settings.sections.AppearanceThemeCallbacks
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsCallbacks
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Builds the theme section callbacks, keyed on both view models. remember hands back the same
 * object on every recomposition until either view model instance changes, so the section gets
 * stable lambdas rather than fresh ones each frame.
 */
@Composable
internal fun rememberAppearanceThemeCallbacks(
    settingsViewModel: SettingsViewModel,
    scrapingViewModel: ScrapingViewModel,
): AppearanceThemeCallbacks =
    remember(settingsViewModel, scrapingViewModel) {
        // Most entries are bound references to settingsViewModel. Entries that pick or clear image
        // files go to scrapingViewModel instead, which is why it is also a remember key.
        object : AppearanceThemeCallbacks {
            override val onAdaptChromeToBackgroundChanged = settingsViewModel::onAdaptChromeToBackgroundChanged
            override val onAppThemeChanged = settingsViewModel::onAppThemeChanged
            override val onAppAccentChanged = settingsViewModel::onAppAccentChanged
            override val onAccentStyleChanged = settingsViewModel::onAccentStyleChanged
            override val onRetroCrtBarrelChanged = settingsViewModel::onRetroCrtBarrelChanged
            override val onScreenOrientationChanged = settingsViewModel::onScreenOrientationChanged
            override val onScreenOrientationLockedChanged = settingsViewModel::onScreenOrientationLockedChanged
            override val onCustomAccentColorChanged = settingsViewModel::onCustomAccentColorChanged
            override val onAppFontChanged = settingsViewModel::onAppFontChanged
            override val onFontSizeScaleChanged = settingsViewModel::onFontSizeScaleChanged
            override val onCustomFontSelected = settingsViewModel::onCustomFontSelected
            override val onCustomFontCleared = settingsViewModel::onCustomFontCleared
            override val onBackgroundStyleChanged = settingsViewModel::onBackgroundStyleChanged
            override val onPlatformBackgroundFallbackChanged = settingsViewModel::onPlatformBackgroundFallbackChanged
            /**
             * The picked Uri is passed on as its string form, since updateGlobalBackground takes
             * the text, not the Uri.
             */
            override val onGlobalBackgroundSelected: (Uri) -> Unit = { uri ->
                scrapingViewModel.updateGlobalBackground(uri.toString())
            }
            /**
             * Clearing the global background goes through scrapingViewModel, but the "use for all"
             * flag on the next line belongs to settingsViewModel. Changing one does not change the
             * other here.
             */
            override val onGlobalBackgroundCleared = scrapingViewModel::onGlobalBackgroundCleared
            override val onUseGlobalBackgroundForAllChanged = settingsViewModel::onUseGlobalBackgroundForAllChanged
            override val onBackgroundBlurEnabledChanged = settingsViewModel::onBackgroundBlurEnabledChanged
            override val onBackgroundBlurRadiusChanged = settingsViewModel::onBackgroundBlurRadiusChanged
            override val onBackgroundBlurTargetsChanged = settingsViewModel::onBackgroundBlurTargetsChanged
            override val onBackgroundDimmingEnabledChanged = settingsViewModel::onBackgroundDimmingEnabledChanged
            override val onBackgroundDimmingAmountChanged = settingsViewModel::onBackgroundDimmingAmountChanged
            override val onBackgroundDimmingTargetsChanged = settingsViewModel::onBackgroundDimmingTargetsChanged
            /**
             * The primary wallpaper calls omit the slot argument. Only the secondary calls below
             * pass WallpaperSlot.Secondary, so both slots share the same scrapingViewModel
             * methods.
             */
            override val onCustomWallpaperSelected: (Uri) -> Unit = { uri ->
                scrapingViewModel.updateCustomWallpaper(uri.toString())
            }
            /**
             * This is a lambda rather than a reference, so removeCustomWallpaper is called with no
             * arguments, matching the primary-slot call style used for selection.
             */
            override val onCustomWallpaperCleared = { scrapingViewModel.removeCustomWallpaper() }
            override val onSecondaryBackgroundUsesPrimaryChanged =
                settingsViewModel::onSecondaryBackgroundUsesPrimaryChanged
            override val onSecondaryBackgroundStyleChanged = settingsViewModel::onSecondaryBackgroundStyleChanged
            /**
             * Same conversion as the primary wallpaper, but stored under WallpaperSlot.Secondary.
             */
            override val onSecondaryCustomWallpaperSelected: (Uri) -> Unit = { uri ->
                scrapingViewModel.updateCustomWallpaper(uri.toString(), WallpaperSlot.Secondary)
            }
            /**
             * Clears only the secondary slot. The primary custom wallpaper is left as it is.
             */
            override val onSecondaryCustomWallpaperCleared = {
                scrapingViewModel.removeCustomWallpaper(WallpaperSlot.Secondary)
            }
            override val onAutoHideActionBarChanged = settingsViewModel::onAutoHideActionBarChanged
            override val onAutoHidePlatformsListChanged = settingsViewModel::onAutoHidePlatformsListChanged
            override val onAutoHidePlatformsListTargetsChanged = settingsViewModel::onAutoHidePlatformsListTargetsChanged
            override val onAutoHideStatusBarChanged = settingsViewModel::onAutoHideStatusBarChanged
            override val onTimeFormatChanged = settingsViewModel::onTimeFormatChanged
            override val onFullscreenModeChanged = settingsViewModel::onFullscreenModeChanged
            override val onReduceBlurEffectsChanged = settingsViewModel::onReduceBlurEffectsChanged
            override val onUseScreenshotAsBackgroundChanged = settingsViewModel::onUseScreenshotAsBackgroundChanged
            override val onUseFanartAsBackgroundChanged = settingsViewModel::onUseFanartAsBackgroundChanged
            override val onUseVideoAsBackgroundChanged = settingsViewModel::onUseVideoAsBackgroundChanged
            override val onBackgroundMediaPriorityChanged = settingsViewModel::onBackgroundMediaPriorityChanged
            override val onSecondaryUseScreenshotAsBackgroundChanged =
                settingsViewModel::onSecondaryUseScreenshotAsBackgroundChanged
            override val onSecondaryUseFanartAsBackgroundChanged =
                settingsViewModel::onSecondaryUseFanartAsBackgroundChanged
            override val onSecondaryUseVideoAsBackgroundChanged =
                settingsViewModel::onSecondaryUseVideoAsBackgroundChanged
            override val onSecondaryBackgroundMediaPriorityChanged =
                settingsViewModel::onSecondaryBackgroundMediaPriorityChanged
        }
    }

/**
 * Groups the game list callbacks into common, carousel, grid and list sets. The key is only
 * settingsViewModel, because every entry routes to it or to its paneMedia.
 */
@Composable
internal fun rememberAppearanceGamesViewCallbacks(
    settingsViewModel: SettingsViewModel,
): AppearanceGamesViewCallbacks =
    remember(settingsViewModel) {
        AppearanceGamesViewCallbacks(
            common =
                object : AppearanceGamesViewCommonCallbacks {
                    override val onGameViewModeChanged = settingsViewModel::onGameViewModeChanged
                    override val onGameSortOrderChanged = settingsViewModel::onGameSortOrderChanged
                    override val onShowGameCounterChanged = settingsViewModel::onShowGameCounterChanged
                    override val onLaunchAnimationEnabledChanged = settingsViewModel::onLaunchAnimationEnabledChanged
                    override val onTitleOverflowModeChanged = settingsViewModel::onTitleOverflowModeChanged
                    // This removes one platform's view override, while the next entry removes all
                    // of them.
                    override val onRemovePlatformViewOverride = settingsViewModel::onRemovePlatformViewOverride
                    override val onRemoveAllViewOverrides = settingsViewModel::onRemoveAllViewOverrides
                },
            carousel =
                object : AppearanceCarouselViewCallbacks {
                    override val onCarouselVerticalAlignmentChanged = settingsViewModel::onCarouselVerticalAlignmentChanged
                    override val onCarouselHorizontalAlignmentChanged = settingsViewModel::onCarouselHorizontalAlignmentChanged
                    override val onCarouselHeightRatioChanged = settingsViewModel::onCarouselHeightRatioChanged
                    override val onCarouselFocusScaleChanged = settingsViewModel::onCarouselFocusScaleChanged
                    override val onCarouselAnimateActiveCardChanged = settingsViewModel::onCarouselAnimateActiveCardChanged
                    override val onCarouselMetadataFieldsChanged = settingsViewModel::onCarouselMetadataFieldsChanged
                    override val onCarouselShowCardOutlineChanged = settingsViewModel::onCarouselShowCardOutlineChanged
                    override val onReverseOrderWhenRightAlignedChanged = settingsViewModel::onReverseOrderWhenRightAlignedChanged
                    // The member is named title, but it forwards to onCarouselTitleDisplayChanged.
                    override val title = settingsViewModel::onCarouselTitleDisplayChanged
                },
            grid =
                object : AppearanceGridViewCallbacks {
                    override val onGridCardSizeChanged = settingsViewModel::onGridCardSizeChanged
                    override val onGridAnimateActiveCardChanged = settingsViewModel::onGridAnimateActiveCardChanged
                    override val onGridShowCardOutlineChanged = settingsViewModel::onGridShowCardOutlineChanged
                    override val onGridTitleDisplayChanged = settingsViewModel::onGridTitleDisplayChanged
                    override val onGridDetailPaneModeChanged = settingsViewModel::onGridDetailPaneModeChanged
                    // Pane media entries are bound to settingsViewModel.paneMedia. A bound
                    // reference reads paneMedia once, when this remember block runs, and keeps
                    // that receiver afterwards. Because the key is settingsViewModel alone, a
                    // different paneMedia on the same view model is not picked up.
                    override val onGridPaneShowCoverChanged = settingsViewModel.paneMedia::onGridPaneShowCoverChanged
                    override val onGridPaneShowScreenshotVideoChanged =
                        settingsViewModel.paneMedia::onGridPaneShowScreenshotVideoChanged
                    override val onGridPaneShowLogoChanged = settingsViewModel.paneMedia::onGridPaneShowLogoChanged
                    override val onGridMetadataFieldsChanged = settingsViewModel::onGridMetadataFieldsChanged
                },
            list =
                object : AppearanceListViewCallbacks {
                    override val onListAnimateActiveCardChanged = settingsViewModel::onListAnimateActiveCardChanged
                    // List cover, screenshot/video, logo and pane width go to paneMedia, as in the
                    // grid group. The other list settings go to settingsViewModel.
                    override val onListShowCoverArtChanged = settingsViewModel.paneMedia::onListShowCoverArtChanged
                    override val onListShowScreenshotVideoChanged =
                        settingsViewModel.paneMedia::onListShowScreenshotVideoChanged
                    override val onListShowLogoChanged = settingsViewModel.paneMedia::onListShowLogoChanged
                    override val onListMetadataFieldsChanged = settingsViewModel::onListMetadataFieldsChanged
                    override val onListShowCardOutlineChanged = settingsViewModel::onListShowCardOutlineChanged
                    override val onListTitleReadabilityShadingEnabledChanged =
                        settingsViewModel::onListTitleReadabilityShadingEnabledChanged
                    override val onListTitleReadabilityShadingStrengthChanged =
                        settingsViewModel::onListTitleReadabilityShadingStrengthChanged
                    override val onListCoverSideChanged = settingsViewModel::onListCoverSideChanged
                    override val onListPaneWidthChanged = settingsViewModel.paneMedia::onListPaneWidthChanged
                    override val onListNameDisplayChanged = settingsViewModel::onListNameDisplayChanged
                },
        )
    }

/**
 * Platform browser callbacks are rebuilt only when settingsViewModel changes. Each entry forwards
 * straight to the view model, with no conversion in between.
 */
@Composable
internal fun rememberAppearancePlatformBrowserCallbacks(
    settingsViewModel: SettingsViewModel,
): AppearancePlatformBrowserCallbacks =
    remember(settingsViewModel) {
        object : AppearancePlatformBrowserCallbacks {
            override val onEnablePlatformBrowserChanged = settingsViewModel::onEnablePlatformBrowserChanged
            override val onPlatformSlidesForegroundChanged = settingsViewModel::onPlatformSlidesForegroundChanged
            override val onShowPlatformGameCountChanged = settingsViewModel::onShowPlatformGameCountChanged
            override val onShowPlatformRandomButtonChanged = settingsViewModel::onShowPlatformRandomButtonChanged
            override val onShowPlatformGamePreviewChanged = settingsViewModel::onShowPlatformGamePreviewChanged
            override val onShowPlatformLastPlayedChanged = settingsViewModel::onShowPlatformLastPlayedChanged
            override val onShowPlatformBackgroundChanged = settingsViewModel::onShowPlatformBackgroundChanged
            override val onPlatformCardShowBackgroundChanged = settingsViewModel::onPlatformCardShowBackgroundChanged
            override val onPlatformCardForegroundChanged = settingsViewModel::onPlatformCardForegroundChanged
            override val onPlatformBrowserViewModeChanged = settingsViewModel::onPlatformBrowserViewModeChanged
            override val onPlatformBrowserGridColumnsChanged = settingsViewModel::onPlatformBrowserGridColumnsChanged
            override val onPlatformBrowserGridCardShapeChanged =
                settingsViewModel::onPlatformBrowserGridCardShapeChanged
            override val onPlatformBrowserGridOrientationChanged =
                settingsViewModel::onPlatformBrowserGridOrientationChanged
            override val onPlatformBrowserGridAnimateActiveCardChanged =
                settingsViewModel::onPlatformBrowserGridAnimateActiveCardChanged
            override val onPlatformBrowserGridAnimateAllBackgroundsChanged =
                settingsViewModel::onPlatformBrowserGridAnimateAllBackgroundsChanged
            override val onPlatformBrowserGridShowCardOutlineChanged =
                settingsViewModel::onPlatformBrowserGridShowCardOutlineChanged
        }
    }

/**
 * Dual screen callbacks are rebuilt only when settingsViewModel changes. Permission requests and
 * opening accessibility settings are also routed through the view model, so this factory never
 * touches an Android context.
 */
@Composable
internal fun rememberDualScreenSettingsCallbacks(
    settingsViewModel: SettingsViewModel,
): DualScreenSettingsCallbacks =
    remember(settingsViewModel) {
        object : DualScreenSettingsCallbacks {
            override val onDualScreenEnabledChanged = settingsViewModel::onDualScreenEnabledChanged
            override val onScreenSwapAnimationStyleChanged = settingsViewModel::onScreenSwapAnimationStyleChanged
            override val onVirtualWidgetToggled = settingsViewModel::onVirtualWidgetToggled
            override val onVirtualWidgetOrderChanged = settingsViewModel::onVirtualWidgetOrderChanged
            override val onPhysicalWidgetToggled = settingsViewModel::onPhysicalWidgetToggled
            override val onPhysicalWidgetOrderChanged = settingsViewModel::onPhysicalWidgetOrderChanged
            override val onMainScreenMirrorAnchorPresetChanged =
                settingsViewModel::onMainScreenMirrorAnchorPresetChanged
            override val onMainScreenMirrorZoomLevelChanged = settingsViewModel::onMainScreenMirrorZoomLevelChanged
            override val onMainScreenMirrorTouchForwardingChanged =
                settingsViewModel::onMainScreenMirrorTouchForwardingChanged
            override val onRequestMainScreenMirrorProjectionPermission =
                settingsViewModel::onRequestMainScreenMirrorProjectionPermission
            override val onResetMainScreenMirrorConfig = settingsViewModel::onResetMainScreenMirrorConfig
            override val onOpenAccessibilitySettings = settingsViewModel::onOpenAccessibilitySettings
        }
    }
