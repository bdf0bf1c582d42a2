/*
 * Wraps GameActions as a no-argument function value that calls onLoadCollectionsForGame on each
 * invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnLoadCollectionsForGameRef(
    private val actions: GameActions
) : () -> Unit {
    override fun invoke() = actions.onLoadCollectionsForGame()
}
