/*
 * Groups the platform grid's current option values with one change callback per option, passed
 * around as a single immutable snapshot.
 */
package com.obnelia.launcher.ui.home

/**
 * Columns, card shape, orientation, outline and animation have callbacks but no matching field
 * here; only config is carried alongside them.
 */
internal data class PlatformGridQuickOptions(
    val config: PlatformBrowserGridConfig,
    val showBackground: Boolean,
    val foreground: PlatformCardForeground,
    val showGameCount: Boolean,
    val showRandomButton: Boolean,
    val onShowGameCountChanged: (Boolean) -> Unit,
    val onShowRandomButtonChanged: (Boolean) -> Unit,
    val onColumnsChanged: (Int) -> Unit,
    val onCardShapeChanged: (PlatformGridCardShape) -> Unit,
    val onOrientationChanged: (PlatformGridOrientation) -> Unit,
    val onForegroundChanged: (PlatformCardForeground) -> Unit,
    val onShowBackgroundChanged: (Boolean) -> Unit,
    val onShowCardOutlineChanged: (Boolean) -> Unit,
    val onAnimateActiveCardChanged: (Boolean) -> Unit,
    val onAnimateAllBackgroundsChanged: (Boolean) -> Unit,
)
