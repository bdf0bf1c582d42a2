/*
 * Fixed numbers shared by the game options UI. Most are alpha factors between 0.15 and 0.85; the
 * others are a compact header aspect ratio of 1.5 and a joystick deadzone of 0.1.
 */
package com.obnelia.launcher.ui.home.gameoptions

object GameOptionsUiDefaults {
    const val ChipBackgroundAlpha = 0.85f
    const val SecondaryTextMutedAlpha = 0.6f
    const val MutedContentAlpha = 0.7f
    const val ExternalMediaAlpha = 0.7f
    const val SurfaceVariantAlpha = 0.5f
    const val OutlineUnfocusedAlpha = 0.5f
    const val BackgroundFanartAlpha = 0.15f
    const val OverlayBackgroundAlpha = 0.8f
    const val DisabledContentAlpha = 0.5f
    const val FavoriteBadgeAlpha = 0.85f
    const val FullscreenOverlayAlpha = 0.75f
    const val CompactHeaderAspectRatio = 1.5f
    const val JoystickDeadzone = 0.1f
    const val SelectionOverlayAlpha = 0.3f
}
