/*
 * Adapts GameActions.onRequestDeleteMedia to a Function2 of String and MediaPickerType; invoke
 * forwards both arguments in order to the wrapped receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType

private class OnRequestDeleteMediaReference(
  private val receiver: GameActions
) : kotlin.jvm.functions.Function2<String, MediaPickerType, Unit> {
  override fun invoke(p1: String, p2: MediaPickerType) {
    receiver.onRequestDeleteMedia(p1, p2)
  }
}
