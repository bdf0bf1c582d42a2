/*
 * Builds one callback object for each appearance and dual-screen settings section and keeps it
 * across recompositions with remember. Each member forwards a UI event straight to a view model
 * method. Most members are bound function references to SettingsViewModel setters. The theme
 * section also sends background and wallpaper picks to ScrapingViewModel, turning each picked Uri
 * into a string first. Each factory keys remember on the view models it captures, so the object
 * and every reference inside it are rebuilt only when one of those instances changes.
 */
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
 * Returns the theme section's callbacks, remembered against both view models. A bound reference
 * captures its receiver when the object is built, so both view models must be keys. If only
 * settingsViewModel were a key, a new scrapingViewModel instance would leave the wallpaper and
 * background callbacks calling the old one.
 */
@Composable
internal fun rememberAppearanceThemeCallbacks(
    settingsViewModel: SettingsViewModel,
    scrapingViewModel: ScrapingViewModel,
): AppearanceThemeCallbacks =
    remember(settingsViewModel, scrapingViewModel) {
        // Most members are references such as settingsViewModel::setAppTheme, so each member's
        // function type comes from the referenced setter. The object literal is built once per key
        // set, so the section receives the same callback instances on each recomposition rather
        // than fresh lambdas.
        object : AppearanceThemeCallbacks {
            override val onAdaptChromeToBackgroundChanged = settingsViewModel::setAdaptChromeToBackground
            override val onAppThemeChanged = settingsViewModel::setAppTheme
            override val onAppAccentChanged = settingsViewModel::setAppAccent
            override val onAccentStyleChanged = settingsViewModel::setAccentStyle
            override val onRetroCrtBarrelChanged = settingsViewModel::setRetroCrtBarrel
            override val onScreenOrientationChanged = settingsViewModel::setScreenOrientation
            override val onScreenOrientationLockedChanged = settingsViewModel::setScreenOrientationLocked
            override val onCustomAccentColorChanged = settingsViewModel::setCustomAccentColor
            override val onAppFontChanged = settingsViewModel::setAppFont
            override val onFontSizeScaleChanged = settingsViewModel::setFontSizeScale
            override val onCustomFontSelected = settingsViewModel::setCustomFont
            override val onCustomFontCleared = settingsViewModel::clearCustomFont
            override val onBackgroundStyleChanged = settingsViewModel::setBackgroundStyle
            override val onPlatformBackgroundFallbackChanged = settingsViewModel::setPlatformBackgroundFallback
            /**
             * The explicit (Uri) -> Unit type gives the lambda its parameter type, which an
             * untyped lambda initializer could not infer here. The picked Uri is passed on as its
             * string form, so the scraping view model receives text, not a Uri.
             */
            override val onGlobalBackgroundSelected: (Uri) -> Unit = { uri ->
                scrapingViewModel.updateGlobalBackground(uri.toString())
            }
            /**
             * Clearing takes no picked value, so unlike selection it can be a plain bound
             * reference.
             */
            override val onGlobalBackgroundCleared = scrapingViewModel::removeGlobalBackground
            override val onUseGlobalBackgroundForAllChanged = settingsViewModel::setUseGlobalBackgroundForAll
            override val onBackgroundBlurEnabledChanged = settingsViewModel::setBackgroundBlurEnabled
            override val onBackgroundBlurRadiusChanged = settingsViewModel::setBackgroundBlurRadiusDp
            override val onBackgroundBlurTargetsChanged = settingsViewModel::setBackgroundBlurTargets
            override val onBackgroundDimmingEnabledChanged = settingsViewModel::setBackgroundDimmingEnabled
            override val onBackgroundDimmingAmountChanged = settingsViewModel::setBackgroundDimmingAmount
            override val onBackgroundDimmingTargetsChanged = settingsViewModel::setBackgroundDimmingTargets
            /**
             * A primary wallpaper pick uses the same Uri-to-string conversion as the global
             * background. It passes no slot argument, so updateCustomWallpaper's default for that
             * parameter applies.
             */
            override val onCustomWallpaperSelected: (Uri) -> Unit = { uri ->
                scrapingViewModel.updateCustomWallpaper(uri.toString())
            }
            /**
             * This is written as a lambda that calls removeCustomWallpaper with no argument, so
             * the function's default slot applies. The secondary clear callback below passes
             * WallpaperSlot.Secondary explicitly instead.
             */
            override val onCustomWallpaperCleared = { scrapingViewModel.removeCustomWallpaper() }
            /**
             * Secondary-screen background options go to their own SettingsViewModel setters rather
             * than reusing the primary ones.
             */
            override val onSecondaryBackgroundUsesPrimaryChanged =
                settingsViewModel::setSecondaryBackgroundUsesPrimary
            override val onSecondaryBackgroundStyleChanged = settingsViewModel::setSecondaryBackgroundStyle
            /**
             * This uses the same conversion as the primary pick, but passes
             * WallpaperSlot.Secondary so the wallpaper goes to the secondary slot.
             */
            override val onSecondaryCustomWallpaperSelected: (Uri) -> Unit = { uri ->
                scrapingViewModel.updateCustomWallpaper(uri.toString(), WallpaperSlot.Secondary)
            }
            /**
             * This is the counterpart of the primary clear, with the slot given explicitly.
             */
            override val onSecondaryCustomWallpaperCleared = {
                scrapingViewModel.removeCustomWallpaper(WallpaperSlot.Secondary)
            }
            override val onAutoHideActionBarChanged = settingsViewModel::setAutoHideActionBar
            override val onAutoHidePlatformsListChanged = settingsViewModel::setAutoHidePlatformsList
            override val onAutoHidePlatformsListTargetsChanged = settingsViewModel::setAutoHidePlatformsListTargets
            override val onAutoHideStatusBarChanged = settingsViewModel::setAutoHideStatusBar
            override val onTimeFormatChanged = settingsViewModel::setTimeFormat
            override val onFullscreenModeChanged = settingsViewModel::setFullscreenMode
            override val onReduceBlurEffectsChanged = settingsViewModel::setReduceBlurEffects
            /**
             * Screenshot, fanart and video toggles plus a separate priority setter decide
             * background media for the primary screen. The secondary block further down repeats
             * the same set with its own setters.
             */
            override val onUseScreenshotAsBackgroundChanged = settingsViewModel::setUseScreenshotAsBackground
            override val onUseFanartAsBackgroundChanged = settingsViewModel::setUseFanartAsBackground
            override val onUseVideoAsBackgroundChanged = settingsViewModel::setUseVideoAsBackground
            override val onBackgroundMediaPriorityChanged = settingsViewModel::setBackgroundMediaPriority
            override val onSecondaryUseScreenshotAsBackgroundChanged =
                settingsViewModel::setSecondaryUseScreenshotAsBackground
            override val onSecondaryUseFanartAsBackgroundChanged =
                settingsViewModel::setSecondaryUseFanartAsBackground
            override val onSecondaryUseVideoAsBackgroundChanged =
                settingsViewModel::setSecondaryUseVideoAsBackground
            override val onSecondaryBackgroundMediaPriorityChanged =
                settingsViewModel::setSecondaryBackgroundMediaPriority
        }
    }

