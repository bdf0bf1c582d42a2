/*
 * Bundles one platform's display data, its preview and last-played game tiles, and launch state
 * flags into an immutable value that slide widgets read.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.ui.home.GameTile

/**
 * Every callback defaults to a no-op, so a host built without handlers still renders but ignores
 * launches and card-position reports.
 */
data class SlideWidgetHost(
    val platformId: String,
    val platformDisplayName: String,
    val platformInternalName: String,
    val logoUri: String?,
    val iconUri: String?,
    val previewGames: List<GameTile>,
    val lastPlayedGame: GameTile?,
    val animatingGameId: String? = null,
    val playHintLabel: String? = null,
    val isPlayButtonGamepadPressed: Boolean = false,
    val spinsCover: Boolean = false,
    val style: SlideSurfaceStyle = SlideSurfaceStyle(),
    val onLaunchGame: (GameTile, Boolean) -> Unit = { _, _ -> Unit },
    val onStartLaunchAnimation: (GameTile, Rect) -> Unit = { _, _ -> Unit },
    val onLastPlayedCardPositioned: (Rect) -> Unit = {},
    val onLastPlayedSpinRotationChanged: (() -> Float) -> Unit = {},
)
