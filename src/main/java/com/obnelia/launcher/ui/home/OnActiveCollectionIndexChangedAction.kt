/*
 * Passes each new collection index straight to CollectionActions.onActiveCollectionIndexChanged,
 * bound to the given instance.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.CollectionActions

internal class OnActiveCollectionIndexChangedAction(
    private val actions: CollectionActions
) : Function1<Int, Unit> by actions::onActiveCollectionIndexChanged
