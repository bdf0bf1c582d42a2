/*
 * Shows the user's collections as an ordered list, with an edit button and up/down arrows on each
 * row and an optional button for a new collection. Pure list helpers then reorder lists by index
 * and merge a locally reordered list with freshly loaded collections. The composables keep no
 * state of their own: they report the clicked row's current index through onMoveUp and onMoveDown.
 * moveCollectionInList and moveGameInCollectionList can turn such an index move into a new list.
 * mergeCollectionOrder combines a local order with the latest collection list.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.modifiers.soundFocus

/**
 * Builds a header row with the title and the optional add button, then a subtitle. Below that it
 * shows either an empty-state message or one row per collection, in list order.
 */
@Composable
fun CollectionManagementSection(
    collections: List<UserCollection>,
    onCollectionClick: (UserCollection) -> Unit,
    onAddClick: (() -> Unit)? = null,
    onMoveUp: (Int) -> Unit,
    onMoveDown: (Int) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.collections_order_title),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall,
            )
            // The add button is only composed when a callback is supplied, so passing null hides
            // it entirely rather than disabling it.
            if (onAddClick != null) {
                Button(
                    onClick = onAddClick,
                    modifier = Modifier.soundFocus(soundManager),
                ) {
                    Text(stringResource(R.string.platform_editor_new_collection))
                }
            }
        }
        Text(
            text = stringResource(R.string.collections_order_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        if (collections.isEmpty()) {
            Text(
                text = stringResource(R.string.collections_order_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Each row gets its own index, and the move callbacks pass that current index rather
            // than a target index. With three collections, index 0 has up disabled and index 2
            // (lastIndex) has down disabled. A single collection has both arrows disabled.
            collections.forEachIndexed { index, collection ->
                CollectionManagementRow(
                    collection = collection,
                    canMoveUp = index > 0,
                    canMoveDown = index < collections.lastIndex,
                    onEditClick = { onCollectionClick(collection) },
                    onMoveUp = { onMoveUp(index) },
                    onMoveDown = { onMoveDown(index) },
                    soundManager = soundManager,
                )
            }
        }
    }
}

/**
 * Draws one collection as a card: the name and three icon buttons on the first line, and an
 * optional one-line description under it. The buttons only forward clicks to the lambdas the
 * section built for this row's index.
 */
@Composable
private fun CollectionManagementRow(
    collection: UserCollection,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onEditClick: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    soundManager: SoundManager,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 10.dp, end = 6.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name all the width the buttons leave over, so a long name
                // is cut off with an ellipsis instead of pushing the buttons out of the row.
                Text(
                    text = collection.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each button gets soundFocus with the shared SoundManager, and this is done
                    // the same way for all three buttons.
                    IconButton(
                        onClick = onEditClick,
                        modifier = Modifier.soundFocus(soundManager),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Edit,
                            contentDescription = null,
                        )
                    }
                    IconButton(
                        onClick = onMoveUp,
                        enabled = canMoveUp,
                        modifier = Modifier.soundFocus(soundManager),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.KeyboardArrowUp,
                            contentDescription = stringResource(R.string.collections_order_move_up, collection.name),
                        )
                    }
                    IconButton(
                        onClick = onMoveDown,
                        enabled = canMoveDown,
                        modifier = Modifier.soundFocus(soundManager),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.KeyboardArrowDown,
                            contentDescription = stringResource(R.string.collections_order_move_down, collection.name),
                        )
                    }
                }
            }
            // A description line is added only when the description is non-null and not blank.
            // Otherwise the card shows only the name row.
            collection.description?.takeIf { it.isNotBlank() }?.let { description ->
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Returns the input list itself, uncopied, when either index is out of range or both indices are
 * equal. Otherwise it works on a mutable copy: it removes the item, then inserts it at toIndex in
 * the shortened list. For example, [A,B,C] moving 0 to 2 becomes [B,C] and then [B,C,A].
 */
internal fun moveCollectionInList(
    collections: List<UserCollection>,
    fromIndex: Int,
    toIndex: Int,
): List<UserCollection> {
    if (fromIndex !in collections.indices || toIndex !in collections.indices || fromIndex == toIndex) return collections
    return collections.toMutableList().apply {
        val item = removeAt(fromIndex)
        // toIndex is at most the original lastIndex, which equals the size of the shortened list,
        // so this insert is always within bounds.
        add(toIndex, item)
    }
}

// Keeps the local order for collections that still exist and appends new ones at the end.
internal fun mergeCollectionOrder(
    localOrder: List<UserCollection>,
    latestCollections: List<UserCollection>,
): List<UserCollection> {
    // With no local order yet, the latest list is returned as-is. With no latest collections, the
    // result is empty.
    if (localOrder.isEmpty()) return latestCollections
    if (latestCollections.isEmpty()) return emptyList()

    // Indexing by id lets the preserved entries take the latest objects, so renamed or edited
    // collections keep their place but show fresh data. If ids repeat in the latest list, the last
    // one wins.
    val latestById = latestCollections.associateBy { it.id }
    // Local entries whose id no longer exists are dropped. For example, local [B,A,C] and latest
    // [A,B,D] give [B,A] here, then D is appended, for a result of [B,A,D].
    val preservedOrder = localOrder.mapNotNull { latestById[it.id] }
    val preservedIds = preservedOrder.map { it.id }.toSet()
    val appended = latestCollections.filter { it.id !in preservedIds }
    return preservedOrder + appended
}

/**
 * Uses the same logic as moveCollectionInList, applied to game entries. It returns the same list
 * for invalid or equal indices, and otherwise a copy with the item removed and reinserted at
 * toIndex.
 */
internal fun moveGameInCollectionList(
    games: List<RomEntry>,
    fromIndex: Int,
    toIndex: Int,
): List<RomEntry> {
    if (fromIndex !in games.indices || toIndex !in games.indices || fromIndex == toIndex) return games
    return games.toMutableList().apply {
        val item = removeAt(fromIndex)
        add(toIndex, item)
    }
}
