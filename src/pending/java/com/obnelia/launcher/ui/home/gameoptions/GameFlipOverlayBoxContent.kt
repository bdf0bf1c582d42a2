/*
 * Draws the front-face outline of the animating game tile in the given box scope at the given
 * size. It passes along whether the overlay is active and the spin reset rotation.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayRenderState

private class GameFlipOverlayBoxContent(
    private val animatingGame: GameTile,
    private val overlayState: OverlayRenderState,
    private val overlaySpinResetRotation: Float
) {
  @Composable
  operator fun invoke(boxScope: androidx.compose.foundation.layout.BoxScope, dimension: androidx.compose.ui.unit.Dp) {
    GameFrontFaceOutline(boxScope, animatingGame, overlayState.overlayActive, overlaySpinResetRotation, dimension)
  }
}
