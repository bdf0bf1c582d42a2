/*
 * Small home-screen helpers: a deprecated collection id alias, settings-derived values for preview
 * mode and CRT barrel, and the choice of tile aspect ratio.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.slidelayout.SlidePreviewAreaMode

@Deprecated("Use SystemCollections.ALL_GAMES_ID instead", ReplaceWith("SystemCollections.ALL_GAMES_ID", "com.obnelia.launcher.ui.home.SystemCollections"))
const val ALL_COLLECTION_ID = "all_collection"

/**
 * The mode is derived only from the two platform preview flags in the settings.
 */
fun SettingsUiState.slidePreviewAreaMode(): SlidePreviewAreaMode =
    SlidePreviewAreaMode.of(showPlatformGamePreview, showPlatformLastPlayed)

/**
 * Currently returns retroCrtBarrel unchanged.
 */
val SettingsUiState.effectiveCrtBarrel: Float
    get() = retroCrtBarrel

/** Aspect ratio of the tile, preferring the overlay's when an overlay is enabled. */
fun GameTile.effectiveTileAspect(): Float =
    if (overlayEnabled && overlayAspectRatio != null) overlayAspectRatio else aspectRatio
