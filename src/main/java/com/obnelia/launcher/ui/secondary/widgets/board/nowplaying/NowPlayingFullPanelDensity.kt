package com.obnelia.launcher.ui.secondary.widgets.board.nowplaying

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Size variants of the full "Now Playing" panel. [fixedChildCount] counts the column's children
 * (art, track info, progress, controls and, when [showsSourceLine], the source line), which sets
 * how many content gaps the fixed height includes.
 */
enum class NowPlayingFullPanelDensity(
    val paddingHorizontal: Dp,
    val paddingVertical: Dp,
    val albumArtSize: Dp,
    val placeholderIconSize: Dp,
    val playButtonSize: Dp,
    val playIconSize: Dp,
    val skipButtonSize: Dp,
    val skipIconSize: Dp,
    val contentSpacing: Dp,
    val fixedChildCount: Int,
    val showsSourceLine: Boolean,
) {
    Regular(
        paddingHorizontal = 24.dp,
        paddingVertical = 20.dp,
        albumArtSize = 160.dp,
        placeholderIconSize = 64.dp,
        playButtonSize = 56.dp,
        playIconSize = 32.dp,
        skipButtonSize = 44.dp,
        skipIconSize = 28.dp,
        contentSpacing = 12.dp,
        fixedChildCount = 5,
        showsSourceLine = true,
    ),
    Compact(
        paddingHorizontal = 16.dp,
        paddingVertical = 12.dp,
        albumArtSize = 96.dp,
        placeholderIconSize = 40.dp,
        playButtonSize = 44.dp,
        playIconSize = 26.dp,
        skipButtonSize = 36.dp,
        skipIconSize = 22.dp,
        contentSpacing = 8.dp,
        fixedChildCount = 4,
        showsSourceLine = false,
    ),
}
