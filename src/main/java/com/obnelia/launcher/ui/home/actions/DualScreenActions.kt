/*
 * Callbacks that toggle dual-screen mode, swap the screens and choose the swap animation style.
 */
package com.obnelia.launcher.ui.home.actions

import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle

interface DualScreenActions {
    fun onDualScreenEnabledChanged(enabled: Boolean)
    fun onSwapScreens()
    fun onSetScreenSwapAnimationStyle(style: ScreenSwapStyle)
}
