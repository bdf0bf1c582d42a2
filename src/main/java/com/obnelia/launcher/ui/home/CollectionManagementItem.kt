/*
 * Shows the user's collections in a platform card as one lazy-list item, backed by a caller-owned
 * list state. Move-up and move-down requests replace that state's value with the list returned by
 * moveCollectionInList, which takes the current index and its neighbour.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection

@Composable
internal fun LazyItemScope.CollectionManagementItem(
    collectionCallbacks: EditPlatformCollectionCallbacks,
    orderedCollections: MutableState<List<UserCollection>>,
    soundManager: SoundManager
) {
    PlatformCard {
        // The editor call uses a safe call, so a click does nothing when onOpenCollectionEditor is
        // null. For example, moving up from index 2 asks for target 1. Moving up from index 0 asks
        // for target -1, and moveCollectionInList decides what happens then.
        CollectionManagementSection(
            collections = orderedCollections.value,
            onCollectionClick = { collection ->
                collectionCallbacks.onOpenCollectionEditor?.invoke(collection)
            },
            onAddClick = collectionCallbacks.onOpenCollectionCreator,
            onMoveUp = { fromIndex ->
                orderedCollections.value = moveCollectionInList(
                    collections = orderedCollections.value,
                    fromIndex = fromIndex,
                    toIndex = fromIndex - 1
                )
            },
            onMoveDown = { fromIndex ->
                orderedCollections.value = moveCollectionInList(
                    collections = orderedCollections.value,
                    fromIndex = fromIndex,
                    toIndex = fromIndex + 1
                )
            },
            soundManager = soundManager
        )
    }
}
