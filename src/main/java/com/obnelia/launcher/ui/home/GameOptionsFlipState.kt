package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import coil.size.Size
import com.obnelia.launcher.ui.overlay.CardFlipState

/**
 * Flip state for the game options overlay.
 */
class GameOptionsFlipState {

    val flip = CardFlipState()

    /** The game currently being shown in the options overlay */
    var game: GameTile? by mutableStateOf(null)
        /**
         * Set only through startOpening and reset, so it stays in step with flip.
         */
        private set

    /** Display spin rotation for recreating the cover's pose when closing to the row. */
    var sourceSpinRotationDeg: Float? by mutableStateOf(null)
        private set

    /**
     * Decode size to use for the source cover during the flip.
     *
     * Defaults to [CoverDecodeSize.Large].
     */
    var sourceCoverDecodeSize: Size by mutableStateOf(CoverDecodeSize.Large)
        private set

    /**
     * Whether `startOpening` treated the source row as having outline-rendered cells.
     * Defaults to `true`.
     */
    var sourceShowsOutline: Boolean by mutableStateOf(true)
        private set

    // Delegated to [flip]
    val sourceBounds: Rect? get() = flip.sourceBounds
    val sourceCornerRadiusDp: Float? get() = flip.sourceCornerRadiusDp
    fun isFlipping(): Boolean = flip.isOpening
    fun isClosing(): Boolean = flip.isClosing

    /** True whenever the overlay is active (opening/open/closing). */
    val isActive: Boolean get() = game != null

    /**
     * Begin the flip from the source cover's bounds.
     *
     * @param showsOutline Whether the source row renders its cells with an outline.
     *        Defaults to `true`.
     */
    fun startOpening(
        gameTile: GameTile,
        bounds: Rect,
        cornerRadiusDp: Float? = null,
        spinRotationDeg: Float? = null,
        coverDecodeSize: Size = CoverDecodeSize.Large,
        showsOutline: Boolean = true,
    ) {
        // Setting game first makes isActive true before the flip itself starts.
        game = gameTile
        sourceSpinRotationDeg = spinRotationDeg
        sourceCoverDecodeSize = coverDecodeSize
        sourceShowsOutline = showsOutline
        // Called last, after the source pose fields are stored.
        flip.startOpening(bounds, cornerRadiusDp)
    }

    /** Called when the open animation finishes */
    fun onOpenComplete() { flip.onOpenComplete() }

    /**
     * Begin the close animation.
     */
    fun startClosing(returnToSource: Boolean = true) { flip.startClosing(returnToSource) }

    /** Completely reset to initial state after close animation finishes. */
    fun onCloseComplete() {
        // game is cleared only here or in reset, so isActive stays true throughout the closing
        // animation.
        reset()
    }

    /** Reset to the initial state. */
    fun reset() {
        // Restores the declared defaults, so a reset instance matches a newly created one.
        game = null
        sourceSpinRotationDeg = null
        sourceCoverDecodeSize = CoverDecodeSize.Large
        sourceShowsOutline = true
        flip.reset()
    }
}

/**
 * Not keyed, so the same instance is kept across recompositions for as long as this call stays in
 * the composition.
 */
@Composable
fun rememberGameOptionsFlipState(): GameOptionsFlipState = remember { GameOptionsFlipState() }
