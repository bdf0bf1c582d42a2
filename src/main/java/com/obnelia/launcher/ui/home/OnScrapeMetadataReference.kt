/*
 * Wraps a GameActions so that invoking it with no arguments calls onScrapeMetadata.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnScrapeMetadataReference(
  private val receiver: GameActions
) : kotlin.jvm.functions.Function0<Unit> {
  override fun invoke() {
    receiver.onScrapeMetadata()
  }
}
