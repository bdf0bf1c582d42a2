/*
 * Draws the front face of the Game Options flip. It holds the animating tile, the overlay render
 * state, two spin-reset rotations and the flip state, and on invoke passes them with the caller's
 * width into GameOptionsFrontFaceCard. Only sourceCoverDecodeSize is read from the flip state.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.home.GameOptionsFlipState
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayRenderState

/** Front face of the Game Options flip: the front card filling the available space. */
internal class GameOptionsFlipFront(
    private val animatingGame: GameTile?,
    private val overlayState: OverlayRenderState,
    private val coverSpinResetRotation: Float,
    private val overlaySpinResetRotation: Float,
    private val flipState: GameOptionsFlipState,
) {
    /**
     * The width is supplied at call time, and all other inputs come from the constructor.
     */
    @Composable
    operator fun invoke(frontWidth: Dp) {
        // fillMaxSize makes the card take the caller's bounds, while frontWidth is passed to the
        // card separately.
        GameOptionsFrontFaceCard(
            animatingGame = animatingGame,
            overlayState = overlayState,
            frontWidth = frontWidth,
            coverSpinResetRotation = coverSpinResetRotation,
            overlaySpinResetRotation = overlaySpinResetRotation,
            sourceCoverDecodeSize = flipState.sourceCoverDecodeSize,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
