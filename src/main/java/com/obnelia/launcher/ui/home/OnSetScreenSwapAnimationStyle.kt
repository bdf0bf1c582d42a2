/*
 * Adapts a DualScreenActions receiver to a (ScreenSwapStyle) -> Unit callback that passes each
 * style straight to onSetScreenSwapAnimationStyle.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.actions.DualScreenActions

class OnSetScreenSwapAnimationStyle(
    private val receiver: DualScreenActions,
) : (ScreenSwapStyle) -> Unit {
    override fun invoke(style: ScreenSwapStyle) {
        receiver.onSetScreenSwapAnimationStyle(style)
    }
}
