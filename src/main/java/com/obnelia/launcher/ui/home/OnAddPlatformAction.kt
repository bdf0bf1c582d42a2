/*
 * A no-argument callable that runs PlatformActions.onAddPlatform each time it is invoked.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.PlatformActions

internal class OnAddPlatformAction(
    private val actions: PlatformActions
) : Function0<Unit> by actions::onAddPlatform
