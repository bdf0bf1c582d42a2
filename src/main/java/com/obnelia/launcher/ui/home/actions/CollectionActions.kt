/*
 * Callbacks for browsing, entering, leaving and editing user collections, with leaving split into
 * prepare, cancel and exit steps.
 */
package com.obnelia.launcher.ui.home.actions

import com.obnelia.launcher.data.entities.UserCollection

interface CollectionActions {
    fun onActiveCollectionIndexChanged(index: Int)
    fun onEnterCollection(collectionId: String)
    fun onExitCollection()
    fun onPrepareExitCollection()
    fun onCancelCollectionExit()
    fun onOpenCollectionCreator()
    fun onOpenCollectionEditor(collection: UserCollection)
}
