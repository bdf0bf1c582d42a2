package com.obnelia.launcher.ui.home.viewmodels

/**
 * Where to return when leaving a collection's Games grid.
 *
 *  - [Collection]: return to the originating collection, with its grid display context.
 *  - [CollectionsHub]: return to the Collections hub.
 */
internal sealed interface CollectionExitPane {
    data class Collection(
        val context: CollectionGridDisplayContext,
    ) : CollectionExitPane

    /**
     * A data object, because the hub carries no context; all references compare equal.
     */
    data object CollectionsHub : CollectionExitPane
}
