/*
 * Renders the platform settings screen: a header with refresh, auto-setup and add actions, then
 * either an empty-state prompt or a reorderable list of platforms and built-in collections.
 * Reordering runs through one PlatformListReorderSession per list. That session is fed by two
 * input paths: a touch long-press drag routed through ReorderDragController, and a key or gamepad
 * grab handled by toggleGrab, handleGrabbedKeyDown and dropGrab. The list shows the session's
 * working order laid over the persisted order, which is sorted by platform.order. commitReorder
 * sends that working order to onReorderPlatforms on touch drop, on key-grab drop and when the list
 * leaves composition. Visibility toggles, refreshes and edits go straight out through
 * PlatformsBrowseCallbacks.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.graphicsLayer
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.settings.sections.platforms.PlatformListItem
import com.obnelia.launcher.ui.home.settings.sections.platforms.PlatformRowReorder
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.reorder.LazyListReorderDragLayout
import com.obnelia.launcher.ui.home.reorder.ListReorderGrabKeyResult
import com.obnelia.launcher.ui.home.reorder.PlatformListReorderSession
import com.obnelia.launcher.ui.home.reorder.PlatformReorderLogic
import com.obnelia.launcher.ui.home.reorder.ReorderDragController
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsTopLevelSectionTitle
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus
import com.obnelia.launcher.ui.overlay.LocalOverlayTextEditingTracker
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Maximum auto-scroll step (dp per frame) when the finger is in a list edge zone. */
private const val LIST_AUTO_SCROLL_MAX_SPEED_DP_PER_FRAME = 14f

/** Edge-band depth (dp) within which drag auto-scrolls the list. */
private const val LIST_AUTO_SCROLL_THRESHOLD_DP = 96f

/**
 * Stacks the header above the body. The list branch is composed only while at least one platform
 * exists, so PlatformList and its reorder session are created and disposed as the list fills and
 * empties.
 */
