package com.obnelia.launcher.ui.home

import android.os.SystemClock
import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.reorder.LazyGridReorderDragLayout
import com.obnelia.launcher.ui.home.reorder.PlatformGridReorderHandle
import com.obnelia.launcher.ui.home.reorder.PlatformReorderFooter
import com.obnelia.launcher.ui.home.reorder.ReorderDragController
import com.obnelia.launcher.ui.home.reorder.rememberJiggleClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Background prefetch reaches this many rows on each side of the active row. With 3 columns and
 * active index 10 it covers indices 0..22, clamped to the last index.
 */
private const val PLATFORM_BG_PREFETCH_RADIUS_ROWS = 4

@Composable
fun PlatformBrowserGridContent(
    platforms: List<PlatformWithDetails>,
    activePlatformIndex: Int,
    onPlatformIndexChanged: (Int) -> Unit,
    onEnterPlatform: (Int) -> Unit,
    reorderHandle: PlatformGridReorderHandle = PlatformGridReorderHandle.disabled,
    onPlatformFocused: (Int) -> Unit = {},
    selectedLabel: String? = null,
    showLabels: Boolean = false,
    isFocused: Boolean = true,
    foreground: PlatformCardForeground = PlatformCardForeground.Logo,
    config: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    isEntering: Boolean = false,
    isExiting: Boolean = false,
    onAnimationComplete: () -> Unit = {},
    isPassive: Boolean = false,
    bottomInsetDp: Float = 0f,
    topInsetDp: Float = 0f,
    showHeader: Boolean = false,
    showFooter: Boolean = false,
    showHint: Boolean = false,
    onCardBoundsChanged: (Rect) -> Unit = {},
    onCardSnapshot: (PlatformCardFrameSnapshot) -> Unit = {},
    alphaState: State<Float>? = null,
    modifier: Modifier = Modifier
) {
    // Later steps call coerceIn(0, platforms.lastIndex), which throws on an empty list. Returning
    // here keeps that call safe.
    if (platforms.isEmpty()) {
        PlatformBrowserEmptyState(modifier)
        return
    }

    val safeColumns = effectivePlatformGridColumns(config)
    val isHorizontal = config.gridOrientation ==
        PlatformGridOrientation.Horizontal

    val topPadding = overlayContentPadding(topInsetDp, 8.dp)
    // Example: a 48 dp bottom inset gives 64 dp. With no inset the padding is 16 dp.
    val bottomPadding = if (bottomInsetDp > 0f) (bottomInsetDp + 16f).dp else 16.dp
    // A horizontal grid uses this larger value at both ends, so its rows sit symmetric between the
    // overlays.
    val mainAxisPadding = maxOf(topPadding, bottomPadding)
    val horizontalGridEdgePaddingDp = if (isHorizontal) {
        mainAxisPadding
    } else {
        HomeLayoutDefaults.screenHorizontalPadding
    }

    val view = LocalView.current
    val soundManager = LocalSoundManager.current

    // The remember is keyed on list size. When the list changes, the tracker resets to the current
    // index, so no tick fires for that change.
    var lastHapticPlatformIndex by remember(platforms.size) {
        mutableIntStateOf(activePlatformIndex)
    }

    // The index is recorded even in passive mode. Leaving passive mode then gives no tick for
    // moves that happened while passive.
    LaunchedEffect(activePlatformIndex, isPassive) {
        if (!isPassive && activePlatformIndex != lastHapticPlatformIndex) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        }
        lastHapticPlatformIndex = activePlatformIndex
    }

    // Start the grid scrolled to the row that contains the active platform.
    val initialFirstVisibleIndex = remember(platforms.size, safeColumns, activePlatformIndex) {
        val safeLimitColumn = safeColumns.coerceAtLeast(1)
        activePlatformIndex.coerceAtLeast(0) / safeLimitColumn * safeLimitColumn
    }
    val gridState = rememberLazyGridState(initialFirstVisibleIndex)
    val reorderLayout = remember(gridState, config.gridOrientation) {
        LazyGridReorderDragLayout(gridState, config.gridOrientation)
    }
    val reorderController = remember(reorderLayout) { ReorderDragController(reorderLayout) }
    val density = LocalDensity.current
    // Runs after every successful composition. The controller always sees the current handle,
    // density and edge padding without being recreated.
    SideEffect {
        reorderController.update(reorderHandle, density, reorderLayout, horizontalGridEdgePaddingDp)
    }
    // Keep scrolling once per frame while a dragged card sits near an edge.
    LaunchedEffect(reorderController.isDragging) {
        while (reorderController.isDragging) {
            val velocity = reorderController.autoScrollVelocity
            if (velocity != 0f) {
                gridState.scrollBy(velocity)
                reorderController.onAutoScrolled()
            }
            withFrameNanos { }
        }
    }

    // Grids of two columns or fewer get wider gaps.
    val spacingDp = if (safeColumns <= 2) 24.dp else 16.dp
    val rowSpacingPx = with(density) { spacingDp.toPx() }.roundToInt()
    val overlayBottomInsetPx = with(density) { bottomInsetDp.dp.toPx() }.roundToInt()
    val overlayTopInsetPx = with(density) { topInsetDp.dp.toPx() }.roundToInt()
    val screenHorizontalPaddingPx = with(density) {
        HomeLayoutDefaults.screenHorizontalPadding.roundToPx()
    }

    // These trackers reset whenever the list size or column count changes.
    var previousIndex by remember(platforms.size, safeColumns) {
        mutableIntStateOf(activePlatformIndex.coerceAtLeast(0))
    }
    var lastScrollTimeMs by remember(platforms.size, safeColumns) { mutableLongStateOf(0L) }
    var isRapidScrolling by remember(platforms.size, safeColumns) { mutableStateOf(false) }

    val context = LocalContext.current
    val imageLoader = Coil.imageLoader(context)
    var lastPrefetchedRow by remember(platforms.size, safeColumns) { mutableIntStateOf(-1) }
    // Only the background URIs are used as the prefetch key. Changes to other platform fields do
    // not restart the prefetch.
    val imageRequestSignatures = remember(platforms) {
        platforms.map { platformWithDetails ->
            platformWithDetails.platform.backgroundImageUri.orEmpty()
        }
    }

    LaunchedEffect(activePlatformIndex, safeColumns, imageRequestSignatures) {
        if (platforms.isEmpty()) return@LaunchedEffect
        val columns = safeColumns.coerceAtLeast(1)
        // The active index is clamped, so an out-of-range index still gives a valid row.
        val active = activePlatformIndex.coerceIn(0, platforms.lastIndex)
        val activeRow = active / columns
        // Skip prefetching until the focus has moved at least two rows away.
        if (lastPrefetchedRow >= 0 && abs(activeRow - lastPrefetchedRow) < 2) return@LaunchedEffect
        lastPrefetchedRow = activeRow
        val firstIndex = (active - (columns * PLATFORM_BG_PREFETCH_RADIUS_ROWS))
            .coerceAtLeast(0)
        val lastIndex = (active + (columns * PLATFORM_BG_PREFETCH_RADIUS_ROWS))
            .coerceAtMost(platforms.lastIndex)

        (firstIndex..lastIndex)
            .asSequence()
            .mapNotNull { index -> platforms.getOrNull(index)?.platform?.backgroundImageUri }
            .filter { backgroundImageUri -> backgroundImageUri.isNotBlank() }
            .distinct()
            .forEach { backgroundImageUri ->
                imageLoader.enqueue(
                    ImageRequest.Builder(context)
                        .data(backgroundImageUri)
                        .size(PlatformImageDecode.backgroundForColumns(columns))
                        .memoryCacheKey(
                            platformImageMemoryCacheKey("bg", backgroundImageUri, columns)
                        )
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                )
            }
    }

    val enterAlpha = animateFloatAsState(
        targetValue = if (isEntering) 0f else 1f,
        animationSpec = tween(600),
        label = "platformGridEnterAlpha"
    )
    val enterScale = animateFloatAsState(
        targetValue = if (isEntering) 1.1f else 1f,
        animationSpec = tween(600),
        label = "platformGridEnterScale"
    )
    val exitAlpha = animateFloatAsState(
        targetValue = if (isExiting || !isEntering) 1f else 0f,
        animationSpec = tween(600),
        label = "platformGridExitAlpha"
    )
    val exitScale = animateFloatAsState(
        targetValue = if (isExiting || !isEntering) 1f else 1.1f,
        animationSpec = tween(600),
        label = "platformGridExitScale"
    )
    val transitionAnimations = remember(enterAlpha, enterScale, exitAlpha, exitScale) {
        PlatformBrowserTransitionAnimations(enterAlpha, enterScale, exitAlpha, exitScale)
    }

    // rememberUpdatedState lets the effect call the newest callback without restarting.
    val latestOnAnimationComplete by rememberUpdatedState(onAnimationComplete)
    LaunchedEffect(isEntering) {
        if (!isEntering) return@LaunchedEffect
        // The effect waits for the 600 ms fade to reach 0 before reporting completion. If
        // isEntering turns false first, the effect is cancelled and the callback never runs.
        snapshotFlow { transitionAnimations.enterAlpha.value }.first { alpha -> alpha <= 0f }
        latestOnAnimationComplete()
    }

    // Bring the row of the active platform into view, picking instant or animated
    // scrolling from how fast the user is navigating.
    LaunchedEffect(activePlatformIndex, safeColumns, platforms.size, rowSpacingPx) {
        if (platforms.isEmpty()) return@LaunchedEffect
        // While a card is dragged, the reorder auto-scroll owns scrolling. Following focus here
        // would fight it.
        if (reorderController.isDragging) return@LaunchedEffect
        val columns = safeColumns.coerceAtLeast(1)
        val targetIndex = activePlatformIndex.coerceIn(0, platforms.lastIndex)
        val rowStartIndex = targetIndex / columns * columns
        val now = SystemClock.elapsedRealtime()
        val indexDelta = abs(targetIndex - previousIndex)
        val indexChanged = indexDelta > 0
        // A first move or an unchanged index reports Long.MAX_VALUE, meaning no recent scroll.
        val elapsedSinceLastScrollMs = if (indexChanged && lastScrollTimeMs > 0L) {
            now - lastScrollTimeMs
        } else {
            Long.MAX_VALUE
        }
        val layoutInfo = gridState.layoutInfo
        val viewportItems = platformGridViewportItems(layoutInfo, config.gridOrientation)
        val scaleMarginPx = platformGridActiveCardScaleMarginPx(
            columns,
            config.animateActiveCard,
            isRapidScrolling,
            viewportItems
        )
        val insets = platformGridMainAxisInsetsPx(
            config.gridOrientation,
            overlayTopInsetPx,
            overlayBottomInsetPx,
            screenHorizontalPaddingPx
        )
        val visibleDelta = platformGridRowScrollDeltaToFullyVisible(
            rowStartIndex,
            columns,
            viewportItems,
            layoutInfo.viewportStartOffset + insets.startPx,
            layoutInfo.viewportEndOffset - insets.endPx,
            scaleMarginPx
        )
        // The off-screen estimate is used only when no visible-row delta could be computed.
        val offscreenDelta = if (visibleDelta == null) {
            platformGridOffscreenRowScrollDelta(rowStartIndex, columns, viewportItems, rowSpacingPx)
        } else {
            null
        }
        // A delta of 0 means the row already fits inside the inset viewport, so no scroll is
        // needed.
        val alreadyVisible = visibleDelta == 0f
        // previousIndex and the timestamp update before any suspending scroll. If a new index
        // cancels this effect mid-scroll, it measures from here.
        if (indexChanged) {
            previousIndex = targetIndex
            lastScrollTimeMs = now
        }
        if (!alreadyVisible && indexChanged) {
            val firstVisibleRow = gridState.firstVisibleItemIndex / columns
            val mode = platformGridScrollMode(
                elapsedSinceLastScrollMs,
                indexDelta,
                columns,
                abs(rowStartIndex / columns - firstVisibleRow)
            )
            isRapidScrolling = mode.rapidNavigation
            val scrollDelta = visibleDelta ?: offscreenDelta
            // Deltas of half a pixel or less fall back to scrolling to the row's first item. This
            // avoids sub-pixel scrollBy calls.
            if (scrollDelta != null && abs(scrollDelta) > 0.5f) {
                scrollByMode(gridState, scrollDelta, mode.useInstantScroll)
            } else if (mode.useInstantScroll) {
                gridState.scrollToItem(rowStartIndex)
            } else {
                gridState.animateScrollToItem(rowStartIndex)
            }
            applyPlatformGridScrollCorrectionIfNeeded(
                gridState,
                rowStartIndex,
                columns,
                config.animateActiveCard,
                isRapidScrolling,
                mode.useInstantScroll,
                rowSpacingPx,
                config.gridOrientation,
                overlayBottomInsetPx,
                overlayTopInsetPx,
                screenHorizontalPaddingPx
            )
        } else {
            isRapidScrolling = false
        }
        // The 120 ms delay acts as a debounce. A new index cancels the effect during the wait, so
        // the final correction runs only once navigation pauses. It uses non-rapid, non-instant
        // settings.
        if (!isRapidScrolling) return@LaunchedEffect
        // Once rapid navigation settles, settle the row with a final non-rapid correction.
        delay(120L)
        isRapidScrolling = false
        applyPlatformGridScrollCorrectionIfNeeded(
            gridState,
            rowStartIndex,
            columns,
            config.animateActiveCard,
            false,
            false,
            rowSpacingPx,
            config.gridOrientation,
            overlayBottomInsetPx,
            overlayTopInsetPx,
            screenHorizontalPaddingPx
        )
    }

    // The transition and alpha values are read inside graphicsLayer. Animating them changes only
    // the drawing and does not recompose the grid.
    Box(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer {
                val scale = transitionAnimations.scale(isEntering)
                scaleX = scale
                scaleY = scale
                // An external alphaState multiplies the transition alpha. Null counts as fully
                // opaque.
                alpha = transitionAnimations.alpha(isEntering) * (alphaState?.value ?: 1f)
            }
    ) {
        // These flags reset each time reorder mode turns on or off.
        var jiggleAwake by remember(reorderHandle.isActive) { mutableStateOf(true) }
        var jiggleAsleep by remember(reorderHandle.isActive) { mutableStateOf(false) }
        val jiggleDragging = reorderController.isDragging
        val jiggleScrolling = gridState.isScrollInProgress
        // In reorder mode the cards jiggle, calm down after a pause and stop entirely a bit later.
        LaunchedEffect(reorderHandle.isActive, activePlatformIndex, jiggleDragging, jiggleScrolling) {
            if (!reorderHandle.isActive) return@LaunchedEffect
            jiggleAwake = true
            jiggleAsleep = false
            // While dragging or scrolling, the jiggle stays awake and no timer runs.
            if (jiggleDragging || jiggleScrolling) return@LaunchedEffect
            // After 3.5 s idle the amplitude fades to 0 over 350 ms. The clock stops only once
            // that fade has had time to finish.
            delay(3500L)
            jiggleAwake = false
            delay(350L)
            jiggleAsleep = true
        }
        val jiggleAmplitude = animateFloatAsState(
            targetValue = if (jiggleAwake) 1f else 0f,
            animationSpec = tween(350),
            label = "jiggleAmplitude"
        )
        // The clock runs only in reorder mode and only while the jiggle is not asleep.
        val jiggleClock = rememberJiggleClock(reorderHandle.isActive && !jiggleAsleep)

        // Horizontal grids use the shared main-axis padding at both ends. Vertical grids keep
        // separate top and bottom insets.
        val contentPadding = if (isHorizontal) {
            PaddingValues(
                start = HomeLayoutDefaults.screenHorizontalPadding,
                top = mainAxisPadding,
                end = HomeLayoutDefaults.screenHorizontalPadding,
                bottom = mainAxisPadding
            )
        } else {
            PaddingValues(
                start = HomeLayoutDefaults.screenHorizontalPadding,
                top = topPadding,
                end = HomeLayoutDefaults.screenHorizontalPadding,
                bottom = bottomPadding
            )
        }

        val gridModifier = Modifier
            .fillMaxSize()
            .graphicsLayer(clip = false)
            .then(
                if (reorderHandle.isEnabled) {
                    // The reorder gesture starts only after a long press, so normal taps and
                    // scrolling still work. Consuming each drag change keeps the grid's own
                    // scrolling from reacting to the same drag.
                    Modifier.pointerInput(reorderController) {
                        detectDragGesturesAfterLongPress(
                            onDragStart = { offset -> reorderController.startDrag(offset) },
                            onDragEnd = { reorderController.endDrag() },
                            onDragCancel = { reorderController.endDrag() },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                reorderController.drag(dragAmount)
                            }
                        )
                    }
                } else {
                    Modifier
                }
            )
        if (isHorizontal) {
            // In the horizontal grid, safeColumns is the number of rows.
            LazyHorizontalGrid(
                rows = GridCells.Fixed(safeColumns),
                modifier = gridModifier,
                state = gridState,
                contentPadding = contentPadding,
                horizontalArrangement = Arrangement.spacedBy(spacingDp),
                verticalArrangement = Arrangement.spacedBy(spacingDp)
            ) {
                // Items are keyed by platform id, so each card keeps its state when the order
                // changes.
                itemsIndexed(
                    items = platforms,
                    key = { _, platform -> platform.platform.id }
                ) { idx, platform ->
                    PlatformBrowserGridItem(
                        platform = platform,
                        idx = idx,
                        activePlatformIndex = activePlatformIndex,
                        reorderController = reorderController,
                        jiggleClock = jiggleClock,
                        columns = safeColumns,
                        reorderHandle = reorderHandle,
                        jiggleAmplitude = jiggleAmplitude,
                        config = config,
                        showHeader = showHeader,
                        selectedLabel = selectedLabel,
                        showLabels = showLabels,
                        isFocused = isFocused,
                        foreground = foreground,
                        showFooter = showFooter,
                        showHint = showHint,
                        onCardBoundsChanged = onCardBoundsChanged,
                        onCardSnapshot = onCardSnapshot,
                        isPassive = isPassive,
                        soundManager = soundManager,
                        onPlatformFocused = onPlatformFocused,
                        onPlatformIndexChanged = onPlatformIndexChanged,
                        onEnterPlatform = onEnterPlatform,
                        isRapidScrolling = isRapidScrolling
                    )
                }
            }
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(safeColumns),
                modifier = gridModifier,
                state = gridState,
                contentPadding = contentPadding,
                verticalArrangement = Arrangement.spacedBy(spacingDp),
                horizontalArrangement = Arrangement.spacedBy(spacingDp)
            ) {
                itemsIndexed(
                    items = platforms,
                    key = { _, platform -> platform.platform.id }
                ) { idx, platform ->
                    PlatformBrowserGridItem(
                        platform = platform,
                        idx = idx,
                        activePlatformIndex = activePlatformIndex,
                        reorderController = reorderController,
                        jiggleClock = jiggleClock,
                        columns = safeColumns,
                        reorderHandle = reorderHandle,
                        jiggleAmplitude = jiggleAmplitude,
                        config = config,
                        showHeader = showHeader,
                        selectedLabel = selectedLabel,
                        showLabels = showLabels,
                        isFocused = isFocused,
                        foreground = foreground,
                        showFooter = showFooter,
                        showHint = showHint,
                        onCardBoundsChanged = onCardBoundsChanged,
                        onCardSnapshot = onCardSnapshot,
                        isPassive = isPassive,
                        soundManager = soundManager,
                        onPlatformFocused = onPlatformFocused,
                        onPlatformIndexChanged = onPlatformIndexChanged,
                        onEnterPlatform = onEnterPlatform,
                        isRapidScrolling = isRapidScrolling
                    )
                }
            }
        }

        // The footer uses the same inset-plus-16 dp offset as the grid's bottom padding.
        if (reorderHandle.isActive) {
            PlatformReorderFooter(
                onExit = reorderHandle.onExit,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = (bottomInsetDp + 16f).dp),
            )
        }
    }
}
