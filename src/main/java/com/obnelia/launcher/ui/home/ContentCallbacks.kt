/*
 * Declares the callbacks that home content calls to report selection, focus, card bounds, launches
 * and animation progress. Members with a getter default return a no-op lambda, so an implementer
 * needs to override only those it handles. The members without defaults must always be supplied:
 * entering a platform, launching a game, loading more games, the platform display index, game
 * focus, platform selection, browser animation completion and the launch animation.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Rect

import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.managers.PlatformNavigationDirection
import com.obnelia.launcher.ui.home.reorder.PlatformGridReorderHandle

interface ContentCallbacks {
    val onCollectionSelected: (UserCollection, Rect?) -> Unit get() = { _, _ -> }
    val platformReorderHandle: PlatformGridReorderHandle
        get() = PlatformGridReorderHandle.Disabled
    val onEnterPlatform: (Int) -> Unit
    val onLaunchGame: (GameTile, Boolean) -> Unit
    val onLoadMoreGames: () -> Unit
    val onLaunchRandomGame: (GameTile, Boolean) -> Unit get() = { _, _ -> }
    val onCreateCollection: () -> Unit get() = {}
    val onCollectionOptions: (UserCollection) -> Unit get() = {}
    val onPlatformDisplayIndexChanged: (Int) -> Unit
    val onGameFocused: (Int) -> Unit
    val onOpenPlatformOptions: (Int, Rect?) -> Unit get() = { _, _ -> }
    val onExitCollection: () -> Unit get() = {}
    val onActiveCollectionBoundsChanged: (Rect?) -> Unit get() = { _ -> }
    val onActiveCollectionIndexChanged: (Int) -> Unit get() = { _ -> }

    /**
     * Required: gets the chosen platform index and the direction of the move, with no default.
     */
    val onPlatformSelected: (Int, PlatformNavigationDirection) -> Unit

    val onCollectionGameIndexChanged: (Int) -> Unit get() = { _ -> }
    val onActivePlatformCardBoundsChanged: (Rect?) -> Unit get() = { _ -> }
    val onLastPlayedCardPositioned: (Rect) -> Unit get() = {}
    /**
     * Accepts null as well as a snapshot; the default does nothing with either.
     */
    val onActivePlatformCardFrameSnapshotChanged:
        (PlatformCardFrameSnapshot?) -> Unit get() = { _ -> }

    /** Supplies the live LAST_PLAYED spin rotation. Null clears the provider. */
    val onLastPlayedSpinRotationChanged:
        (((() -> Float?)?) -> Unit) get() = { _ -> }
    val onActiveSlideShowsLastPlayed: (Boolean) -> Unit get() = { _ -> }

    /** Called when the platform browser animation completes. */
    val onPlatformBrowserAnimationComplete: () -> Unit

    /** Starts the launch animation for a game from the given bounds. */
    val onStartLaunchAnimation: (GameTile, Rect) -> Unit

    /** Moves to the previous or next platform from the game grid. */
    val onGamePlatformSwipePrevious: () -> Unit get() = {}
    /**
     * Paired with onGamePlatformSwipePrevious; both default to no-ops, so the grid's swipes do
     * nothing unless overridden.
     */
    val onGamePlatformSwipeNext: () -> Unit get() = {}
}
