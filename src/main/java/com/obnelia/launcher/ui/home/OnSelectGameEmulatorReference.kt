/*
 * Exposes GameActions.onSelectGameEmulator as a Function1 over EmulatorOption; invoke forwards
 * that option to the receiver unchanged.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnSelectGameEmulatorReference(
  private val receiver: GameActions
) : kotlin.jvm.functions.Function1<EmulatorOption, Unit> {
  override fun invoke(p1: EmulatorOption) {
    receiver.onSelectGameEmulator(p1)
  }
}
