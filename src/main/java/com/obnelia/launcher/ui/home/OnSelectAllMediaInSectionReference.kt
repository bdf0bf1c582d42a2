/*
 * Exposes GameActions.onSelectAllMediaInSection as a Function1 over MediaPickerType; invoke passes
 * that type straight to the stored receiver with no checks.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType

private class OnSelectAllMediaInSectionReference(
  private val receiver: GameActions
) : kotlin.jvm.functions.Function1<MediaPickerType, Unit> {
  override fun invoke(p1: MediaPickerType) {
    receiver.onSelectAllMediaInSection(p1)
  }
}
