/*
 * Zero-argument callback that calls the DualScreenActions receiver's onSwapScreens once per
 * invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.DualScreenActions

class OnSwapScreens(
    private val receiver: DualScreenActions,
) : () -> Unit {
    override fun invoke() {
        receiver.onSwapScreens()
    }
}
