/*
 * Wraps CollectionActions as a no-argument function value that calls onOpenCollectionCreator on
 * each invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.CollectionActions

private class OnOpenCollectionCreatorRef(
    private val actions: CollectionActions
) : () -> Unit {
    override fun invoke() = actions.onOpenCollectionCreator()
}
