/*
 * Renders the achievements tab from a RetroAchievementsUiState. Each non-loaded state becomes a
 * loading or message screen. A loaded state becomes either a scrolling list in one or two columns
 * or a grid of icon tiles with a floating tooltip. Default focus is requested once per distinct
 * content key after one frame. The loaded views route focus through a per-id map of
 * FocusRequesters and give the first tile the caller's requester when nothing else claims it.
 * Selection flows upward through onAchievementFocused, and the caller's selectedAchievementId
 * drives scrolling, focus and which achievement the tooltip describes.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

import kotlinx.coroutines.launch

/**
 * State-driven body of the RetroAchievements tab.
 */
@Composable
fun RetroAchievementsContent(
    state: RetroAchievementsUiState,
    onOpenSettings: () -> Unit,
    onRetry: () -> Unit,
    onSearchManually: (() -> Unit)? = null,
    defaultFocusRequester: FocusRequester? = null,
    showHeader: Boolean = true,
    renderLatestUnlockRow: Boolean = false,
    viewMode: GameAchievementsViewMode = GameAchievementsViewMode.LIST,
    selectedAchievementId: Int? = null,
    onAchievementFocused: (Int) -> Unit = {},
    suppressDefaultFocus: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // This key decides when the default-focus effect below reruns. A loaded list reruns when its
    // first achievement id changes, and that id is null for an empty list. The three states with
    // an action button share one key, and every other state shares another, so moving between
    // Loading and NoAchievements does not request focus again.
    val requestKey: Any? = when (state) {
        is RetroAchievementsUiState.Loaded -> state.achievements.firstOrNull()?.id
        RetroAchievementsUiState.NotConnected,
        RetroAchievementsUiState.Unlinked,
        is RetroAchievementsUiState.Error -> "action"
        else -> "message"
    }
    // Suppression only applies when there is no latest-unlock row to take the default focus.
    val skipDefaultFocus =
        suppressDefaultFocus && state is RetroAchievementsUiState.Loaded && state.header.latestUnlock == null
    // skipDefaultFocus is read when the effect runs, not used as a key, so a change to it alone
    // does not relaunch the focus request.
    LaunchedEffect(requestKey) {
        if (defaultFocusRequester != null && !skipDefaultFocus) {
            // Waits one frame so the screen chosen below is composed and the requester attached
            // before focus is asked for.
            withFrameNanos { }
            defaultFocusRequester.safeRequestFocus()
        }
    }

    when (state) {
        // Idle and Loading share the same loading screen and pass the caller's requester into it.
        RetroAchievementsUiState.Idle,
        RetroAchievementsUiState.Loading -> LoadingState(
            modifier = modifier,
            firstFocusRequester = defaultFocusRequester,
        )
        RetroAchievementsUiState.UnsupportedPlatform -> MessageState(
            title = stringResource(R.string.ra_tab_unsupported_title),
            body = stringResource(R.string.ra_tab_unsupported_body),
            modifier = modifier,
            focusRequester = defaultFocusRequester,
        )
        RetroAchievementsUiState.NotConnected -> MessageState(
            title = stringResource(R.string.ra_tab_unauthenticated_title),
            body = stringResource(R.string.ra_tab_unauthenticated_body),
            actionLabel = stringResource(R.string.ra_tab_unauthenticated_button),
            onAction = onOpenSettings,
            modifier = modifier,
            focusRequester = defaultFocusRequester,
        )
        // The Unlinked action is the manual-search callback, which may be null.
        RetroAchievementsUiState.Unlinked -> MessageState(
            title = stringResource(R.string.ra_tab_unlinked_title),
            body = stringResource(R.string.ra_tab_unlinked_body),
            actionLabel = stringResource(R.string.ra_tab_unlinked_search_manually),
            onAction = onSearchManually,
            modifier = modifier,
            focusRequester = defaultFocusRequester,
        )
        RetroAchievementsUiState.NoAchievements -> MessageState(
            title = stringResource(R.string.ra_tab_no_achievements_title),
            body = stringResource(R.string.ra_tab_no_achievements_body),
            modifier = modifier,
            focusRequester = defaultFocusRequester,
        )
        is RetroAchievementsUiState.Error -> {
            // This when is an expression over ErrorReason, so each reason needs a branch here.
            val reasonMessage = when (state.reason) {
                RetroAchievementsUiState.ErrorReason.SyncFailed -> stringResource(R.string.ra_sync_failed)
            }
            // A raw message carried by the error takes priority over the localized reason text.
            MessageState(
                title = stringResource(R.string.ra_tab_no_achievements_title),
                body = state.rawMessage ?: reasonMessage,
                actionLabel = stringResource(R.string.ra_tab_refresh),
                onAction = onRetry,
                modifier = modifier,
                focusRequester = defaultFocusRequester,
            )
        }
        is RetroAchievementsUiState.Loaded -> LoadedState(
            header = state.header,
            achievements = state.achievements,
            firstFocusRequester = defaultFocusRequester,
            showHeader = showHeader,
            renderLatestUnlockRow = renderLatestUnlockRow,
            viewMode = viewMode,
            selectedAchievementId = selectedAchievementId,
            onAchievementFocused = onAchievementFocused,
            suppressDefaultFocus = suppressDefaultFocus,
            modifier = modifier,
        )
    }
}

