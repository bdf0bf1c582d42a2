/*
 * Wraps a GameActions as a no-argument function whose invoke calls onResetAllGameOptionsMetadata
 * on it.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnResetAllGameOptionsMetadataReference(
  private val receiver: GameActions
) : kotlin.jvm.functions.Function0<Unit> {
  override fun invoke() {
    receiver.onResetAllGameOptionsMetadata()
  }
}
