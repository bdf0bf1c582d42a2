/*
 * Turns CollectionActions into a function value taking a String and hands that id straight to
 * onEnterCollection.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.CollectionActions

private class OnEnterCollectionRef(
    private val actions: CollectionActions
) : (String) -> Unit {
    override fun invoke(id: String) = actions.onEnterCollection(id)
}
