package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

/**
 * A null emulator option is forwarded as null and is not filtered here.
 */
private class OnSelectGameEmulatorReference(
  private val receiver: GameActions
) : kotlin.jvm.functions.Function1<EmulatorOption?, Unit> {
  override fun invoke(p1: EmulatorOption?) {
    receiver.onSelectGameEmulator(p1)
  }
}
