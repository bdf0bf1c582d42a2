/*
 * Passes the Int it is called with on to AppDrawerActions.onBrightnessAdjustStart.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.AppDrawerActions

internal class OnBrightnessAdjustStartAction(
    private val actions: AppDrawerActions
) : Function1<Int, Unit> by actions::onBrightnessAdjustStart
