/*
 * Reports the dropdown as hidden whenever the DisposableEffect returning this leaves composition
 * or restarts with new keys.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.DisposableEffectResult

private class GameOptionsDropdownDisposable(private val overlayCallbacks: GameOptionsOverlayCallbacks) :
    DisposableEffectResult {
  override fun dispose() {
    overlayCallbacks.onDropdownVisibilityChanged(false)
  }
}