/**
 * Builds the games view callbacks as four groups: common, carousel, grid and list. All four are
 * created in one remember block with a single key, so they are always bound to the same
 * SettingsViewModel instance and are rebuilt together.
 */
@Composable
internal fun rememberAppearanceGamesViewCallbacks(
    settingsViewModel: SettingsViewModel,
): AppearanceGamesViewCallbacks =
    remember(settingsViewModel) {
        AppearanceGamesViewCallbacks(
            common =
                object : AppearanceGamesViewCommonCallbacks {
                    override val onGameViewModeChanged = settingsViewModel::setGameViewMode
                    override val onGameSortOrderChanged = settingsViewModel::setGameSortOrder
                    override val onShowGameCounterChanged = settingsViewModel::setShowGameCounter
                    override val onLaunchAnimationEnabledChanged = settingsViewModel::setLaunchAnimationEnabled
                    override val onTitleOverflowModeChanged = settingsViewModel::setTitleOverflowMode
                    // These two remove platform view overrides rather than set a value. Their
                    // parameter lists come from the referenced SettingsViewModel functions.
                    override val onRemovePlatformViewOverride = settingsViewModel::removePlatformViewOverride
                    override val onRemoveAllViewOverrides = settingsViewModel::removeAllViewOverrides
                },
            carousel =
                object : AppearanceCarouselViewCallbacks {
                    // Carousel options map one-to-one onto SettingsViewModel setters. The nested
                    // title callbacks are built inside the same remember block, so they are
                    // recreated along with the rest of the group.
                    override val onCarouselVerticalAlignmentChanged = settingsViewModel::setCarouselVerticalAlignment
                    override val onCarouselHorizontalAlignmentChanged = settingsViewModel::setCarouselHorizontalAlignment
                    override val onCarouselHeightRatioChanged = settingsViewModel::setCarouselHeightRatio
                    override val onCarouselFocusScaleChanged = settingsViewModel::setCarouselFocusScale
                    override val onCarouselAnimateActiveCardChanged = settingsViewModel::setCarouselAnimateActiveCard
                    override val onCarouselMetadataFieldsChanged = settingsViewModel::setCarouselMetadataFields
                    override val onCarouselShowCardOutlineChanged = settingsViewModel::setCarouselShowCardOutline
                    override val onReverseOrderWhenRightAlignedChanged = settingsViewModel::setReverseOrderWhenRightAligned
                    // The carousel title callbacks, bound to the same view model.
                    override val title = AppearanceCarouselTitleCallbacksImpl(settingsViewModel)
                },
            grid =
                object : AppearanceGridViewCallbacks {
                    override val onGridCardSizeChanged = settingsViewModel::setGridCardSize
                    override val onGridAnimateActiveCardChanged = settingsViewModel::setGridAnimateActiveCard
                    override val onGridShowCardOutlineChanged = settingsViewModel::setGridShowCardOutline
                    override val onGridTitleDisplayChanged = settingsViewModel::setGridTitleDisplay
                    override val onGridDetailPaneModeChanged = settingsViewModel::setGridDetailPaneMode
                    // Pane media toggles target settingsViewModel.paneMedia. The receiver
                    // expression is evaluated when the reference is created, so this callback
                    // keeps calling the paneMedia object that existed then, even if the property
                    // later returned a different one.
                    override val onGridPaneShowCoverChanged = settingsViewModel.paneMedia::setGridPaneShowCover
                    override val onGridPaneShowScreenshotVideoChanged =
                        settingsViewModel.paneMedia::setGridPaneShowScreenshotVideo
                    override val onGridPaneShowLogoChanged = settingsViewModel.paneMedia::setGridPaneShowLogo
                    // Metadata fields go back to SettingsViewModel directly, not through
                    // paneMedia.
                    override val onGridMetadataFieldsChanged = settingsViewModel::setGridMetadataFields
                },
            list =
                object : AppearanceListViewCallbacks {
                    override val onListAnimateActiveCardChanged = settingsViewModel::setListAnimateActiveCard
                    // List cover, screenshot/video, logo and pane width also target the paneMedia
                    // object captured at creation. The remaining list options call
                    // SettingsViewModel directly.
                    override val onListShowCoverArtChanged = settingsViewModel.paneMedia::setListShowCoverArt
                    override val onListShowScreenshotVideoChanged =
                        settingsViewModel.paneMedia::setListShowScreenshotVideo
                    override val onListShowLogoChanged = settingsViewModel.paneMedia::setListShowLogo
                    override val onListMetadataFieldsChanged = settingsViewModel::setListMetadataFields
                    override val onListShowCardOutlineChanged = settingsViewModel::setListShowCardOutline
                    override val onListTitleReadabilityShadingEnabledChanged =
                        settingsViewModel::setListTitleReadabilityShadingEnabled
                    // Shading has an enable flag and a separate strength setter. The value range
                    // for strength is whatever setListTitleReadabilityShadingStrength accepts.
                    override val onListTitleReadabilityShadingStrengthChanged =
                        settingsViewModel::setListTitleReadabilityShadingStrength
                    override val onListCoverSideChanged = settingsViewModel::setListCoverSide
                    override val onListPaneWidthChanged = settingsViewModel.paneMedia::setListPaneWidth
                    override val onListNameDisplayChanged = settingsViewModel::setListNameDisplay
                },
        )
    }

