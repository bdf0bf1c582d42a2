/*
 * Wraps AppDrawerActions as a function value taking an InstalledApp and passes that app unchanged
 * to onLaunchApp on each call.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.ui.home.actions.AppDrawerActions

private class OnLaunchAppRef(
    private val actions: AppDrawerActions
) : (InstalledApp) -> Unit {
    override fun invoke(app: InstalledApp) = actions.onLaunchApp(app)
}