/**
 * Lays out loaded achievements as list rows or icon tiles. Header and latest-unlock items come
 * before the achievements, and scroll targets are offset past them.
 */
@androidx.compose.runtime.Composable
private fun LoadedState(
    header: RetroAchievementsUiState.Header,
    achievements: List<RetroAchievementsUiState.Achievement>,
    firstFocusRequester: FocusRequester?,
    showHeader: Boolean,
    renderLatestUnlockRow: Boolean,
    viewMode: GameAchievementsViewMode,
    selectedAchievementId: Int?,
    onAchievementFocused: (Int) -> Unit,
    suppressDefaultFocus: Boolean,
    modifier: Modifier = Modifier,
) {
    // Ids are remembered per achievements list, so the keyed remembers below are rebuilt only when
    // that list changes.
    val achievementIds = remember(achievements) { achievements.map { it.id } }
    // Creates one FocusRequester per id, recreated whenever the id list changes; duplicate ids
    // collapse into a single entry.
    val achievementFocusRequesters = remember(achievementIds) {
        achievementIds.associateWith { FocusRequester() }
    }
    // Holds the id whose tooltip is shown in icon mode. It starts at the selection or the first id
    // and is re-created when the ids change.
    val revealedAchievementId = remember(achievementIds) {
        mutableStateOf(selectedAchievementId ?: achievementIds.firstOrNull())
    }
    // Falls back to the first achievement when nothing is selected; it is null only for an empty
    // list.
    val effectiveSelectedId = selectedAchievementId ?: achievementIds.firstOrNull()
    // At most one of the latest-unlock row or the first list tile owns the caller's default
    // requester. Neither owns it when suppressDefaultFocus is set and no latest-unlock row takes
    // it.
    val latestUnlockOwnsDefaultFocus = renderLatestUnlockRow && header.latestUnlock != null
    val listTileOwnsDefaultFocus = !latestUnlockOwnsDefaultFocus && !suppressDefaultFocus
    val firstAchievementId = achievementIds.firstOrNull()
    val gridState = rememberLazyGridState()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val listSingleColumnBreakpoint = dimensionResource(R.dimen.ra_achievement_list_single_column_breakpoint)
    // Counts the full-width items placed before the achievements: 0, 1 or 2, depending on the
    // header and the latest-unlock row.
    val leadingItemCount = (if (showHeader) 1 else 0) + (if (renderLatestUnlockRow) 1 else 0)
    val inputModeManager = LocalInputModeManager.current
    val density = LocalDensity.current
    val focusDetachedRingGap = dimensionResource(R.dimen.settings_focus_detached_ring_gap)
    val focusBorderWidth = dimensionResource(R.dimen.settings_focus_border_width)
    val iconTileMinSize = dimensionResource(R.dimen.ra_achievement_icon_min_tile_size)
    val iconTileMinSizePx = with(density) { iconTileMinSize.toPx().toInt() }
    // Gives how far a focus ring reaches outside a tile: the ring gap plus the border width,
    // scaled by 1.03 and truncated to whole pixels.
    val iconFocusRingExtentPx = with(density) {
        ((focusDetachedRingGap + focusBorderWidth) * 1.03f).toPx().toInt()
    }

    fun requesterFor(achievementId: Int?): FocusRequester? {
        val targetId = achievementId ?: return null
        // The first achievement reuses the caller's default requester only while its tile owns
        // default focus, so that requester is attached to one node. With no latest-unlock row and
        // no suppression, requesterFor(firstId) returns firstFocusRequester. Other ids, and the
        // first id otherwise, come from the map; null or unknown ids give null.
        return if (targetId == firstAchievementId && listTileOwnsDefaultFocus && firstFocusRequester != null) {
            firstFocusRequester
        } else {
            achievementFocusRequesters[targetId]
        }
    }

    // Clearance kept below a focused icon: 1.5% of the tile height, the scaled ring extent and 2px.
    fun currentFocusBufferPx(): Int {
        // Measures the first visible achievement tile, skipping leading items, so the buffer
        // follows the current tile size. Before any layout it falls back to the minimum tile size.
        val firstVisibleAchievement = gridState.layoutInfo.visibleItemsInfo.firstOrNull { itemInfo ->
            itemInfo.index >= leadingItemCount
        }
        val tileHeightPx = firstVisibleAchievement?.size?.height ?: iconTileMinSizePx
        // The scaled tile height is truncated to an int before the ring extent and fixed pixels
        // are added.
        return (tileHeightPx * (1.015f - 1f)).toInt() + iconFocusRingExtentPx + 2
    }

    // Keeps the caller's selection valid. When the selection is null or missing from the list, the
    // first id is reported back through onAchievementFocused. The revealed tooltip id is likewise
    // reset if it dropped out. An empty list changes nothing.
    LaunchedEffect(achievementIds, selectedAchievementId) {
        val firstId = achievementIds.firstOrNull()
        if (firstId != null && selectedAchievementId !in achievementIds) {
            onAchievementFocused(firstId)
        }
        if (firstId != null && revealedAchievementId.value !in achievementIds) {
            revealedAchievementId.value = firstId
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Uses two list columns from the breakpoint width upward, otherwise one.
        val listColumnCount = if (maxWidth >= listSingleColumnBreakpoint) 2 else 1

        // Reruns on view-mode, list or column-count changes but not on each selection change, so
        // moving focus between tiles does not re-scroll. It uses the selection current at launch.
        LaunchedEffect(viewMode, achievementIds, listColumnCount) {
            val targetId = effectiveSelectedId ?: return@LaunchedEffect
            val targetIndex = achievementIds.indexOf(targetId)
            if (targetIndex < 0) return@LaunchedEffect
            when (viewMode) {
                // List items are rows, so the achievement index is divided by the column count.
                // With 2 leading items, index 5 in two columns lands on item 2 + 5 / 2 = 4.
                GameAchievementsViewMode.LIST ->
                    listState.scrollToItem(leadingItemCount + targetIndex / listColumnCount)
                // The grid has one item per achievement. The negative offset asks for the focus
                // buffer as space above the target tile.
                GameAchievementsViewMode.ICONS ->
                    gridState.scrollToItem(leadingItemCount + targetIndex, -currentFocusBufferPx())
            }
            // Move focus only for an explicit selection or when the first tile owns the default focus.
            if (inputModeManager.inputMode != InputMode.Touch &&
                (selectedAchievementId != null || listTileOwnsDefaultFocus)
            ) {
                // One frame lets the scrolled-to item compose before its requester is used.
                withFrameNanos { }
                requesterFor(targetId)?.safeRequestFocus()
            }
        }
        // Points the tooltip at the selection whenever the selection or the view mode changes.
        LaunchedEffect(effectiveSelectedId, viewMode) {
            if (effectiveSelectedId != null) {
                revealedAchievementId.value = effectiveSelectedId
            }
        }

        when (viewMode) {
            GameAchievementsViewMode.LIST -> {
                val spacing = 8.dp
                // Uses ceiling division: 5 achievements in 2 columns give (5 + 1) / 2 = 3 rows.
                val rowCount = (achievements.size + listColumnCount - 1) / listColumnCount
                // Top padding is dropped when the latest-unlock row leads the list.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(top = if (renderLatestUnlockRow) 0.dp else 12.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(spacing),
                ) {
                    if (showHeader) {
                        item(key = "header") {
                            LoadedHeader(header = header)
                        }
                    }
                    if (renderLatestUnlockRow) {
                        // The latest-unlock row gets the caller's requester only when it owns
                        // default focus, and it also receives the first tile's requester.
                        item(key = "overlay-summary") {
                            LoadedOverlaySummary(
                                header = header,
                                firstFocusRequester = if (latestUnlockOwnsDefaultFocus) firstFocusRequester else null,
                                firstAchievementFocusRequester = requesterFor(firstAchievementId),
                            )
                        }
                    }
                    // Each row is keyed by the id of its first achievement, so row keys stay
                    // unique as long as ids do.
                    items(rowCount, key = { row ->
                        achievements[row * listColumnCount].id
                    }) { row ->
                        AchievementListRow(
                            row = row,
                            rowCount = rowCount,
                            spacing = spacing,
                            columnCount = listColumnCount,
                            achievements = achievements,
                            onAchievementFocused = onAchievementFocused,
                            inputModeManager = inputModeManager,
                            firstAchievementId = firstAchievementId,
                            listTileOwnsDefaultFocus = listTileOwnsDefaultFocus,
                            firstFocusRequester = firstFocusRequester,
                            achievementFocusRequesters = achievementFocusRequesters,
                        )
                    }
                }
            }
            GameAchievementsViewMode.ICONS -> {
                // cursorLocalCenter stores the focused tile's top-left offset in the grid layout,
                // not its center, and ownerSize stores that tile's size. containerSize and
                // tooltipHeight are measured sizes of the outer box and the tooltip.
                val cursorLocalCenter = remember { mutableStateOf(Offset.Zero) }
                val ownerSize = remember { mutableStateOf(IntSize.Zero) }
                val containerSize = remember { mutableStateOf(IntSize.Zero) }
                val tooltipHeight = remember { mutableStateOf(0) }
                val showIconsTooltip = remember { mutableStateOf(false) }
                val isIconsFocusScrolling = remember { mutableStateOf(false) }
                val isIconsGridScrolling = remember { mutableStateOf(false) }
                // The tooltip is hidden while a focus-driven scroll or any other grid scroll is
                // running.
                val isIconsGridMoving = isIconsFocusScrolling.value || isIconsGridScrolling.value
                val shouldShowIconsTooltip = showIconsTooltip.value && !isIconsGridMoving
                // Falls back to the first achievement when the revealed id is not found; it is
                // null only for an empty list.
                val selectedTooltipAchievement =
                    achievements.firstOrNull { it.id == revealedAchievementId.value } ?: achievements.firstOrNull()
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .onGloballyPositioned { containerSize.value = it.size },
                ) {
                    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                        val ringInset = focusDetachedRingGap + focusBorderWidth
                        // Fits as many minimum-size tiles as the width minus both ring insets
                        // allows, never fewer than one. A 600dp box with a 6dp inset and 96dp
                        // tiles gives 588 / 96 = 6.125, truncated to 6 columns.
                        val columns = maxOf(1, ((maxWidth - ringInset * 2) / iconTileMinSize).toInt())

                        // Mirrors the grid's scroll-in-progress flag into state, so the tooltip
                        // also hides during scrolls not started by a focus change.
                        LaunchedEffect(gridState) {
                            snapshotFlow { gridState.isScrollInProgress }
                                .collect { scrolling -> isIconsGridScrolling.value = scrolling }
                        }

                        // Content padding equals the ring inset, the same margin subtracted from
                        // the width when counting columns.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(columns),
                            modifier = Modifier.fillMaxSize(),
                            state = gridState,
                            contentPadding = PaddingValues(ringInset),
                        ) {
                            if (showHeader) {
                                item(key = "header", span = { GridItemSpan(maxLineSpan) }) {
                                    LoadedHeader(header = header)
                                }
                            }
                            if (renderLatestUnlockRow) {
                                item(key = "overlay-summary", span = { GridItemSpan(maxLineSpan) }) {
                                    LoadedOverlaySummary(
                                        header = header,
                                        firstFocusRequester = if (latestUnlockOwnsDefaultFocus) firstFocusRequester else null,
                                        firstAchievementFocusRequester = requesterFor(firstAchievementId),
                                    )
                                }
                            }
                            // Items are keyed by achievement id, which the focus handler uses to
                            // find the tile among the visible items.
                            items(
                                items = achievements,
                                key = { achievement -> achievement.id },
                            ) { achievement ->
                                AchievementIcon(
                                    achievement = achievement,
                                    focusRequester = requesterFor(achievement.id),
                                    modifier = Modifier
                                        .onFocusChanged { focusState ->
                                            if (focusState.isFocused) {
                                                // Focus reports the id upward first, and the tooltip
                                                // is enabled only outside touch mode.
                                                onAchievementFocused(achievement.id)
                                                showIconsTooltip.value =
                                                    inputModeManager.inputMode != InputMode.Touch
                                                // Runs in the composition's scope, so leaving
                                                // composition cancels it while the finally block
                                                // still clears the scrolling flag.
                                                coroutineScope.launch {
                                                    isIconsFocusScrolling.value = true
                                                    try {
                                                        val bufferPx = currentFocusBufferPx()
                                                        val layoutInfo = gridState.layoutInfo
                                                        val tileInfo = layoutInfo.visibleItemsInfo
                                                            .firstOrNull { it.key == achievement.id }
                                                        // A tile that is not among the visible items causes
                                                        // no scroll, and its stored position keeps its
                                                        // previous value.
                                                        if (tileInfo != null) {
                                                            // Overflow is how far the tile plus buffer reaches
                                                            // past each viewport edge. With a start of 0, a 10px
                                                            // buffer and a tile at y = 4, topOverflow is 6 and
                                                            // the grid scrolls back 6px. A 120px tile at y = 500
                                                            // with an end of 600 gives a bottomOverflow of 30,
                                                            // so the grid scrolls forward 30px.
                                                            val topOverflow =
                                                                layoutInfo.viewportStartOffset + bufferPx - tileInfo.offset.y
                                                            val bottomOverflow = tileInfo.offset.y +
                                                                tileInfo.size.height + bufferPx - layoutInfo.viewportEndOffset
                                                            if (topOverflow > 0) {
                                                                gridState.scrollBy(-topOverflow.toFloat())
                                                            } else if (bottomOverflow > 0) {
                                                                gridState.scrollBy(bottomOverflow.toFloat())
                                                            }
                                                        }
                                                        // Layout info is read again after the scroll, so the
                                                        // stored position is where the tile settled.
                                                        gridState.layoutInfo.visibleItemsInfo
                                                            .firstOrNull { it.key == achievement.id }
                                                            ?.let { settledInfo ->
                                                                cursorLocalCenter.value = Offset(
                                                                    x = settledInfo.offset.x.toFloat(),
                                                                    y = settledInfo.offset.y.toFloat(),
                                                                )
                                                                ownerSize.value = settledInfo.size
                                                            }
                                                    } finally {
                                                        isIconsFocusScrolling.value = false
                                                    }
                                                }
                                            }
                                        },
                                )
                            }
                        }
                    }

                    // The tooltip is composed only while visible and once the outer box has a
                    // measured size. Its remembered alpha target is discarded each time the block
                    // leaves composition.
                    if (selectedTooltipAchievement != null && shouldShowIconsTooltip && containerSize.value.width > 0 && containerSize.value.height > 0) {
                        val tooltipAlphaTarget = remember {
                            mutableStateOf(1f)
                        }
                        // On each new achievement the target drops to 0 for one frame and then
                        // returns to 1, retargeting the 150ms animation.
                        LaunchedEffect(selectedTooltipAchievement.id) {
                            tooltipAlphaTarget.value = 0f
                            withFrameNanos { }
                            tooltipAlphaTarget.value = 1f
                        }
                        val animatedTooltipAlpha by animateFloatAsState(
                            targetValue = tooltipAlphaTarget.value,
                            animationSpec = tween(durationMillis = 150),
                            label = "tooltipAlpha",
                        )
                        val tooltipVisualGapPx = with(density) { 10.dp.toPx() }
                        // The tooltip is half the container's width.
                        val tooltipMaxWidth = containerSize.value.width / 2f
                        val tileCenterX = cursorLocalCenter.value.x + (ownerSize.value.width / 2f)
                        val tileCenterY = cursorLocalCenter.value.y + (ownerSize.value.height / 2f)
                        // A tile whose center lies below the container's middle gets the tooltip
                        // above it. In an 800px box, a 100px tile at y 500 has center 550 > 400,
                        // so a 120px tooltip with a 10px gap goes at 500 - 10 - 120 = 370.
                        val placeTopHalf = tileCenterY > containerSize.value.height / 2f
                        // Placement above is clamped to the top edge. Placement below is clamped
                        // so the tooltip's bottom stays inside the box, or at 0 when the tooltip
                        // is taller than the box. tooltipHeight comes from the previous layout, so
                        // it is 0 at first.
                        val tooltipOffsetY = if (placeTopHalf) {
                            (
                                cursorLocalCenter.value.y - tooltipVisualGapPx - tooltipHeight.value
                            ).coerceAtLeast(0f)
                        } else {
                            (
                                cursorLocalCenter.value.y + ownerSize.value.height + tooltipVisualGapPx
                            ).coerceAtMost((containerSize.value.height - tooltipHeight.value).toFloat().coerceAtLeast(0f))
                        }
                        // Centers the tooltip on the tile and clamps it inside the box. In a
                        // 1000px box the width is 500, so a tile centered at x 100 gives 100 - 250
                        // = -150, clamped to 0.
                        val tooltipOffsetX = (tileCenterX - (tooltipMaxWidth / 2f))
                            .coerceIn(0f, (containerSize.value.width - tooltipMaxWidth).coerceAtLeast(0f))

                        // Offsets are measured from the outer box's top-start corner; the grid
                        // fills this same box, so tile offsets share that origin.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .offset {
                                    IntOffset(
                                        x = tooltipOffsetX.toInt(),
                                        y = tooltipOffsetY.toInt(),
                                    )
                                }
                                .width(with(density) { tooltipMaxWidth.toDp() })
                                .onGloballyPositioned { coordinates ->
                                    tooltipHeight.value = coordinates.size.height
                                }
                                .graphicsLayer { alpha = animatedTooltipAlpha },
                        ) {
                            AchievementTooltip(
                                achievement = selectedTooltipAchievement,
                            )
                        }
                    }
                }
            }
        }
    }
}