@Composable
internal fun PlatformsBrowseSection(
    state: PlatformsBrowseState,
    callbacks: PlatformsBrowseCallbacks,
    listState: LazyListState,
    focusPlatformId: String? = null,
    onInteraction: () -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        PlatformListHeader(
            onRefreshAll = callbacks.onRefreshAllPlatforms,
            isRefreshingAll = state.isRefreshingAll,
            refreshingPlatformId = state.refreshingPlatformId,
            onTriggerPlatformWizard = callbacks.onTriggerPlatformWizard,
            isDetectingPlatforms = state.isDetectingPlatforms,
            onAddPlatform = callbacks.onAddPlatform,
        )

        if (state.platforms.isEmpty()) {
            PlatformEmptyState(onAddPlatform = callbacks.onAddPlatform)
        } else {
            // Weight 1f gives the list the height left under the header, so it scrolls inside that
            // space.
            PlatformList(
                state = state,
                callbacks = callbacks,
                listState = listState,
                focusPlatformId = focusPlatformId,
                onInteraction = onInteraction,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Lays out the title on the left and the refresh and add actions on the right.
 */
@Composable
private fun PlatformListHeader(
    onRefreshAll: () -> Unit,
    isRefreshingAll: Boolean,
    refreshingPlatformId: String?,
    onTriggerPlatformWizard: () -> Unit,
    isDetectingPlatforms: Boolean,
    onAddPlatform: () -> Unit,
) {
    val manager = LocalSoundManager.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes the leftover width, which pushes the action buttons to the right edge.
        SettingsTopLevelSectionTitle(
            title = stringResource(R.string.settings_platforms_title),
            modifier = Modifier.weight(1f),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val iconSize = dimensionResource(R.dimen.settings_platforms_header_icon_size)
            val iconButtonSize =
                dimensionResource(R.dimen.settings_platforms_header_icon_button_size)
            val actionFocusInset =
                dimensionResource(R.dimen.platform_row_action_focus_ring_inset)
            // The button is disabled while any refresh runs, whether of the whole list or of one
            // platform. The spinner replaces the icon only in the whole-list case.
            val refreshAllBusy = isRefreshingAll || refreshingPlatformId != null
            // Remembered on the sound manager and the callback, so the click lambda keeps one
            // identity across recompositions until either changes. It plays the selection sound
            // before starting the refresh.
            val onRefreshAllClick = remember(manager, onRefreshAll) {
                {
                    manager.playSelectionSound()
                    onRefreshAll()
                }
            }
            IconButton(
                onClick = onRefreshAllClick,
                enabled = !refreshAllBusy,
                modifier = Modifier
                    .size(iconButtonSize)
                    .settingsCircleInteractiveFocus(
                        soundManager = manager,
                        focusRingGap = actionFocusInset,
                    ),
            ) {
                if (isRefreshingAll) {
                    // The spinner uses the icon size, so the button does not change size while
                    // busy.
                    CircularProgressIndicator(
                        modifier = Modifier.size(iconSize),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = stringResource(R.string.settings_platforms_refresh_all),
                        modifier = Modifier.size(iconSize),
                    )
                }
            }
            PlatformHeaderActionButtons(
                onTriggerPlatformWizard = onTriggerPlatformWizard,
                isDetectingPlatforms = isDetectingPlatforms,
                onAddPlatform = onAddPlatform,
            )
        }
    }
}

@Composable
private fun PlatformHeaderActionButtons(
    onTriggerPlatformWizard: () -> Unit,
    isDetectingPlatforms: Boolean,
    onAddPlatform: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val manager = LocalSoundManager.current
    val headerButtonHeight =
        dimensionResource(R.dimen.settings_platforms_header_button_height)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Auto setup is disabled while detection is running, so it can't be pressed again until
        // detection ends. The add button next to it has no enabled flag.
        SettingsFilledActionButton(
            text = stringResource(R.string.settings_platforms_auto_setup),
            onClick = onTriggerPlatformWizard,
            soundManager = manager,
            enabled = !isDetectingPlatforms,
            icon = Icons.Filled.Add,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            minHeight = headerButtonHeight,
        )
        SettingsFilledActionButton(
            text = stringResource(R.string.settings_platforms_add),
            onClick = onAddPlatform,
            soundManager = manager,
            icon = Icons.Filled.Add,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            minHeight = headerButtonHeight,
        )
    }
}

/**
 * Shown in place of the list when there are no platforms. It offers the same add action as the
 * header.
 */
@Composable
private fun PlatformEmptyState(onAddPlatform: () -> Unit) {
    val manager = LocalSoundManager.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 0.dp, vertical = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.settings_platforms_empty),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(R.string.settings_platforms_empty_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            SettingsFilledActionButton(
                text = stringResource(R.string.settings_platforms_add),
                onClick = onAddPlatform,
                soundManager = manager,
                icon = Icons.Filled.Add,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

/**
 * Owns all reorder state for the list. The top-level reorder functions below receive that state as
 * arguments rather than reading it themselves.
 */
@Composable
private fun PlatformList(
    state: PlatformsBrowseState,
    callbacks: PlatformsBrowseCallbacks,
    listState: LazyListState,
    focusPlatformId: String? = null,
    onInteraction: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val platforms = state.platforms
    val manager = LocalSoundManager.current
    val view = LocalView.current
    val density = LocalDensity.current
    // The scope is tied to this composition, so key-grab scrolls launched in it are cancelled when
    // the list leaves.
    val scope = rememberCoroutineScope()
    val textEditingTracker = LocalOverlayTextEditingTracker.current

    // The persisted order is the rows sorted by platform.order, recomputed only when the platforms
    // list changes.
    val baseSorted = remember(platforms) {
        platforms.sortedBy { it.platform.order }
    }
    // One session holds the working order and the grabbed row for both touch drags and key grabs.
    // It survives recomposition but not leaving composition.
    val reorderSession = remember { PlatformListReorderSession() }
    // The layout helper and the controller are rebuilt if a different LazyListState is passed in,
    // because the layout is built from that state.
    val dragLayout = remember(listState) { LazyListReorderDragLayout(listState) }
    val dragController = remember(dragLayout) { ReorderDragController(dragLayout) }
    val workingOrder = reorderSession.workingOrder
    // The rows as shown are the persisted order with the session's working id order applied. They
    // are recomputed whenever either changes, so a drag or key move reorders rows before anything
    // is saved.
    val displayList = remember(baseSorted, workingOrder) {
        PlatformReorderLogic.applyWorkingOrder(
            base = baseSorted,
            workingIds = workingOrder,
            idOf = { it.platform.id },
        )
    }

    // Re-runs after each change to the persisted order or the session state, and hands the
    // persisted id order to clearIfMatches. It is skipped while a touch drag is in progress.
    LaunchedEffect(baseSorted, reorderSession.workingOrder, reorderSession.grabbedPlatformId, dragController.isDragging) {
        if (dragController.isDragging) return@LaunchedEffect
        reorderSession.clearIfMatches(baseSorted.map { it.platform.id })
    }

    // Reassigned after every successful composition, so the controller's callbacks capture the
    // current displayList, callbacks, sound manager and density rather than those from the first
    // composition.
    SideEffect {
        // A touch drag is refused (false) while a key grab is active, so the two input paths never
        // move rows at once. Otherwise the working order is seeded from the rows as currently
        // displayed.
        dragController.onPickUp = { _ ->
            if (reorderSession.grabbedPlatformId != null) {
                false
            } else {
                reorderSession.ensureStarted(displayList.map { it.platform.id })
                manager.playSelectionSound()
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                true
            }
        }
        // The sound and the haptic tick fire only when the session reports that the move changed
        // the order.
        dragController.onMove = { from, to ->
            if (reorderSession.move(from, to)) {
                manager.playNavigationSound()
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
        }
        dragController.onDrop = {
            commitReorder(reorderSession, callbacks)
        }
        // Maps a lazy-list key to its row in the working order. It returns null for a non-String
        // key, when no working order exists, or when the id is absent (indexOf gives -1).
        dragController.workingIndexOfKey = { key ->
            (key as? String)?.let { returnKey ->
                reorderSession.workingOrder?.indexOf(returnKey)?.takeIf { it >= 0 }
            }
        }
        // Converted to pixels for the current density. At density 2.0 the 96dp edge band is 192px
        // and the 14dp cap is 28px per frame.
        with(density) {
            dragController.autoScrollThresholdPx =
                LIST_AUTO_SCROLL_THRESHOLD_DP.dp.toPx()
            dragController.autoScrollMaxSpeedPx =
                LIST_AUTO_SCROLL_MAX_SPEED_DP_PER_FRAME.dp.toPx()
        }
    }

    // While a drag is active, this scrolls by the controller's current velocity and then calls
    // onAutoScrolled. withFrameNanos suspends until the next frame, so there is at most one step
    // per frame. When isDragging turns false the effect restarts and its loop does not run.
    LaunchedEffect(dragController.isDragging) {
        while (dragController.isDragging) {
            val velocity = dragController.autoScrollVelocity
            if (velocity != 0f) {
                listState.scrollBy(velocity)
                dragController.onAutoScrolled()
            }
            withFrameNanos { }
        }
    }

    // Keyed on Unit, so onDispose runs once, when the list leaves composition, for example when
    // the last platform is removed and the empty state replaces the list.
    DisposableEffect(Unit) {
        onDispose {
            // Release an active grab and persist any pending order when the list leaves composition.
            if (reorderSession.grabbedPlatformId != null) {
                reorderSession.releaseGrab()
                // Paired with the onEditStarted call in toggleGrab, so a grab cut short by
                // disposal still ends its editing mark.
                textEditingTracker?.onEditStopped()
            }
            // Runs whether or not a grab was active, so a changed working order left by either
            // input path still reaches commitReorder.
            commitReorder(reorderSession, callbacks)
        }
    }

    // Holds the id of the row that should take focus once it is on screen. The effect below sets
    // it, and that row clears it after handling the request.
    val pendingFocusPlatformId = remember { mutableStateOf<String?>(null) }
    // The index of the requested row in the displayed order, or null when nothing is requested or
    // the id is not in the list.
    val focusPlatformIndex = remember(displayList, focusPlatformId) {
        focusPlatformId?.let { requestedPlatformId ->
            displayList
                .indexOfFirst { it.platform.id == requestedPlatformId }
                .takeIf { it >= 0 }
        }
    }

    LaunchedEffect(focusPlatformId, focusPlatformIndex) {
        // Any earlier request is cleared first, so a stale id cannot claim focus while this run
        // scrolls.
        pendingFocusPlatformId.value = null
        if (focusPlatformId == null) {
            return@LaunchedEffect
        }
        val index = focusPlatformIndex
        if (index == null) {
            return@LaunchedEffect
        }

        // Waits one frame so that layoutInfo reflects the list as currently composed before
        // visibility is checked.
        withFrameNanos { }

        val layoutInfo = listState.layoutInfo
        val alreadyVisible = layoutInfo.visibleItemsInfo.any { it.index == index }
        // Scrolls only when the row has no visible item. A partly visible row counts as visible
        // and is left where it is.
        if (!alreadyVisible) {
            listState.animateScrollToItem(index)
        }
        // Set only after any scroll finishes, so the row is already composed when it sees
        // requestRestorePlatformFocus.
        pendingFocusPlatformId.value = focusPlatformId
    }

    // A long-press drag anywhere on the list drives the controller with offsets local to the list.
    // A normal end and a cancel both call endDrag, so a cancelled gesture still finishes the drag.
    // Each change is consumed so other pointer handlers see it as used.
    val listDragModifier = Modifier
        .gamepadScroll(listState)
        .pointerInput(dragController) {
            detectDragGesturesAfterLongPress(
                onDragStart = { offset -> dragController.startDrag(offset) },
                onDrag = { change, offset ->
                    change.consume()
                    dragController.drag(offset)
                },
                onDragEnd = { dragController.endDrag() },
                onDragCancel = { dragController.endDrag() },
            )
        }

    LazyColumn(
        modifier = modifier.then(listDragModifier),
        state = listState,
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Rows are keyed by platform id, so ids must be unique, because Compose rejects duplicate
        // keys. A moved row keeps its item state under its key.
        itemsIndexed(
            items = displayList,
            key = { _, item -> item.platform.id },
        ) { index, item ->
            val isGrabbed = item.platform.id == reorderSession.grabbedPlatformId
            // Marks the row whose index equals the working-order index of the controller's
            // dragging key. Only that row gets the lifted z-order and drag layer below.
            val isDraggedRow = dragController.isDragging &&
                index == dragController.draggingKey?.let(dragController.workingIndexOfKey)
            val platform = item.platform
            val systemCollection = SystemCollections.isSystemCollection(platform.id)
            // The four built-in collection ids are shown or hidden by their own settings flags.
            // Every other row uses the platform's isVisible flag.
            val hidden = when (platform.id) {
                "favorites_collection" -> !state.enableFavoritesCollection
                "recent_collection" -> !state.enableRecentlyPlayedCollection
                "collections_platform" -> !state.enableCollectionsPlatform
                "all_collection" -> !state.enableAllCollection
                else -> !platform.isVisible
            }
            // Favorites, recent and collections use their dedicated counts. All other ids,
            // including all_collection, look up romCounts and fall back to 0.
            val gameCount = when (platform.id) {
                "favorites_collection" -> state.favoritesCount
                "recent_collection" -> state.recentlyPlayedCount
                "collections_platform" -> state.collectionsCount
                else -> state.romCounts[platform.id] ?: 0
            }
            // System collections and native Android entries cannot be reordered.
            val draggable = !systemCollection && !platform.isNativeAndroid

            // For built-in collections, the visibility toggle passes the current hidden value as
            // the new enabled setting. For example, a hidden favorites collection sends true,
            // which turns it on. Other rows go through onTogglePlatformVisibility.
            PlatformListItem(
                platform = item,
                count = gameCount,
                position = state.hiddenCounts[platform.id] ?: 0,
                onEdit = {
                    onInteraction()
                    callbacks.onPlatformClick(item)
                },
                onRefresh = { callbacks.onRefreshPlatform(item) },
                isRefreshing = state.refreshingPlatformId == platform.id,
                showRefresh = !systemCollection,
                reorder = if (draggable) {
                    // Key-grab controls for this row. The null branch below gives the row no
                    // reorder control.
                    PlatformRowReorder(
                        isGrabbed = isGrabbed,
                        onToggleGrab = {
                            onInteraction()
                    toggleGrab(
                        session = reorderSession,
                        sortedPlatforms = displayList,
                        tracker = textEditingTracker,
                        manager = manager,
                        haptics = view,
                        callbacks = callbacks,
                        platformId = item.platform.id,
                    )
                        },
                        onGrabbedKeyDown = { keyCode ->
                            if (!isGrabbed) {
                                // Keys reach the reorder handler only while this row is grabbed.
                                // Otherwise false reports the key as not handled.
                                false
                            } else {
                        handleGrabbedKeyDown(
                            session = reorderSession,
                            manager = manager,
                            haptics = view,
                            sortedPlatforms = displayList,
                            coroutineScope = scope,
                            listLazyListState = listState,
                            layoutDensity = density,
                            textEditingTracker = textEditingTracker,
                            callbacks = callbacks,
                            keyCode = keyCode,
                        )
                            }
                        },
                        onGrabAbandoned = {
                    dropGrab(
                        session = reorderSession,
                        tracker = textEditingTracker,
                        manager = manager,
                        haptics = view,
                        callbacks = callbacks,
                    )
                        },
                    )
                } else {
                    null
                },
                showVisibility = true,
                isItemVisible = !hidden,
                onToggleVisibility = {
                    when (platform.id) {
                        "favorites_collection" -> callbacks.onEnableFavoritesCollectionChanged(hidden)
                        "recent_collection" -> callbacks.onEnableRecentlyPlayedCollectionChanged(hidden)
                        "collections_platform" -> callbacks.onEnableCollectionsPlatformChanged(hidden)
                        "all_collection" -> callbacks.onEnableAllCollectionChanged(hidden)
                        else -> callbacks.onTogglePlatformVisibility(item)
                    }
                },
                requestRestorePlatformFocus = pendingFocusPlatformId.value == platform.id,
                onRestorePlatformFocusHandled = {
                    if (pendingFocusPlatformId.value == platform.id) {
                        // Cleared only if the request still names this row, so a newer request set
                        // in the meantime is not lost.
                        pendingFocusPlatformId.value = null
                    }
                },
                soundManager = manager,
                modifier = if (isDraggedRow) {
                    // The dragged row draws above its neighbours, through a graphics layer built
                    // from the controller with a 12dp rounded shape.
                    Modifier.zIndex(1f).graphicsLayer(LiftedRowDragLayer(dragController, RoundedCornerShape(12.dp)))
                } else {
                    Modifier
                },
            )
        }
    }
}

/**
 * Sends the working order to onReorderPlatforms only when consumeDirty returns true and a working
 * order exists. Otherwise nothing is reported.
 */
private fun commitReorder(
    session: PlatformListReorderSession,
    callbacks: PlatformsBrowseCallbacks,
) {
    if (session.consumeDirty()) {
        session.workingOrder?.let { callbacks.onReorderPlatforms(it) }
    }
}

/**
 * Ends a key grab. It does nothing if no row is grabbed; otherwise it releases the grab, ends the
 * text-editing mark, saves the order if it changed, and plays the selection sound with a confirm
 * haptic.
 */
internal fun dropGrab(
    session: PlatformListReorderSession,
    tracker: OverlayTextEditingTracker?,
    manager: SoundManager,
    haptics: View,
    callbacks: PlatformsBrowseCallbacks,
) {
    if (session.grabbedPlatformId == null) return
    session.releaseGrab()
    tracker?.onEditStopped()
    // The grab is released before the commit, so the session holds no grabbed id by the time the
    // new order is reported.
    commitReorder(session, callbacks)
    manager.playSelectionSound()
    haptics.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
}

/**
 * Handles the grab key on a row: it grabs the row, drops it, or ignores the press, depending on
 * which row is already grabbed.
 */
internal fun toggleGrab(
    session: PlatformListReorderSession,
    sortedPlatforms: List<com.obnelia.launcher.data.models.PlatformWithDetails>,
    tracker: OverlayTextEditingTracker?,
    manager: SoundManager,
    haptics: View,
    callbacks: PlatformsBrowseCallbacks,
    platformId: String,
) {
    // Pressing the grab key on the grabbed row again drops it.
    if (session.grabbedPlatformId == platformId) {
        dropGrab(session, tracker, manager, haptics, callbacks)
        return
    }
    // A different row is already grabbed, so this press is ignored and at most one row is grabbed
    // at a time.
    if (session.grabbedPlatformId != null) return

    // The rows' displayed id order is handed to the session as the starting point for the moves
    // that follow.
    session.grab(platformId, sortedPlatforms.map { it.platform.id })
    tracker?.onEditStarted()
    manager.playSelectionSound()
    haptics.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
}

/**
 * The space kept between a grabbed row and the viewport edge when scrolling it into view.
 */
private const val GRABBED_ROW_SCROLL_MARGIN_DP = 24f

/** Scrolls so the row at [row] stays inside the viewport with a small margin. */
private fun keepRowVisible(
    coroutineScope: CoroutineScope,
    listLazyListState: LazyListState,
    layoutDensity: Density,
    row: Int,
) {
    // Launched in the caller's scope, so the key handler returns at once while the scroll
    // animates.
    coroutineScope.launch {
        val layoutInfo = listLazyListState.layoutInfo
        val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == row }
        if (item == null) {
            // A row outside the visible items is brought in with animateScrollToItem, which places
            // it at the start of the viewport.
            listLazyListState.animateScrollToItem(row)
        } else {
            val itemStart = item.offset
            val itemEnd = item.offset + item.size
            val margin = with(layoutDensity) { GRABBED_ROW_SCROLL_MARGIN_DP.dp.toPx() }
            val viewportStart = layoutInfo.viewportStartOffset + margin
            val viewportEnd = layoutInfo.viewportEndOffset - margin
            // For example, with a viewport of 0..1000, a 24px margin and a 100px row at offset 10:
            // viewportStart is 24, so scrollUp is 14 and the list scrolls by -14. The same row at
            // offset 950 ends at 1050, past 976, so scrollDown is 74.
            val scrollUp = viewportStart - itemStart
            val scrollDown = itemEnd - viewportEnd
            // If the row is taller than the viewport minus both margins, both values are positive
            // and the upward scroll is used.
            when {
                scrollUp > 0 -> listLazyListState.animateScrollBy(-scrollUp)
                scrollDown > 0 -> listLazyListState.animateScrollBy(scrollDown)
            }
        }
    }
}

private fun moveGrabbed(
    session: PlatformListReorderSession,
    manager: SoundManager,
    haptics: View,
    sortedPlatforms: List<com.obnelia.launcher.data.models.PlatformWithDetails>,
    coroutineScope: CoroutineScope,
    listLazyListState: LazyListState,
    layoutDensity: Density,
    delta: Int,
) {
    // A null result means the session made no move. In that case no sound, haptic or scroll
    // happens.
    val newIndex = session.moveGrabbed(delta) ?: return
    manager.playNavigationSound()
    haptics.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    // Brings into view the row one step past the new position in the direction of the move, so the
    // next neighbour is visible ahead. For example, moving down to index 5 targets row 6; at the
    // last index the clamp keeps the target on the last row.
    keepRowVisible(
        coroutineScope,
        listLazyListState,
        layoutDensity,
        (newIndex + delta).coerceIn(0, sortedPlatforms.lastIndex),
    )
}

/**
 * Resolves the key through PlatformReorderLogic and returns true for every result except
 * NotHandled. Consumed keys are therefore swallowed without any action.
 */
internal fun handleGrabbedKeyDown(
    session: PlatformListReorderSession,
    manager: SoundManager,
    haptics: View,
    sortedPlatforms: List<com.obnelia.launcher.data.models.PlatformWithDetails>,
    coroutineScope: CoroutineScope,
    listLazyListState: LazyListState,
    layoutDensity: Density,
    textEditingTracker: OverlayTextEditingTracker?,
    callbacks: PlatformsBrowseCallbacks,
    keyCode: Int,
): Boolean = when (PlatformReorderLogic.resolveGrabbedRowKeyDown(keyCode)) {
    ListReorderGrabKeyResult.MoveUp -> {
        moveGrabbed(session, manager, haptics, sortedPlatforms, coroutineScope, listLazyListState, layoutDensity, -1)
        true
    }
    ListReorderGrabKeyResult.MoveDown -> {
        moveGrabbed(session, manager, haptics, sortedPlatforms, coroutineScope, listLazyListState, layoutDensity, 1)
        true
    }
    // The drop key ends the grab and saves the order, the same as pressing the grab key on the row
    // again.
    ListReorderGrabKeyResult.Drop -> {
        dropGrab(session, textEditingTracker, manager, haptics, callbacks)
        true
    }
    ListReorderGrabKeyResult.Consumed -> true
    ListReorderGrabKeyResult.NotHandled -> false
}
