/*
 * A no-argument callable that runs AppDrawerActions.onBrightnessAdjustStop on each invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.AppDrawerActions

internal class OnBrightnessAdjustStopAction(
    private val actions: AppDrawerActions
) : Function0<Unit> by actions::onBrightnessAdjustStop