/**
 * Platform browser callbacks are remembered on the settings view model only, because it is the
 * only receiver these members capture.
 */
@Composable
internal fun rememberAppearancePlatformBrowserCallbacks(
    settingsViewModel: SettingsViewModel,
): AppearancePlatformBrowserCallbacks =
    remember(settingsViewModel) {
        object : AppearancePlatformBrowserCallbacks {
            override val onEnablePlatformBrowserChanged = settingsViewModel::setEnablePlatformBrowser
            override val onPlatformSlidesForegroundChanged = settingsViewModel::setPlatformSlidesForeground
            override val onShowPlatformGameCountChanged = settingsViewModel::setShowPlatformGameCount
            override val onShowPlatformRandomButtonChanged = settingsViewModel::setShowPlatformRandomButton
            override val onShowPlatformGamePreviewChanged = settingsViewModel::setShowPlatformGamePreview
            override val onShowPlatformLastPlayedChanged = settingsViewModel::setShowPlatformLastPlayed
            override val onShowPlatformBackgroundChanged = settingsViewModel::setShowPlatformBackground
            override val onPlatformCardShowBackgroundChanged = settingsViewModel::setPlatformCardShowBackground
            override val onPlatformCardForegroundChanged = settingsViewModel::setPlatformCardForeground
            /**
             * The view mode setter sits beside the grid-specific setters below it. Those grid
             * setters are always present in the object, whichever mode is chosen.
             */
            override val onPlatformBrowserViewModeChanged = settingsViewModel::setPlatformBrowserViewMode
            override val onPlatformBrowserGridColumnsChanged = settingsViewModel::setPlatformBrowserGridColumns
            override val onPlatformBrowserGridCardShapeChanged =
                settingsViewModel::setPlatformBrowserGridCardShape
            override val onPlatformBrowserGridOrientationChanged =
                settingsViewModel::setPlatformBrowserGridOrientation
            override val onPlatformBrowserGridAnimateActiveCardChanged =
                settingsViewModel::setPlatformBrowserGridAnimateActiveCard
            override val onPlatformBrowserGridAnimateAllBackgroundsChanged =
                settingsViewModel::setPlatformBrowserGridAnimateAllBackgrounds
            override val onPlatformBrowserGridShowCardOutlineChanged =
                settingsViewModel::setPlatformBrowserGridShowCardOutline
        }
    }

