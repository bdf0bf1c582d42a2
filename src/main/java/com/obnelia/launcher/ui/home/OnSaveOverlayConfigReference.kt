/*
 * Adapts ScrapingActions.onSaveOverlayConfig to an eleven-argument function value typed as two
 * Strings, a Boolean, five Floats and three Booleans.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.ScrapingActions

/**
 * Arguments pass positionally, so swapped Float or Boolean parameters still compile.
 */
private class OnSaveOverlayConfigReference(
  private val receiver: ScrapingActions
) : kotlin.jvm.functions.Function11<String, String, Boolean, Float, Float, Float, Float, Float, Boolean, Boolean, Boolean, Unit> {
  /**
   * Each pN goes to the receiver in the same slot, so the type order declared above must match
   * onSaveOverlayConfig's parameter list.
   */
  override fun invoke(p1: String, p2: String, p3: Boolean, p4: Float, p5: Float, p6: Float, p7: Float, p8: Float, p9: Boolean, p10: Boolean, p11: Boolean) {
    receiver.onSaveOverlayConfig(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11)
  }
}
