/*
 * Defines what a game-selection view must provide: a composable that draws the games and reports
 * focus, long-press and launch through callbacks, and a key handler that changes the active index
 * or launches a game. Both take the same game list and launch callbacks, so one strategy object
 * can serve drawing and key input.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.KeyEvent
import coil.size.Size
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget
import com.obnelia.launcher.ui.home.browse.BrowseStepProfile

/**
 * Clamps into 0..lastIndex; with five tiles, 7 becomes 4 and -2 becomes 0. An empty list gives
 * lastIndex -1, so coerceIn throws.
 */
fun List<GameTile>.clampedActiveIndex(activeIndex: Int): Int =
    activeIndex.coerceIn(0, lastIndex)

/**
 * A game-selection view: renders its content and handles key input for it. The active-card accessors
 * default to `null` (and a large cover decode size) for views that don't expose them.
 */
interface GameViewStrategy {

    @Composable
    fun Content(
        games: List<GameTile>,
        focusedIndex: Int,
        scrollTarget: BrowseScrollTarget,
        animatingGameId: String?,
        onFocusChanged: (Int) -> Unit,
        onGameFocusRequested: (Int) -> Unit,
        onGameLongPress: (GameTile, Rect) -> Unit,
        isInteractive: Boolean,
        isLaunchAnimating: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect) -> Unit,
        modifier: Modifier,
        onBackPressed: (() -> Unit)?,
        totalGameCount: Int,
        overlayTopInsetDp: Float,
        overlayBottomInsetDp: Float,
    )

    fun handleInput(
        keyEvent: KeyEvent,
        activeIndex: Int,
        games: List<GameTile>,
        onGameSelected: (Int) -> Unit,
        canLaunchGame: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect) -> Unit,
        soundManager: SoundManager,
    ): Boolean

    val activeCardCornerRadiusDp: Float? get() = null
    val activeCardSpinRotationDeg: Float? get() = null
    val activeCardCoverDecodeSize: Size get() = CoverDecodeSize.Large
    val activeCardBounds: Rect? get() = null
    // Unlike the accessors above, this has no default, so every implementation must supply its own
    // step profile.
    fun browseStepProfile(): BrowseStepProfile
}
