/*
 * Shows the user's collections as a fixed-column grid followed by an "add collection" tile, and
 * turns D-pad keys into a new focus index. The column count comes from orientation and screen
 * width, and that same count sets the row the grid scrolls to. Focus indices run from 0 to
 * collections.size, with collections.size being the add tile. With no collections, only the add
 * card is drawn, sized like one grid column. Tapping a card that is not focused moves focus to it,
 * while tapping the focused card selects it.
 */
package com.obnelia.launcher.ui.home.collections

import android.content.res.Configuration
import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import com.obnelia.launcher.ui.home.overlayContentPadding

const val COLLECTIONS_GRID_NARROW_WIDTH_THRESHOLD_DP = 720
const val COLLECTIONS_GRID_COLUMNS_LANDSCAPE = 3
const val COLLECTIONS_GRID_COLUMNS_PORTRAIT = 2

/**
 * Three columns only in landscape at 720dp or wider; landscape at 640dp or portrait at 1000dp both
 * give 2.
 */
fun getCollectionsGridColumns(
    isPortrait: Boolean,
    screenWidthDp: Int,
): Int = if (!isPortrait && screenWidthDp >= COLLECTIONS_GRID_NARROW_WIDTH_THRESHOLD_DP) {
    COLLECTIONS_GRID_COLUMNS_LANDSCAPE
} else {
    COLLECTIONS_GRID_COLUMNS_PORTRAIT
}

