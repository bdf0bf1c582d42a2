/*
 * Passes the String it receives straight to ScrapingActions.onClearPlatformOverride, returning
 * nothing.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.ScrapingActions

internal class OnClearPlatformOverrideAction(
    private val actions: ScrapingActions
) : Function1<String, Unit> by actions::onClearPlatformOverride
