/*
 * Reports the confirmation as hidden whenever the DisposableEffect returning this leaves
 * composition or restarts with new keys.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.DisposableEffectResult

private class GameOptionsConfirmationDisposable(private val overlayCallbacks: GameOptionsOverlayCallbacks) :
    DisposableEffectResult {
  override fun dispose() {
    overlayCallbacks.onConfirmationVisibilityChanged(false)
  }
}
