package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.UserCollection

/**
 * Parameter object for EditPlatformContent collection-related callbacks
 */
interface EditPlatformCollectionCallbacks {
    val onOpenCollectionCreator: () -> Unit
    /**
     * The editor receives the collection to edit, while the creator opens with none.
     */
    val onOpenCollectionEditor: (UserCollection) -> Unit
}
