/*
 * Renders one row of the platforms list from its index. It looks up the row's PlatformWithDetails
 * and derives its hidden flag, game and hidden-game counts and whether it can be dragged. It then
 * picks a position modifier from the shared drag controller and reorder session state. Finally it
 * builds remembered row callbacks and hands everything to PlatformListItem. Each row reads the
 * same shared state, so moving the drag key, the session's grabbed id or focusRestorePlatformId
 * recomposes every visible row into its new role.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.view.View
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.reorder.PlatformListReorderSession
import com.obnelia.launcher.ui.home.reorder.ReorderDragController
import com.obnelia.launcher.ui.home.settings.sections.platforms.PlatformListItem
import com.obnelia.launcher.ui.home.settings.sections.platforms.PlatformRowReorder
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker
import kotlinx.coroutines.CoroutineScope

/**
 * Item content of the platforms list: for each row it resolves the visibility and game
 * counts, builds the drag / reorder modifier, remembers the row callbacks and renders a
 * [PlatformListItem].
 */
internal class PlatformListItemsIndexedContent(
    private val items: List<PlatformWithDetails>,
    private val state: PlatformsBrowseState,
    private val dragController: ReorderDragController,
    private val reorderSession: PlatformListReorderSession,
    private val inputOwnershipTracker: OverlayTextEditingTracker,
    private val callbacks: PlatformsBrowseCallbacks,
    private val soundManager: SoundManager,
    private val view: View,
    private val displayedPlatforms: List<PlatformWithDetails?>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val density: Density,
    private val onPlatformFocusRestored: () -> Unit,
    private val focusRestorePlatformId: MutableState<String?>,
) {
    /**
     * As an operator, an instance is called like a function once per lazy item. The index must lie
     * within items, or the lookup throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(index: Int, rowState: LazyItemScope) {
        // The scope is made the receiver so that animateItem, an extension on LazyItemScope, can
        // be called in the modifiers below.
        with(rowState) {
            val details = items[index]
            val platform = details.platform
            val systemCollection = SystemCollections.isSystemCollection(platform.id)
            // Four special ids take their visibility from settings toggles; every other platform
            // uses its own isVisible flag. For example, favorites_collection with
            // enableFavoritesCollection false gives hidden = true.
            val hidden: Boolean =
                when (platform.id) {
                    "favorites_collection" -> state.enableFavoritesCollection.not()
                    "recent_collection" -> state.enableRecentlyPlayedCollection.not()
                    "collections_platform" -> state.enableCollectionsPlatform.not()
                    "all_collection" -> state.enableAllCollection.not()
                    else -> !platform.isVisible
                }
            // all_collection has no branch here, so it falls to the romCounts lookup like a
            // regular platform. Any id missing from romCounts counts as 0.
            val gameCount: Int =
                when (platform.id) {
                    "favorites_collection" -> state.favoritesCount
                    "recent_collection" -> state.recentlyPlayedCount
                    "collections_platform" -> state.collectionsCount
                    else -> state.romCounts[platform.id] ?: 0
                }
            // System collections and native Android entries cannot be reordered.
            val isPlatformDraggable = !systemCollection && !platform.isNativeAndroid

            // True for the row currently following the pointer, because its id equals the drag
            // controller's dragging key.
            val isGrabbed = platform.id == dragController.draggingKey
            // True for the row the reorder session marks as grabbed, which can still be moving
            // after the pointer lets go.
            val isAnimating = platform.id == reorderSession.grabbedPlatformId
            val rowShape = RoundedCornerShape(12.dp)
            // Branch order sets precedence. A row that is both grabbed and animating gets the
            // dragging layer, and the grabbed row never falls into the plain neighbour case.
            // Outside a reorder session (workingOrder null), rows get an empty Modifier and no
            // placement animation.
            val positionModifier =
                when {
                    // The row being dragged paints above its neighbours.
                    isGrabbed ->
                        Modifier.zIndex(1f).graphicsLayer(remember(dragController, rowShape) { rowModifierDragging(dragController, rowShape) })
                    // The grabbed row animates into its new slot while staying on top.
                    isAnimating ->
                        Modifier.zIndex(1f).animateItem(
                            fadeInSpec = null,
                            placementSpec = spring(stiffness = Spring.StiffnessMedium, visibilityThreshold = IntOffset.VisibilityThreshold),
                            fadeOutSpec = null,
                        ).graphicsLayer(remember(rowShape) { rowModifierAnimating(rowShape) })
                    // While a reorder session is running, the other rows animate to their new slots.
                    reorderSession.workingOrder != null ->
                        Modifier.zIndex(0f).animateItem(
                            fadeInSpec = null,
                            placementSpec = spring(stiffness = Spring.StiffnessMedium, visibilityThreshold = IntOffset.VisibilityThreshold),
                            fadeOutSpec = null,
                        )
                    else -> Modifier
                }
            // System collections never report hidden games.
            val hiddenGameCount = if (systemCollection) 0 else (state.hiddenCounts[platform.id] ?: 0)
            // Only the one platform whose id equals refreshingPlatformId shows the refreshing
            // state.
            val refreshing = state.refreshingPlatformId == platform.id
            // The click handler is remembered and rebuilt only when one of the listed keys
            // changes, such as the displayed order or the platform id.
            val onActivate =
                remember(inputOwnershipTracker, callbacks, soundManager, view, displayedPlatforms, platform.id) {
                    onRowClick(platform.id, reorderSession, displayedPlatforms, inputOwnershipTracker, soundManager, view, callbacks)
                }
            // A new PlatformListDragHandlers is built only when a key changes. Its bound
            // onDragHandler reference keeps one handler instance across recompositions, so drag
            // events reach the same object while the key values stay the same.
            val onDragHandler =
                remember(soundManager, view, scope, listState, density, displayedPlatforms, inputOwnershipTracker, callbacks) {
                    PlatformListDragHandlers(
                        reorderSession,
                        soundManager,
                        view,
                        displayedPlatforms,
                        scope,
                        listState,
                        density,
                        inputOwnershipTracker,
                        callbacks,
                    )::onDragHandler
                }
            // The drag-end handler closes the drag through the same reorder session the drag
            // handler updates.
            val onDragEnd = remember(inputOwnershipTracker, callbacks, soundManager, view) { onRowDragEnd(reorderSession, inputOwnershipTracker, soundManager, view, callbacks) }
            // Bundles the animating flag and the three reorder handlers into the single object the
            // row takes for dragging.
            val rowReorder = PlatformRowReorder(isAnimating, onActivate, onDragHandler, onDragEnd)
            // Only the row whose id is pending focus restoration grabs the initial focus.
            val restoreRow = focusRestorePlatformId.value
            // At most one row matches; when restoreRow is null, no row claims the initial focus.
            val isRowFocused = platform.id == restoreRow
            val onRowActivate =
                remember(soundManager, callbacks, details) {
                    onRowActivated(soundManager, callbacks, details)
                }
            // The long-press handler receives isPlatformDraggable, so system collections and
            // native Android rows can take a different path from movable platforms.
            val onRowLongPress =
                remember(isPlatformDraggable, soundManager, callbacks, details) {
                    onRowSecondary(isPlatformDraggable, soundManager, callbacks, details)
                }
            val onRowFocused =
                remember(soundManager, platform.id, callbacks, state, details) {
                    onRowFocus(soundManager, platform.id, callbacks, state, details)
                }
            // The handler gets the MutableState itself as well as the outer callback, so it can
            // act on the pending restore id when focus returns.
            val onRowRestored = remember(onPlatformFocusRestored) { onRestoreFocus(onPlatformFocusRestored, focusRestorePlatformId) }
            // The unnamed true is passed by position between named arguments. Kotlin allows this
            // only while it stays in its declared parameter slot, so reordering these arguments
            // needs care.
            PlatformListItem(
                details = details,
                gameCount = gameCount,
                hiddenGameCount = hiddenGameCount,
                onClick = onRowActivate,
                onLongClick = onRowLongPress,
                isRefreshing = refreshing,
                showDragHandle = isPlatformDraggable,
                rowDragging = rowReorder,
                true,
                isVisible = !hidden,
                onFocused = onRowFocused,
                grabInitialFocus = isRowFocused,
                onRestoreFocus = onRowRestored,
                soundManager = soundManager,
                modifier = positionModifier,
            )
        }
    }
}