/**
 * Dual-screen callbacks are keyed on the settings view model. Besides plain setters, this group
 * includes toggles, order changes and actions, and each one is handled entirely inside
 * SettingsViewModel.
 */
@Composable
internal fun rememberDualScreenSettingsCallbacks(
    settingsViewModel: SettingsViewModel,
): DualScreenSettingsCallbacks =
    remember(settingsViewModel) {
        object : DualScreenSettingsCallbacks {
            override val onDualScreenEnabledChanged = settingsViewModel::setDualScreenEnabled
            override val onScreenSwapAnimationStyleChanged = settingsViewModel::setScreenSwapAnimationStyle
            /**
             * Widgets are switched with toggle functions and reordered with separate set
             * functions. The virtual and physical groups each have their own pair.
             */
            override val onVirtualWidgetToggled = settingsViewModel::toggleVirtualWidget
            override val onVirtualWidgetOrderChanged = settingsViewModel::setVirtualWidgetOrder
            override val onPhysicalWidgetToggled = settingsViewModel::togglePhysicalWidget
            override val onPhysicalWidgetOrderChanged = settingsViewModel::setPhysicalWidgetOrder
            /**
             * Mirror anchor, zoom and touch forwarding are stored through separate setters. The
             * reset callback further down goes through resetMainScreenMirrorConfig.
             */
            override val onMainScreenMirrorAnchorPresetChanged =
                settingsViewModel::setMainScreenMirrorAnchorPreset
            override val onMainScreenMirrorZoomLevelChanged = settingsViewModel::setMainScreenMirrorZoomLevel
            override val onMainScreenMirrorTouchForwardingChanged =
                settingsViewModel::setMainScreenMirrorTouchForwarding
            /**
             * The action callbacks start work instead of storing a value. Any permission request
             * or settings screen is launched from the view model, not from this code.
             */
            override val onRequestMainScreenMirrorProjectionPermission =
                settingsViewModel::requestMainScreenMirrorProjectionPermission
            override val onResetMainScreenMirrorConfig = settingsViewModel::resetMainScreenMirrorConfig
            override val onOpenAccessibilitySettings = settingsViewModel::openAccessibilitySettings
        }
    }
