/*
 * Forwards the PlatformScreen it is called with straight to
 * PlatformActions.onChangePlatformScreen.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.PlatformActions

internal class OnChangePlatformScreenAction(
    private val actions: PlatformActions
) : Function1<PlatformScreen, Unit> by actions::onChangePlatformScreen
