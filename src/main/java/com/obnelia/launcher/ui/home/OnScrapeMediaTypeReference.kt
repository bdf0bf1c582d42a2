/*
 * Exposes GameActions.onScrapeMediaType as a Function1 over MediaPickerType; invoke forwards the
 * given type to the stored receiver unchanged.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType

private class OnScrapeMediaTypeReference(
  private val receiver: GameActions
) : kotlin.jvm.functions.Function1<MediaPickerType, Unit> {
  override fun invoke(p1: MediaPickerType) {
    receiver.onScrapeMediaType(p1)
  }
}