@Composable
fun CollectionsListView(
    collections: List<UserCollection>,
    collectionGameCounts: Map<String, Int>,
    collectionPreviewGames: Map<String, List<GameTile>>,
    activeIndex: Int = 0,
    hiddenCollectionId: String? = null,
    onActiveIndexChanged: ((Int) -> Unit)? = null,
    onCollectionSelected: ((UserCollection, Rect?) -> Unit)? = null,
    onCreateCollection: (() -> Unit)? = null,
    onActiveCardBoundsChanged: ((Rect?) -> Unit)? = null,
    overlayTopPadding: Float = 0f,
    overlayBottomPadding: Float = 0f,
    modifier: Modifier = Modifier,
) {
    val gridState = rememberLazyGridState()
    val configuration = LocalConfiguration.current
    val columns = getCollectionsGridColumns(
        isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT,
        screenWidthDp = configuration.screenWidthDp,
    )

    // Keyed on index, size and column count, so a change to any of them restarts the effect and
    // cancels a scroll still running. It scrolls so the row holding the active item starts at the
    // top: activeIndex 7 with 3 columns gives row 2 and first cell 6.
    LaunchedEffect(activeIndex, collections.size, columns) {
        // An empty list shows no grid, so there is nothing to scroll.
        if (collections.isEmpty()) return@LaunchedEffect
        // Index collections.size is the trailing "add collection" tile.
        val coercedIndex = activeIndex.coerceIn(0, collections.size)
        val rowIndex = coercedIndex / columns
        val firstVisibleCell = rowIndex * columns
        gridState.animateScrollToItem(index = firstVisibleCell)
    }

    if (collections.isEmpty()) {
        BoxWithConstraints(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            val gridHorizontalPadding =
                HomeLayoutDefaults.screenHorizontalPadding +
                    HomeLayoutDefaults.collectionGridHorizontalPadding
            val totalSpacing = HomeLayoutDefaults.collectionGridSpacing * (columns - 1)
            // Matches the width of one grid column: the width left after padding on both sides and
            // the gaps between columns, divided by the column count. It is clamped at zero so a
            // very narrow screen cannot give a negative width.
            val tileWidth = ((maxWidth - (gridHorizontalPadding * 2) - totalSpacing) / columns)
                .coerceAtLeast(0.dp)
            // The lone card is always highlighted, and its click reports index 0, which is
            // collections.size when the list is empty.
            AddCollectionCard(
                isHighlighted = true,
                modifier = Modifier.width(tileWidth),
                onClick = {
                    onActiveIndexChanged?.invoke(0)
                    onCreateCollection?.invoke()
                },
            )
        }
    } else {
        // Top and bottom padding each combine the overlay height, given as a Float read as dp,
        // with the grid's own vertical padding.
        val additionalTopPadding = overlayContentPadding(
            overlayTopPadding.dp,
            HomeLayoutDefaults.collectionGridVerticalPadding,
        )
        val additionalBottomPadding = overlayContentPadding(
            overlayBottomPadding.dp,
            HomeLayoutDefaults.collectionGridVerticalPadding,
        )

        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(
                start = HomeLayoutDefaults.screenHorizontalPadding +
                    HomeLayoutDefaults.collectionGridHorizontalPadding,
                top = additionalTopPadding,
                end = HomeLayoutDefaults.screenHorizontalPadding +
                    HomeLayoutDefaults.collectionGridHorizontalPadding,
                bottom = additionalBottomPadding,
            ),
            verticalArrangement = Arrangement.spacedBy(HomeLayoutDefaults.collectionGridSpacing),
            horizontalArrangement = Arrangement.spacedBy(HomeLayoutDefaults.collectionGridSpacing),
        ) {
            // Items are keyed by collection id so they keep their state when the list is
            // reordered, and LazyGrid requires these keys to be unique.
            items(
                count = collections.size,
                key = { collections[it].id },
            ) { index ->
                val collection = collections[index]
                val isActive = index == activeIndex
                CollectionCard(
                    collection = collection,
                    gameCount = collectionGameCounts[collection.id] ?: 0,
                    previewGames = collectionPreviewGames[collection.id].orEmpty(),
                    isHighlighted = isActive,
                    isHidden = collection.id == hiddenCollectionId,
                    onBoundsChanged = if (index == activeIndex) onActiveCardBoundsChanged else null,
                    onCardClick = { bounds ->
                        if (index == activeIndex) {
                            onCollectionSelected?.invoke(collection, bounds)
                        } else if (onActiveIndexChanged != null) {
                            onActiveIndexChanged(index)
                        } else {
                            onCollectionSelected?.invoke(collection, bounds)
                        }
                    },
                )
            }

            item(key = "add_collection") {
                // The add tile sits at index collections.size, the top of the range the scroll
                // effect clamps to.
                val isActive = activeIndex == collections.size
                AddCollectionCard(
                    isHighlighted = isActive,
                    onClick = {
                        onActiveIndexChanged?.invoke(collections.size)
                        onCreateCollection?.invoke()
                    },
                )
            }
        }
    }
}

/**
 * Indices are row-major with columns cells per row. It returns null when the move would leave the
 * grid or the key is not a D-pad direction.
 */
fun handleCollectionsNavigation(
    keyCode: Int,
    currentIndex: Int,
    totalItems: Int,
    columns: Int,
): Int? {
    if (totalItems == 0) return null
    return when (keyCode) {
        // Left and Right step the index by one, so they wrap across rows: with 3 columns, Left
        // from index 3 lands on 2, the end of the row above.
        KeyEvent.KEYCODE_DPAD_LEFT ->
            if (currentIndex > 0) currentIndex - 1 else null
        KeyEvent.KEYCODE_DPAD_RIGHT ->
            if (currentIndex < totalItems - 1) currentIndex + 1 else null
        // On the first row Up returns null: with 3 columns, index 2 gives -1.
        KeyEvent.KEYCODE_DPAD_UP ->
            if (currentIndex - columns >= 0) currentIndex - columns else null
        // Down moves straight down when that cell exists, and on a short last row it falls back to
        // the final item. With 8 items and 3 columns, index 4 goes to 7 and index 5 also goes to
        // 7, since 8 is out of range, while index 7 gives null.
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            val nextIndex = currentIndex + columns
            when {
                nextIndex < totalItems -> nextIndex
                currentIndex < totalItems - 1 -> totalItems - 1
                else -> null
            }
        }
        else -> null
    }
}
