/*
 * Wraps CollectionActions as a no-argument function value that calls onExitCollection on each
 * invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.CollectionActions

private class OnExitCollectionRef(
    private val actions: CollectionActions
) : () -> Unit {
    override fun invoke() = actions.onExitCollection()
}
