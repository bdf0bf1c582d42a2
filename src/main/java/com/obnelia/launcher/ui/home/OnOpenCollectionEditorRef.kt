/*
 * Wraps CollectionActions as a function value taking a UserCollection entity, and passes that same
 * instance to onOpenCollectionEditor on each call.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.home.actions.CollectionActions

private class OnOpenCollectionEditorRef(
    private val actions: CollectionActions
) : (UserCollection) -> Unit {
    override fun invoke(collection: UserCollection) = actions.onOpenCollectionEditor(collection)
}
