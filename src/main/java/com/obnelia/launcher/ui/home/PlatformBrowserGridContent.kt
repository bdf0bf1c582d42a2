/*
 * Renders the launcher's platform browser as a lazy vertical or horizontal grid of platform cards.
 * As the active index changes it keeps that card's row inside the visible area, and it supports
 * long-press drag reordering with a jiggle animation. PlatformBrowserGridContent owns the grid
 * state and runs effects keyed on the active index: a haptic tick, a Coil prefetch of nearby
 * background images, and a scroll whose size comes from pure geometry helpers that measure visible
 * items along the scroll axis, followed by up to two correction passes. PlatformGridCard draws one
 * card from a cropped background image or looping video, a logo, icon or title foreground, and a
 * focus outline that is either a swept rounded rectangle or a ring bitmap traced from the artwork,
 * and it reports its scaled bounds and captured frames through callbacks.
 * handlePlatformBrowserGridNavigation turns D-pad keys into the next index, swapping the roles of
 * rows and columns for horizontal grids.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridLayoutInfo
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.geometry.Rect
import kotlin.math.abs
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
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
import kotlin.math.roundToInt
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.ui.home.background.LoopingVideoBackground
import com.obnelia.launcher.ui.home.background.VideoBackgroundPlaybackFailures
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import com.obnelia.launcher.ui.image.AnimatedAsyncImageFrameCapture
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import com.obnelia.launcher.ui.util.perspectiveSafeCompositing
import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import com.obnelia.launcher.ui.util.unclippedBoundsInRoot
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import coil.compose.AsyncImagePainter
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.obnelia.launcher.ui.designsystem.style.launcherTitleTextShadow
import kotlin.math.ceil
import kotlin.math.min
import android.graphics.Color as AndroidColor
import android.view.KeyEvent

private const val GRID_LARGE_SCROLL_ROW_DISTANCE = 3
private const val GRID_RAPID_SCROLL_THRESHOLD_MS = 90L
private const val GRID_RAPID_SCROLL_SETTLE_MS = 120L

// Maps the visible grid items to their start offset and extent along the scroll axis.
private fun platformGridViewportItems(
    layoutInfo: LazyGridLayoutInfo,
    orientation: PlatformGridOrientation,
): List<PlatformGridViewportItem> {
    // Horizontal grids scroll along x, so offset.x and width are taken; vertical grids use
    // offset.y and height. Only items currently laid out appear, so the list is empty before the
    // first layout pass and may hold just part of a row at the viewport edges.
    return layoutInfo.visibleItemsInfo.map { item ->
        PlatformGridViewportItem(
            index = item.index,
            mainAxisOffset = if (orientation == PlatformGridOrientation.Horizontal) {
                item.offset.x
            } else {
                item.offset.y
            },
            mainAxisSize = if (orientation == PlatformGridOrientation.Horizontal) {
                item.size.width
            } else {
                item.size.height
            },
        )
    }
}

/**
 * Scales the rect about its own center. For example, a 100×50 rect centered at (50, 25) with scale
 * 1.05 becomes 105×52.5, spanning x from −2.5 to 102.5 and keeping the same center. Scale 1
 * returns the receiver unchanged.
 */
private fun Rect.expandFromCenter(scale: Float): Rect {
    if (scale == 1f) return this
    val halfWidth = (right - left) * scale / 2f
    val halfHeight = (bottom - top) * scale / 2f
    return Rect(
        left = center.x - halfWidth,
        top = center.y - halfHeight,
        right = center.x + halfWidth,
        bottom = center.y + halfHeight,
    )
}

/**
 * Deltas of 0.5 px or less are ignored, so sub-pixel remnants never start an animation. With quick
 * set, scrollBy jumps in one step; otherwise animateScrollBy runs the default animation. Both
 * suspend until the scroll is done, so a caller reading layoutInfo afterwards sees the moved
 * layout.
 */
private suspend fun LazyGridState.scrollByMode(
    deltaPx: Float,
    quick: Boolean,
) {
    val delta = deltaPx
    if (abs(delta) <= GRID_SCROLL_EPSILON_PX) return
    if (quick) {
        scrollBy(delta)
    } else {
        animateScrollBy(delta)
    }
}

/**
 * Full-bleed foreground art only for full-size media on the icon path when the artwork is
 * known to be opaque.
 */
fun platformForegroundFillsCard(
    imageRole: String,
    mediaSize: PlatformCardMediaSize,
    artworkKnownOpaque: Boolean,
): Boolean = mediaSize == PlatformCardMediaSize.Full &&
    imageRole == "icon" &&
    artworkKnownOpaque

private const val ENTER_ANIMATION_COMPLETE_ALPHA = 0.01f
private const val BORDER_ROTATION_DURATION_MS = 4000
private const val REORDER_FOOTER_BOTTOM_PADDING_DP = 16f

private const val ACTIVE_CARD_SCALE = 1.05f
private const val ACTIVE_CARD_SCALE_TWO_COLUMNS = 1.015f
private const val ACTIVE_CARD_ANIMATION_DURATION_MS = 300
private const val PLATFORM_CARD_ASPECT_RATIO_SQUARE = 1f
private const val PLATFORM_CARD_ASPECT_RATIO_LANDSCAPE = 16f / 9f
private const val PLATFORM_CARD_ASPECT_RATIO_VERTICAL = 2f / 3f
private const val VIGNETTE_EDGE_ALPHA = 0.7f
private const val VIGNETTE_GRADIENT_RADIUS = 800f
const val CARD_CORNER_RADIUS_DP = 12f
const val CARD_BORDER_WIDTH_DP = 2f
private const val PLATFORM_GRID_PREFETCH_ROW_RANGE = 4
private const val PLATFORM_GRID_PREFETCH_RETRIGGER_ROWS = 2

private const val GRID_ACTIVE_CARD_MARGIN_EXTRA_FRACTION = 0.005f
private const val GRID_ACTIVE_CARD_MARGIN_EXTRA_BASE_PX = 2f
private const val GRID_CONTINUOUS_EFFECTS_MAX_COLUMNS = 4
private const val GRID_ANIMATED_MEDIA_MAX_COLUMNS = 6

private const val FRAME_SNAPSHOT_MAX_LONG_PX = 1024
private const val FRAME_SNAPSHOT_MIN_SHORT_PX = 512

private const val GRID_CONTENT_TOP_PADDING_DP = 8f

private const val GRID_CONTENT_BOTTOM_PADDING_DP = 16f

private const val GRID_OVERLAY_BOTTOM_PADDING_EXTRA_DP = 16f

private const val GRID_ITEM_SPACING_DP = 16f
private const val GRID_ITEM_SPACING_TWO_COLUMNS_DP = 24f
private const val TITLE_COLUMNS_STEP_7 = 7
private const val GRID_SCROLL_CORRECTION_MAX_PASSES = 2
private const val GRID_SCROLL_EPSILON_PX = 0.5f
private const val REORDER_AUTO_SCROLL_THRESHOLD_DP = 56f
private const val REORDER_AUTO_SCROLL_MAX_SPEED_DP_PER_FRAME = 14f

private const val JIGGLE_IDLE_TIMEOUT_MS = 3500L
private const val JIGGLE_SLEEP_FADE_MS = 350
private const val TITLE_FONT_SIZE_FACTOR = 0.11f
private const val TITLE_FONT_SIZE_MAX_SP = 28f
private const val TITLE_FONT_SIZE_MIN_SP = 11f
private const val TITLE_LINE_HEIGHT_FACTOR = 1.2f
private const val TITLE_ICON_SIZE_FACTOR = 1.15f
private const val TITLE_ICON_SPACING_DP = 6f
private const val TITLE_TWO_LINE_ASPECT_THRESHOLD = 1.1f
private const val CARD_MEDIA_HALF_SIZE_FRACTION = 0.5f
private const val CARD_MEDIA_MAX_SIZE_FRACTION = 0.75f

private const val REORDER_JIGGLE_TRANSLATE_DP_SMALL = 1.9f
private const val REORDER_JIGGLE_TRANSLATE_DP_MEDIUM = 1.4f
private const val REORDER_JIGGLE_TRANSLATE_DP_LARGE = 0.9f
private const val REORDER_JIGGLE_ROTATION_DEG_SMALL = 1.5f
private const val REORDER_JIGGLE_ROTATION_DEG_MEDIUM = 1.1f
private const val REORDER_JIGGLE_ROTATION_DEG_LARGE = 0.7f

private const val PLATFORM_SILHOUETTE_SOLID_HIGHLIGHT_MIN_HOLES = 2
private const val PLATFORM_SILHOUETTE_SOLID_HIGHLIGHT_MIN_COMPONENTS = 2
/**
 * Upper bound on traced silhouette components, passed into the outline warm config that a focused
 * card publishes.
 */
private const val PLATFORM_SILHOUETTE_MAX_COMPONENTS = 12
private const val PLATFORM_SILHOUETTE_RING_PADDING_DP = 8f
private const val CARD_TITLE_PADDING_DP = 12f

private const val WOBBLE_DEGREES = 1.9f
private const val WOBBLE_DEGREES_THREE_COLUMNS = 1.7f
private const val WOBBLE_DEGREES_TWO_COLUMNS = 1.2f
private const val WOBBLE_SQUARE_REDUCTION_FACTOR = 0.35f
private const val WOBBLE_SQUARE_REDUCTION_FACTOR_FOUR_COLUMNS = 0.9f
private const val WOBBLE_X_DURATION_MS = 3000
private const val WOBBLE_Y_DURATION_MS = 3700

/**
 * Rows on each side of the active item whose backgrounds are prefetched. The window is counted in
 * items (columns × 4) from the active index: with 4 columns and index 20 it covers indices 4
 * through 36.
 */
private const val PLATFORM_BG_PREFETCH_RADIUS_ROWS = 4

/**
 * Entry composable of the grid. An empty list gets the empty-state view. Otherwise it creates one
 * LazyGridState starting at the active row, wires a reorder drag layout and controller to it, and
 * runs effects on activePlatformIndex for haptics, background prefetch and scroll-into-view. The
 * outer Box applies the enter/exit fade and scale, multiplied by the optional external alphaState,
 * to the whole grid and hosts the reorder footer while reordering is active.
 */
@Composable
fun PlatformBrowserGridContent(
    platforms: List<PlatformWithDetails>,
    activePlatformIndex: Int,
    onPlatformIndexChanged: (Int) -> Unit,
    onEnterPlatform: (Int) -> Unit,
    reorderHandle: PlatformGridReorderHandle = PlatformGridReorderHandle.Disabled,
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
    // The early return comes before any remember or effect, and later code assumes at least one
    // item: coerceIn(0, platforms.lastIndex) would throw on the empty range 0..−1.
    if (platforms.isEmpty()) {
        PlatformBrowserEmptyState(modifier)
        return
    }

    // Column setting clamped to the range allowed for the card shape and orientation. In a
    // horizontal grid the same number is used as the fixed row count, so "columns" in the helpers
    // below means items per line across the scroll axis.
    val safeColumns = effectivePlatformGridColumns(config)
    val isHorizontal = config.gridOrientation ==
        PlatformGridOrientation.Horizontal

    val topPadding = overlayContentPadding(topInsetDp.dp, 8.dp)
    // Bottom padding is the inset plus 16 dp, or 16 dp with no inset; an inset of 40 gives 56 dp.
    val bottomPadding = if (bottomInsetDp > 0f) (bottomInsetDp + 16f).dp else 16.dp
    // A horizontal grid scrolls sideways, so the larger of the two vertical paddings goes on both
    // top and bottom. That same value is handed to the reorder layout as its cross-axis padding;
    // vertical grids pass the screen's horizontal padding instead.
    val mainAxisPadding = maxOf(topPadding, bottomPadding)
    val horizontalGridEdgePaddingDp = if (isHorizontal) {
        mainAxisPadding
    } else {
        HomeLayoutDefaults.screenHorizontalPadding
    }

    val view = LocalView.current
    val soundManager = LocalSoundManager.current

    // Remembered per list size. When the size changes it restarts at the current index, so no tick
    // plays for the index the list already had.
    var lastHapticPlatformIndex by remember(platforms.size) {
        mutableIntStateOf(activePlatformIndex)
    }

    // A tick plays only when the index differs from the last one seen and the grid is not passive.
    // The last index is updated even while passive, so leaving passive mode does not replay a tick
    // for moves made in the meantime.
    LaunchedEffect(activePlatformIndex, isPassive) {
        if (!isPassive && activePlatformIndex != lastHapticPlatformIndex) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        }
        lastHapticPlatformIndex = activePlatformIndex
    }

    // Start the grid scrolled to the row that contains the active platform.
    val initialFirstVisibleIndex = remember(platforms.size, safeColumns, activePlatformIndex) {
        val safeLimitColumn = safeColumns.coerceAtLeast(1)
        // Integer division floors to the row start: index 7 with 3 columns gives 7 / 3 * 3 = 6.
        // Negative indices clamp to 0 and columns to at least 1, so there is no division by zero.
        // rememberLazyGridState reads this only when the state is first created, so later moves
        // are handled by the scroll effect below.
        activePlatformIndex.coerceAtLeast(0) / safeLimitColumn * safeLimitColumn
    }
    val gridState = rememberLazyGridState(initialFirstVisibleIndex)
    // Keyed on the grid state and orientation, so the drag layout always measures along the
    // current scroll axis. The controller is rebuilt whenever the layout is.
    val reorderLayout = remember(gridState, config.gridOrientation) {
        LazyGridReorderDragLayout(gridState, config.gridOrientation)
    }
    val reorderController = remember(reorderLayout) { ReorderDragController(reorderLayout) }
    val density = LocalDensity.current
    // SideEffect runs after every successful composition. This pushes the newest handle callbacks,
    // and pixel thresholds for the current density, into the controller without recreating it.
    SideEffect {
        configureReorderDrag(reorderController, reorderHandle, density, reorderLayout, horizontalGridEdgePaddingDp)
    }
    // Keep scrolling once per frame while a dragged card sits near an edge.
    LaunchedEffect(reorderController.isDragging) {
        // withFrameNanos suspends until the next frame, so at most one scroll step runs per frame.
        // The loop ends when isDragging turns false, and the effect starts again when a new drag
        // begins. Velocity is in pixels per frame; onAutoScrolled is called only after a nonzero
        // step.
        while (reorderController.isDragging) {
            val velocity = reorderController.autoScrollVelocity
            if (velocity != 0f) {
                gridState.scrollBy(velocity)
                reorderController.onAutoScrolled()
            }
            withFrameNanos { }
        }
    }

    // Two or fewer columns get 24 dp gaps, more columns 16 dp. The pixel value feeds the row-step
    // fallback used when the target row is off screen.
    val spacingDp = if (safeColumns <= 2) 24.dp else 16.dp
    val rowSpacingPx = with(density) { spacingDp.toPx() }.roundToInt()
    // Overlay insets in pixels. They shrink the viewport that the scroll helpers measure against,
    // so a row hidden under an overlay counts as not visible.
    val overlayBottomInsetPx = with(density) { bottomInsetDp.dp.toPx() }.roundToInt()
    val overlayTopInsetPx = with(density) { topInsetDp.dp.toPx() }.roundToInt()
    val screenHorizontalPaddingPx = with(density) {
        HomeLayoutDefaults.screenHorizontalPadding.roundToPx()
    }

    // Previous index, last scroll time and the rapid flag all reset when the list size or column
    // count changes, so timing from an earlier layout cannot mark the next move as rapid.
    var previousIndex by remember(platforms.size, safeColumns) {
        mutableIntStateOf(activePlatformIndex.coerceAtLeast(0))
    }
    var lastScrollTimeMs by remember(platforms.size, safeColumns) { mutableLongStateOf(0L) }
    // Kept as a State object rather than only a delegate because every grid item receives it and
    // reads the current value itself.
    val isRapidScrollingState = remember(platforms.size, safeColumns) { mutableStateOf(false) }
    var isRapidScrolling by isRapidScrollingState

    val context = LocalContext.current
    // Prefetch requests use the same decode size and memory cache key as the card's own background
    // request, so a card scrolled into view can be served from memory.
    val imageLoader = Coil.imageLoader(context)
    // −1 means nothing has been prefetched yet, so the first run always prefetches.
    var lastPrefetchedRow by remember(platforms.size, safeColumns) { mutableIntStateOf(-1) }
    // One background URI per item, blank when there is none. Because this list is a key of the
    // effect below, changing any URI triggers a new prefetch even if the index stays put.
    val imageRequestSignatures = remember(platforms) {
        platforms.map { platformWithDetails ->
            platformWithDetails.platform.backgroundImageUri.orEmpty()
        }
    }

    LaunchedEffect(activePlatformIndex, safeColumns, imageRequestSignatures) {
        if (platforms.isEmpty()) return@LaunchedEffect
        val columns = safeColumns.coerceAtLeast(1)
        val active = activePlatformIndex.coerceIn(0, platforms.lastIndex)
        val activeRow = active / columns
        // Skip prefetching until the focus has moved at least two rows away.
        if (lastPrefetchedRow >= 0 && abs(activeRow - lastPrefetchedRow) < 2) return@LaunchedEffect
        lastPrefetchedRow = activeRow
        // Active index 20 with 4 columns and radius 4 gives the range 4..36, clamped to 0 and
        // lastIndex. Blank URIs are filtered out and duplicates removed, so a background shared by
        // several platforms is enqueued once. Requests are fire-and-forget; nothing awaits them.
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

    // Each of the four animations runs 600 ms. The enter pair targets alpha 0 and scale 1.1
    // whenever isEntering is set; the exit pair does so only when isEntering is set without
    // isExiting. In every other case all four target 1.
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
    // The State objects themselves are handed over, not their values. The graphicsLayer block
    // below reads them through scale and alpha at draw time.
    val transitionAnimations = remember(enterAlpha, enterScale, exitAlpha, exitScale) {
        PlatformBrowserTransitionAnimations(enterAlpha, enterScale, exitAlpha, exitScale)
    }

    // rememberUpdatedState lets the effect call the newest callback without restarting when the
    // caller passes a fresh lambda.
    val latestOnAnimationComplete by rememberUpdatedState(onAnimationComplete)
    LaunchedEffect(isEntering) {
        if (!isEntering) return@LaunchedEffect
        // Suspends until enter alpha reaches 0, which is the end of the 600 ms fade. If isEntering
        // turns false first, the effect is cancelled and the callback never fires.
        snapshotFlow { transitionAnimations.enterAlpha.value }.first { alpha -> alpha <= 0f }
        latestOnAnimationComplete()
    }

    // Bring the row of the active platform into view, picking instant or animated
    // scrolling from how fast the user is navigating.
    LaunchedEffect(activePlatformIndex, safeColumns, platforms.size, rowSpacingPx) {
        if (platforms.isEmpty()) return@LaunchedEffect
        // No scroll-into-view while dragging, because the drag loop owns scrolling then.
        // isDragging is not a key, so the end of a drag alone does not rerun this effect.
        if (reorderController.isDragging) return@LaunchedEffect
        val columns = safeColumns.coerceAtLeast(1)
        val targetIndex = activePlatformIndex.coerceIn(0, platforms.lastIndex)
        val rowStartIndex = targetIndex / columns * columns
        val now = SystemClock.elapsedRealtime()
        val indexDelta = abs(targetIndex - previousIndex)
        val indexChanged = indexDelta > 0
        // Elapsed time is measured only on a real index change with a previous scroll on record.
        // Otherwise Long.MAX_VALUE makes the move count as slow.
        val elapsedSinceLastScrollMs = if (indexChanged && lastScrollTimeMs > 0L) {
            now - lastScrollTimeMs
        } else {
            Long.MAX_VALUE
        }
        val layoutInfo = gridState.layoutInfo
        val viewportItems = platformGridViewportItems(layoutInfo, config.gridOrientation)
        // Room reserved for the scaled active card, taken from the largest visible item. A 300 px
        // item at scale 1.05 gives ceil(7.5 + 1.5 + 2) = 11 px.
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
        // The scale margin is passed as viewport padding, so the row must clear it at both edges.
        // Null means no item of the target row is visible; 0 means the row already fits inside the
        // inset viewport.
        val visibleDelta = platformGridRowScrollDeltaToFullyVisible(
            rowStartIndex,
            columns,
            viewportItems,
            layoutInfo.viewportStartOffset + insets.startPx,
            layoutInfo.viewportEndOffset - insets.endPx,
            scaleMarginPx
        )
        // A distance is estimated from the row step only when the row has no visible item at all.
        val offscreenDelta = if (visibleDelta == null) {
            platformGridOffscreenRowScrollDelta(rowStartIndex, columns, viewportItems, rowSpacingPx)
        } else {
            null
        }
        val alreadyVisible = visibleDelta == 0f
        // Bookkeeping is done before the scroll suspends. If a new index cancels this effect
        // mid-scroll, the next run already measures its gap and distance from this move.
        if (indexChanged) {
            previousIndex = targetIndex
            lastScrollTimeMs = now
        }
        if (!alreadyVisible && indexChanged) {
            val firstVisibleRow = gridState.firstVisibleItemIndex / columns
            // Row distance is counted from the first visible row to the target row, not from the
            // previous index.
            val mode = platformGridScrollMode(
                elapsedSinceLastScrollMs,
                indexDelta,
                columns,
                abs(rowStartIndex / columns - firstVisibleRow)
            )
            // The rapid flag is set before scrolling, so the correction pass below and every item
            // reading isRapidScrollingState agree on it. While it is set, the scale margin is 0.
            isRapidScrolling = mode.rapidNavigation
            val scrollDelta = visibleDelta ?: offscreenDelta
            // A measured or estimated delta above 0.5 px scrolls by pixels. Without one, the grid
            // falls back to scrolling the row's first item to the viewport start, instantly or
            // animated according to the mode.
            if (scrollDelta != null && abs(scrollDelta) > 0.5f) {
                gridState.scrollByMode(scrollDelta, mode.useInstantScroll)
            } else if (mode.useInstantScroll) {
                gridState.scrollToItem(rowStartIndex)
            } else {
                gridState.animateScrollToItem(rowStartIndex)
            }
            // The first scroll has changed the layout, so the correction re-measures and nudges
            // the row fully inside the insets and the scale margin.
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
            // No index change, or the row is already visible: nothing scrolls, and a pending rapid
            // state is cleared.
            isRapidScrolling = false
        }
        // After a rapid move the effect waits 120 ms. A newer index cancels it during that wait,
        // so the settle pass runs only once input pauses; it then re-corrects with the scale
        // margin restored and an animated scroll.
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

    Box(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer {
                // The whole grid is scaled and faded in one layer. Alpha is the transition alpha
                // multiplied by alphaState, or by 1 when none is given.
                val scale = transitionAnimations.scale(isEntering)
                scaleX = scale
                scaleY = scale
                alpha = transitionAnimations.alpha(isEntering) * (alphaState?.value ?: 1f)
            }
    ) {
        // Both jiggle flags start awake each time reorder mode is switched on or off.
        var jiggleAwake by remember(reorderHandle.isActive) { mutableStateOf(true) }
        var jiggleAsleep by remember(reorderHandle.isActive) { mutableStateOf(false) }
        val jiggleDragging = reorderController.isDragging
        val jiggleScrolling = gridState.isScrollInProgress
        // In reorder mode the cards jiggle, calm down after a pause and stop entirely a bit later.
        LaunchedEffect(reorderHandle.isActive, activePlatformIndex, jiggleDragging, jiggleScrolling) {
            if (!reorderHandle.isActive) return@LaunchedEffect
            jiggleAwake = true
            jiggleAsleep = false
            // Any index change, drag or scroll restarts this effect and wakes the jiggle. While
            // dragging or scrolling the idle timer never starts. After 3.5 s of calm the amplitude
            // target drops to 0, and 350 ms later the clock is put to sleep.
            if (jiggleDragging || jiggleScrolling) return@LaunchedEffect
            delay(3500L)
            jiggleAwake = false
            delay(350L)
            jiggleAsleep = true
        }
        // The 350 ms fade matches the wait before jiggleAsleep is set, so the amplitude reaches 0
        // just as the clock is disabled.
        val jiggleAmplitude = animateFloatAsState(
            targetValue = if (jiggleAwake) 1f else 0f,
            animationSpec = tween(350),
            label = "jiggleAmplitude"
        )
        // The clock is enabled only while reorder mode is active and the jiggle has not gone to
        // sleep.
        val jiggleClock = rememberJiggleClock(reorderHandle.isActive && !jiggleAsleep)

        // Horizontal grids use the symmetric main-axis padding at top and bottom; vertical grids
        // keep separate top and bottom paddings. Both use the screen's horizontal padding at the
        // sides.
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
        // Both branches share items and item content; only the grid type and which arrangement
        // lies along the scroll axis differ. Items are keyed by platform id, so per-item state
        // follows a platform when reordering moves it, and ids must be unique because lazy grids
        // reject duplicate keys.
        if (isHorizontal) {
            LazyHorizontalGrid(
                rows = GridCells.Fixed(safeColumns),
                modifier = gridModifier,
                state = gridState,
                contentPadding = contentPadding,
                horizontalArrangement = Arrangement.spacedBy(spacingDp),
                verticalArrangement = Arrangement.spacedBy(spacingDp)
            ) {
                // PlatformBrowserGridItemContent returns a function that is then invoked with this
                // item scope and the index.
                itemsIndexed(
                    items = platforms,
                    key = { _, platform -> platform.platform.id }
                ) { idx, platform ->
                    PlatformBrowserGridItemContent(
                        items = platforms,
                        activePlatformIndex = activePlatformIndex,
                        dragController = reorderController,
                        jiggleClock = jiggleClock,
                        columns = safeColumns,
                        reorderHandle = reorderHandle,
                        jiggleAmplitudeDelegate = jiggleAmplitude,
                        gridConfig = config,
                        suspendAnimations = showHeader,
                        globalPlatformBackgroundUri = selectedLabel,
                        useGlobalBackgroundForAll = showLabels,
                        showBackground = isFocused,
                        foreground = foreground,
                        captureActiveCardFrameSnapshot = showFooter,
                        hideActiveCard = showHint,
                        onActiveCardBoundsChanged = onCardBoundsChanged,
                        onActiveCardFrameSnapshotChanged = onCardSnapshot,
                        isPassive = isPassive,
                        soundManager = soundManager,
                        onDisplayIndexChanged = onPlatformFocused,
                        onPlatformIndexChanged = onPlatformIndexChanged,
                        onEnterPlatform = onEnterPlatform,
                        isRapidScrolling = isRapidScrollingState
                    )(this, idx)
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
                    PlatformBrowserGridItemContent(
                        items = platforms,
                        activePlatformIndex = activePlatformIndex,
                        dragController = reorderController,
                        jiggleClock = jiggleClock,
                        columns = safeColumns,
                        reorderHandle = reorderHandle,
                        jiggleAmplitudeDelegate = jiggleAmplitude,
                        gridConfig = config,
                        suspendAnimations = showHeader,
                        globalPlatformBackgroundUri = selectedLabel,
                        useGlobalBackgroundForAll = showLabels,
                        showBackground = isFocused,
                        foreground = foreground,
                        captureActiveCardFrameSnapshot = showFooter,
                        hideActiveCard = showHint,
                        onActiveCardBoundsChanged = onCardBoundsChanged,
                        onActiveCardFrameSnapshotChanged = onCardSnapshot,
                        isPassive = isPassive,
                        soundManager = soundManager,
                        onDisplayIndexChanged = onPlatformFocused,
                        onPlatformIndexChanged = onPlatformIndexChanged,
                        onEnterPlatform = onEnterPlatform,
                        isRapidScrolling = isRapidScrollingState
                    )(this, idx)
                }
            }
        }

        // The footer sits 16 dp above the bottom inset, and its done action is the handle's
        // onExit.
        if (reorderHandle.isActive) {
            PlatformReorderFooter(
                onDone = reorderHandle.onExit,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = (bottomInsetDp + 16f).dp),
            )
        }
    }
}

private fun readIntState(state: MutableIntState): Int = state.intValue

private fun readSecondIntState(state: MutableIntState): Int = state.intValue

private fun readLongState(state: MutableLongState): Long = state.longValue

internal fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readThirdIntState(state: MutableIntState): Int = state.intValue

private fun readInnerFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeInnerFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSecondInnerFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeSecondInnerFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Called from SideEffect on every composition. It copies the handle's callbacks into the
 * controller and converts the dp thresholds to pixels for the current density.
 */
private fun configureReorderDrag(
    controller: ReorderDragController,
    handle: PlatformGridReorderHandle,
    density: Density,
    layout: LazyGridReorderDragLayout,
    gridEdge: Dp,
) {
    controller.onPickUp = handle.onPickUp
    controller.onMove = handle.onMove
    // Grid keys are cast to String; any other key type maps to null instead of throwing.
    controller.workingIndexOfKey = { key -> (key as? String)?.let(handle.workingIndexOf) }
    controller.onDrop = handle.onDrop
    // Cross-axis padding of the drag layout, in pixels.
    layout.crossAxisPaddingPx = with(density) { gridEdge.toPx() }
    // Auto-scroll threshold and maximum speed, converted to pixels.
    controller.autoScrollThresholdPx = with(density) { 56.dp.toPx() }
    // Edge zone 56 dp deep; the auto-scroll speed is capped at 14 dp per frame.
    controller.autoScrollMaxSpeedPx = with(density) { 14.dp.toPx() }
}

// Lays out one platform card: background, foreground, focus outline, animations and
// frame snapshot publishing.
@androidx.compose.runtime.Composable
internal fun PlatformGridCard(
    details: PlatformWithDetails,
    isFocused: Boolean,
    isActive: Boolean,
    isPrimary: Boolean,
    isAnimated: Boolean = false,
    isMuted: Boolean = false,
    isSelected: Boolean = true,
    columns: Int,
    shape: PlatformGridCardShape = PlatformGridCardShape.Landscape,
    backgroundUriOverride: String? = null,
    isPlaceholder: Boolean = false,
    showTitle: Boolean = true,
    foreground: PlatformCardForeground = PlatformCardForeground.Logo,
    isLocked: Boolean = false,
    captureFrameSnapshot: Boolean = false,
    isHidden: Boolean = false,
    onRectChanged: (androidx.compose.ui.geometry.Rect) -> Unit = {},
    onFrameSnapshotChanged: (PlatformCardFrameSnapshot) -> Unit = {},
    onClick: () -> Unit,
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val accent = androidx.compose.material3.MaterialTheme.colorScheme.primary
    val platformId = details.platform.id
    val platformName = details.platform.displayName
    val platformInternalName = details.platform.internalName
    // Blank or whitespace-only URIs become null, so they count as having no image.
    val logoUri = details.platform.logoUri?.trim()?.takeIf { it.isNotEmpty() }
    val iconUri = details.platform.iconUri?.trim()?.takeIf { it.isNotEmpty() }
    val foregroundVisible = !showTitle
    // Load states are keyed on their URI, so a new URI starts again at Loading.
    var logoLoadState by androidx.compose.runtime.remember(logoUri) { androidx.compose.runtime.mutableStateOf<MediaLoadState>(MediaLoadState.Loading) }
    var iconLoadState by androidx.compose.runtime.remember(iconUri) { androidx.compose.runtime.mutableStateOf<MediaLoadState>(MediaLoadState.Loading) }
    // Image drawn in front of the card background for the chosen foreground mode, if any.
    val foregroundUri = when (foreground) {
        PlatformCardForeground.Logo -> logoUri
        PlatformCardForeground.Icon -> iconUri
        PlatformCardForeground.Title, PlatformCardForeground.Hide -> null
    }
    // True only when the title is off, the chosen mode has no image URI and the mode is not Hide.
    // The card then shows a centered title instead of the foreground content.
    val hasNoForegroundImage = !showTitle && foregroundUri == null && foreground != PlatformCardForeground.Hide
    val backgroundImageUri = resolvePlatformGridBackgroundUri(showTitle, isPlaceholder, backgroundUriOverride, details.platform.backgroundImageUri)
    // Playback additionally requires a video URI; the remaining rules live in
    // shouldPlayPlatformCardVideo, which receives focus, lock, mute and animation flags.
    val shouldPlayVideo = shouldPlayPlatformCardVideo(isVideoBackgroundUri(backgroundImageUri), isFocused, isLocked, isMuted, isAnimated)
    // A focused active card grows to 1.015 with two or fewer columns and to 1.05 otherwise, over
    // 300 ms. platformGridActiveCardScaleMarginPx uses the same two factors when reserving scroll
    // room.
    val targetScale = if (columns <= 2) 1.015f else 1.05f
    val wobbleDegrees = platformGridWobbleDegrees(columns, shape)
    val repeatedEffectsEnabled = shouldUsePlatformGridContinuousEffects(columns)
    // Pulse and wobble need focus, an active card and at most 4 columns.
    val focusedCardPulsing = isFocused && isActive && repeatedEffectsEnabled
    val scale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (isFocused && isActive) targetScale else 1f,
        animationSpec = androidx.compose.animation.core.tween(durationMillis = 300),
        label = "platformGridCardScale"
    )
    val borderAlpha by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (isFocused && isSelected) 1f else 0f,
        animationSpec = androidx.compose.animation.core.tween(durationMillis = 300, easing = androidx.compose.animation.core.FastOutSlowInEasing),
        label = "platformGridCardBorderAlpha"
    )
    // The timer runs when the card is not locked and is either pulsing, or focused, selected,
    // within the column limit and not animated. Only a pulsing card gets wobble States; the
    // marquee angle exists for any focused, selected card with the timer running.
    val wobbleShouldAnimate = !isLocked && (focusedCardPulsing || (isFocused && isSelected && repeatedEffectsEnabled && !isAnimated))
    // remember sits inside a branch, so the State is dropped when the branch is left and starts
    // again from 0 when it returns.
    val wobbleOffsetDeg: State<Float>? = if (wobbleShouldAnimate && focusedCardPulsing) {
        androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    } else {
        null
    }
    val wobbleOffsetYDeg: State<Float>? = if (wobbleShouldAnimate && focusedCardPulsing) {
        androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    } else {
        null
    }
    val marqueeAngle: State<Float>? = if (wobbleShouldAnimate && isFocused && isSelected && repeatedEffectsEnabled) {
        androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    } else {
        null
    }
    androidx.compose.runtime.LaunchedEffect(wobbleShouldAnimate, focusedCardPulsing, isSelected, repeatedEffectsEnabled) {
        if (!wobbleShouldAnimate) return@LaunchedEffect
        // Wall-clock driven but tick-cadence limited: each tick reads the time and writes every
        // animated State once, so the tick rate changes cadence only, not speed or amplitude.
        val startTime = System.nanoTime()
        // The marquee turns at 90° per second, a full sweep every 4 s. Wobble X and Y are sines at
        // 1.047 and 0.849 rad/s, with periods of about 6.0 s and 7.4 s, scaled by wobbleDegrees.
        // Null States skip their write. The loop lives until a key changes or the card leaves
        // composition.
        while (true) {
            AnimatedInvalidateCoalescer.shared.awaitTick()
            val secondsSinceStart = (System.nanoTime() - startTime).toFloat() / 1_000_000_000f
            (marqueeAngle as? MutableFloatState)?.floatValue = (90f * secondsSinceStart) % 360f
            (wobbleOffsetDeg as? MutableFloatState)?.floatValue = kotlin.math.sin(1.047f * secondsSinceStart) * wobbleDegrees
            (wobbleOffsetYDeg as? MutableFloatState)?.floatValue = kotlin.math.sin(secondsSinceStart * 0.849f) * wobbleDegrees
        }
    }
    val selectionOutlineCache = rememberOutlineDrawCache()
    val focusGlowArgb = accent.toArgb()
    val selectionOutlineArgb = androidx.compose.ui.graphics.Color.White.toArgb()
    val selectionOutlineShape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp)
    // Border width read from the game_card_border_width dimension and converted to pixels.
    val focusBorderWidth = with(androidx.compose.ui.platform.LocalDensity.current) { androidx.compose.ui.res.dimensionResource(com.obnelia.launcher.R.dimen.game_card_border_width).toPx() }
    // Written by onGloballyPositioned below. It stays zero until the first layout, so the outline
    // width starts from a zero minimum dimension.
    var cardSizePx by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf(androidx.compose.ui.unit.IntSize.Zero) }
    val minimumOutlineDimension = kotlin.math.min(
        cardSizePx.width,
        cardSizePx.height
    )
    val platformOutlineWidthPx = resolvePlatformGridOutlineWidthPx(focusBorderWidth, minimumOutlineDimension)
    // Starts Pending per platform and is updated only through the foreground content's callback.
    var logoOutline by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf<PlatformLogoOutline>(PlatformLogoOutline.Pending) }
    val rendersForegroundImage = !showTitle && foregroundUri != null
    // A foreground image gets the rounded-rectangle outline only once its glyph outline
    // resolved to a plain rectangle; otherwise the foreground content draws the outline.
    val drawsRectOutline = isFocused && isSelected && borderAlpha > 0f &&
        (if (rendersForegroundImage) logoOutline == PlatformLogoOutline.Rect else true)
    val focusOutline = PlatformFocusOutline(
        isFocused,
        isSelected,
        borderAlpha,
        marqueeAngle,
        focusGlowArgb,
        selectionOutlineArgb,
        platformOutlineWidthPx,
        selectionOutlineCache,
        12,
    )
    // The padded size comes from platformSilhouettePaddedCardSize with an 8 dp inset. It is also
    // handed to the foreground as the size used for ring tracing.
    val plateSilhouetteInset = with(androidx.compose.ui.platform.LocalDensity.current) { 8.dp.roundToPx() }
    val plateSilhouetteCardSize = platformSilhouettePaddedCardSize(cardSizePx, plateSilhouetteInset)
    val effectiveForegroundRole = platformSilhouetteForegroundRole(foregroundVisible, foreground)
    // A warm config exists only when a silhouette role applies and the padded size is non-zero;
    // otherwise it is null.
    val publishedPlateSilhouette = effectiveForegroundRole
        ?.takeIf { plateSilhouetteCardSize != androidx.compose.ui.unit.IntSize.Zero }
        ?.let { role -> PlatformOutlineWarmConfig(plateSilhouetteCardSize, platformOutlineWidthPx, role, PLATFORM_SILHOUETTE_MAX_COMPONENTS) }
    // Only a focused card publishes, and it publishes again whenever its config changes; a null
    // config is published too.
    androidx.compose.runtime.LaunchedEffect(isFocused, publishedPlateSilhouette) {
        if (isFocused) PlatformOutlineRingWarmer.publishConfig(publishedPlateSilhouette)
    }
    val cardDescription = androidx.compose.ui.res.stringResource(com.obnelia.launcher.R.string.platform_grid_card_description, platformName)
    val cardAspectRatio = platformGridCardAspectRatio(shape)
    // Rebuilt only when the context, URI or column count changes. Crossfade is off, and the
    // placeholder key equals the memory key, so a bitmap already in memory shows at once instead
    // of fading in.
    val backgroundImageRequest = androidx.compose.runtime.remember(context, backgroundImageUri, columns) {
        // Decode at the card's display scale for the current column count.
        if (backgroundImageUri != null) {
            val cacheKey = platformImageMemoryCacheKey("bg", backgroundImageUri, columns)
            coil.request.ImageRequest.Builder(context)
                .data(backgroundImageUri)
                .crossfade(false)
                .size(PlatformImageDecode.backgroundForColumns(columns))
                .memoryCacheKey(cacheKey)
                .placeholderMemoryCacheKey(cacheKey)
                .build()
        } else {
            null
        }
    }
    // Painters reported by the image composables, kept for frame capture. They are keyed on
    // platform id, so they reset when the item shows another platform.
    var backgroundPainter by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf<PlatformBackgroundPainter?>(null) }
    var foregroundPainter by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf<androidx.compose.ui.graphics.painter.Painter?>(null) }
    var foregroundSizePx by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf(androidx.compose.ui.unit.IntSize.Zero) }
    val publishedOutline = resolvePlatformCardOutline(
        rendersForegroundImage,
        logoOutline,
        cardSizePx,
        foregroundSizePx,
        focusBorderWidth,
    )
    // Reruns on any size, painter or outline change while capture is on. Frames come only from
    // painters implementing AnimatedAsyncImageFrameCapture, and others yield null. The snapshot is
    // still published with the outline and the measured foreground box.
    androidx.compose.runtime.LaunchedEffect(captureFrameSnapshot, cardSizePx, foregroundSizePx, backgroundPainter, foregroundPainter, publishedOutline) {
        if (!captureFrameSnapshot) return@LaunchedEffect
        val captureSize = frameSnapshotCaptureSize(cardSizePx)
        val background = backgroundPainter?.painter as? AnimatedAsyncImageFrameCapture
        val backgroundFrame = background?.captureCurrentFrameBitmap(captureSize.width, captureSize.height, androidx.compose.ui.layout.ContentScale.Crop)
        // The foreground is captured only after it has been measured, fitted rather than cropped,
        // at its own upscaled size.
        val foregroundFrame = if (foregroundSizePx != androidx.compose.ui.unit.IntSize.Zero) {
            val foregroundSize = frameSnapshotCaptureSize(foregroundSizePx)
            (foregroundPainter as? AnimatedAsyncImageFrameCapture)
                ?.captureCurrentFrameBitmap(foregroundSize.width, foregroundSize.height, androidx.compose.ui.layout.ContentScale.Fit)
        } else {
            null
        }
        onFrameSnapshotChanged(
            PlatformCardFrameSnapshot(
                backgroundFrame,
                foregroundFrame,
                publishedOutline,
                measuredFrontFaceForegroundBox(cardSizePx, foregroundSizePx),
            ),
        )
    }
    // Drawn after the card content and inset by half the stroke, so the stroke stays within the
    // card. It sweeps accent, white and accent and fades with borderAlpha. Because this modifier
    // sits before the clipping layer, the rounded clip does not cut it.
    val rectOutlineModifier = if (drawsRectOutline) {
        Modifier.drawWithContent {
            drawContent()
            val inset = platformOutlineWidthPx / 2f
            drawRoundRect(
                brush = Brush.sweepGradient(listOf(Color(focusGlowArgb), Color(selectionOutlineArgb), Color(focusGlowArgb))),
                topLeft = Offset(inset, inset),
                size = Size(size.width - platformOutlineWidthPx, size.height - platformOutlineWidthPx),
                cornerRadius = CornerRadius(12.dp.toPx()),
                alpha = borderAlpha,
                style = Stroke(width = platformOutlineWidthPx),
            )
        }
    } else {
        Modifier
    }
    // Modifier order matters: size and bounds are measured before the scale layer, the outline
    // draws outside the clip layer, and clicks and semantics sit inside it.
    val cardContentModifier = modifier
        .aspectRatio(cardAspectRatio)
        .onGloballyPositioned { coordinates ->
            cardSizePx = coordinates.size
            // Report the on-screen bounds including the focus scale.
            val bounds = coordinates.boundsInRoot()
            // boundsInRoot is taken before the scale layer applies, so the scale is added here
            // about the center. A 200×112 card at 1.05 reports 210×117.6 with the same center.
            val scaledSize = bounds.size * scale
            onRectChanged(
                Rect(
                    offset = bounds.center - Offset(scaledSize.width / 2f, scaledSize.height / 2f),
                    size = scaledSize,
                ),
            )
        }
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
            // Rotation is applied only while pulsing; otherwise the layer keeps zero rotation.
            if (focusedCardPulsing) {
                rotationX = wobbleOffsetDeg?.value ?: 0f
                rotationY = wobbleOffsetYDeg?.value ?: 0f
            }
            // A hidden card keeps its layout and click area but draws nothing.
            alpha = if (isHidden) 0f else 1f
        }
        .then(rectOutlineModifier)
        .graphicsLayer {
            // Background and foreground are clipped to the 12 dp rounded shape.
            // perspectiveSafeCompositing is told whether rotation is active.
            this.shape = selectionOutlineShape
            clip = true
            perspectiveSafeCompositing(focusedCardPulsing)
        }
        .clickable(onClick = onClick)
        .semantics { contentDescription = cardDescription }
    Box(
        modifier = cardContentModifier,
        contentAlignment = Alignment.TopStart
    ) {
        if (backgroundImageRequest != null) {
            val fallbackColor = platformFallbackColor(details)
            // The cache generation is a key of the lookup below, so a generation change between
            // compositions forces the cached frame to be fetched again.
            val snapshotGeneration = PlatformBackgroundSnapshotCache.generation
            val snapshotKey = remember(backgroundImageUri, cardSizePx) {
                PlatformBackgroundSnapshotCache.key(backgroundImageUri, cardSizePx)
            }
            val cachedSnapshot = remember(snapshotKey, snapshotGeneration) {
                if (snapshotKey != null) PlatformBackgroundSnapshotCache.get(snapshotKey) else null
            }
            // A cached frame of this URI at this card size stands in while the real image loads;
            // without one the placeholder is transparent. Load errors show the platform's flat
            // color.
            val placeholderPainter: Painter = remember(cachedSnapshot, fallbackColor) {
                if (cachedSnapshot != null) {
                    BitmapPainter(cachedSnapshot.asImageBitmap())
                } else {
                    ColorPainter(Color.Transparent)
                }
            }
            val errorPainter = remember(fallbackColor) { ColorPainter(fallbackColor) }
            AnimatedAsyncImage(
                model = backgroundImageRequest,
                contentDescription = null,
                contentScale = androidx.compose.ui.layout.ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
                placeholder = placeholderPainter,
                error = errorPainter,
                animate = shouldAnimatePlatformGridMedia(columns, isFocused, isPrimary, isAnimated),
                onPainterReady = { painter ->
                    if (backgroundImageUri != null) backgroundPainter = PlatformBackgroundPainter(backgroundImageUri, painter)
                },
            )
            // The video is layered over the still image. It is skipped for URIs already recorded
            // as failing playback.
            if (shouldPlayVideo && backgroundImageUri != null && !VideoBackgroundPlaybackFailures.isKnownBad(backgroundImageUri)) {
                LoopingVideoBackground(
                    backgroundImageUri,
                    true,
                    0.dp,
                    0f,
                    0f,
                    Modifier.fillMaxSize(),
                )
            }
            // Fills the snapshot cache at most once per key. It proceeds only when the ready
            // painter belongs to the same URI, can capture, and the key is not cached yet. A null
            // capture leaves the cache untouched.
            LaunchedEffect(backgroundPainter, snapshotKey) {
                val key = snapshotKey ?: return@LaunchedEffect
                val capture = backgroundPainter
                    ?.takeIf { it.uri == key.uri }
                    ?.painter as? AnimatedAsyncImageFrameCapture ?: return@LaunchedEffect
                if (PlatformBackgroundSnapshotCache.contains(key)) return@LaunchedEffect
                // Let two frames pass so the current frame has been drawn before capturing it.
                withFrameNanos { }
                withFrameNanos { }
                val bitmap = capture.captureCurrentFrameBitmap(key.width, key.height, ContentScale.Crop)
                    ?: return@LaunchedEffect
                PlatformBackgroundSnapshotCache.put(key, bitmap)
            }
        } else if (showTitle && !hasNoForegroundImage) {
            // Without a background image, a flat platform color fills the card whenever the title
            // shows.
            PlatformGridCardFallback(details)
        }
        if (showTitle && !hasNoForegroundImage) {
            // Subtle Vignette
            Box(
                Modifier.fillMaxSize().background(
                    Brush.radialGradient(
                        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.7f)),
                        radius = 800f
                    )
                )
            )
        }
        if (hasNoForegroundImage) {
            PlatformGridCardCenteredTitle(platformId, platformName, platformInternalName, columns)
        } else {
            // Arguments bind by position: showTitle lands in large; platform id, name and internal
            // name in title, subtitle and caption; columns in index; isFocused in hidden;
            // isAnimated in selected; and the aspect ratio in scale.
            PlatformGridCardContent(
                showTitle,
                foreground,
                platformId,
                platformName,
                platformInternalName,
                logoUri,
                iconUri,
                columns,
                isFocused,
                isAnimated,
                context,
                cardAspectRatio,
                plateSilhouetteCardSize,
                focusOutline,
                { outline -> logoOutline = outline },
                { painter -> foregroundPainter = painter },
                { size -> foregroundSizePx = size },
                logoLoadState,
                { logoLoadState = it },
                iconLoadState,
                { iconLoadState = it },
            )
        }
    }
}

private fun readLogoLoad(state: MutableState<MediaLoadState>): MediaLoadState = state.value

private fun readScale(state: State<Float>): Float = state.value

private fun readFade(state: State<Float>): Float = state.value

private fun readIconLoad(state: MutableState<MediaLoadState>): MediaLoadState = state.value

private fun readCardSize(state: MutableState<IntSize>): IntSize = state.value

private fun writeCardSize(state: MutableState<IntSize>, size: IntSize) {
    state.value = size
}

private fun readLogoOutline(state: MutableState<PlatformLogoOutline?>): PlatformLogoOutline? = state.value

private fun readBackgroundPainter(state: MutableState<PlatformBackgroundPainter?>): PlatformBackgroundPainter? =
    state.value

private fun readPainter(state: MutableState<Painter?>): Painter? = state.value

private fun readOutlineSize(state: MutableState<IntSize>): IntSize = state.value

private fun writeOutlineSize(
    state: MutableState<IntSize>,
    size: IntSize,
) {
    state.value = size
}

private fun onCoordinatesChanged(
    onExpandedBounds: (Rect) -> Unit,
    sizeState: MutableState<IntSize>,
    scaleState: State<Float>,
    coordinates: LayoutCoordinates,
) {
    writeCardSize(sizeState, coordinates.size)
    // Report the bounds grown by the current card scale, ignoring parent clipping.
    onExpandedBounds(coordinates.unclippedBoundsInRoot().expandFromCenter(readScale(scaleState)))
}

private fun applyGraphicsLayer(
    rotated: Boolean,
    rotationX: State<Float>?,
    rotationY: State<Float>?,
    hidden: Boolean,
    scaleState: State<Float>,
    graphicsLayer: GraphicsLayerScope,
) {
    graphicsLayer.scaleX = readScale(scaleState)
    graphicsLayer.scaleY = readScale(scaleState)
    if (rotated) {
        graphicsLayer.rotationX = rotationX?.value ?: 0f
        graphicsLayer.rotationY = rotationY?.value ?: 0f
        graphicsLayer.transformOrigin = TransformOrigin.Center
    }
    graphicsLayer.alpha = if (hidden) 0f else 1f
    graphicsLayer.clip = false
}

private fun ContentDrawScope.drawFadedOutline(
    selectedFade: State<Float>?,
    logoLocalWidth: Int,
    logoLocalHeight: Int,
    minimumOutlineAlpha: Float,
    outlineDrawCache: OutlineDrawCache,
    fadeState: State<Float>,
) {
    drawContent()
    drawFadedRoundRectOutline(
        selectedFade?.value ?: 0f,
        readFade(fadeState),
        logoLocalWidth,
        logoLocalHeight,
        minimumOutlineAlpha,
        12.dp.toPx(),
        outlineDrawCache,
    )
}

/**
 * Picks the foreground of one card. Logo and Icon both go through PlatformGridCardCenteredMedia
 * with their own load state, cache prefix and decode size. Title draws the centered title, and
 * Hide draws nothing. The Logo branch passes true for the fallback flag, so a failed logo shows a
 * centered title, while a failed icon shows the bottom-start layout.
 */
@Composable
private fun BoxScope.PlatformGridCardContent(
    large: Boolean,
    foreground: PlatformCardForeground,
    title: String,
    subtitle: String,
    caption: String,
    logoUrl: String?,
    iconUrl: String?,
    index: Int,
    hidden: Boolean,
    selected: Boolean,
    context: Context,
    scale: Float,
    cardSize: IntSize,
    focusOutline: PlatformFocusOutline,
    onLogoOutline: (PlatformLogoOutline) -> Unit,
    onPainter: (Painter?) -> Unit,
    onSize: (IntSize) -> Unit,
    logoState: MediaLoadState,
    onLogoState: (MediaLoadState) -> Unit,
    iconState: MediaLoadState,
    onIconState: (MediaLoadState) -> Unit,
) {
    // With large set the media takes 75% of the card; otherwise it is full size.
    val mediaSize = if (large) PlatformCardMediaSize.MaxSize75 else PlatformCardMediaSize.Full
    when (foreground) {
        PlatformCardForeground.Logo ->
            PlatformGridCardCenteredMedia(
                scope = this,
                title = title,
                imageUrl = logoUrl,
                mediaSize = mediaSize,
                subtitle = subtitle,
                platformLabel = caption,
                index = index,
                isVisible = hidden,
                isSelected = selected,
                context = context,
                cornerRadius = scale,
                measuredSize = cardSize,
                focusOutline = focusOutline,
                onLogoOutlineChanged = onLogoOutline,
                onPainterLoaded = onPainter,
                onSizeChanged = onSize,
                loadState = logoState,
                onLoadStateChanged = onLogoState,
                cacheKeyPrefix = "logo",
                imageSize = PlatformImageDecode.logo,
                isFocused = true,
            )
        PlatformCardForeground.Icon ->
            PlatformGridCardCenteredMedia(
                scope = this,
                title = title,
                imageUrl = iconUrl,
                mediaSize = mediaSize,
                subtitle = subtitle,
                platformLabel = caption,
                index = index,
                isVisible = hidden,
                isSelected = selected,
                context = context,
                cornerRadius = scale,
                measuredSize = cardSize,
                focusOutline = focusOutline,
                onLogoOutlineChanged = onLogoOutline,
                onPainterLoaded = onPainter,
                onSizeChanged = onSize,
                loadState = iconState,
                onLoadStateChanged = onIconState,
                cacheKeyPrefix = "icon",
                imageSize = PlatformImageDecode.icon,
                isFocused = false,
            )
        PlatformCardForeground.Title ->
            PlatformGridCardCenteredTitle(
                platformId = title,
                platformName = subtitle,
                platformInternalName = caption,
                platformSlot = index,
            )
        PlatformCardForeground.Hide -> Unit
    }
}

/**
 * Centered media of a platform grid card. Shows the title fallback when there is no image URL
 * or the image failed to load.
 */
@Composable
private fun PlatformGridCardCenteredMedia(
    scope: BoxScope,
    title: String,
    imageUrl: String?,
    mediaSize: PlatformCardMediaSize,
    subtitle: String,
    platformLabel: String,
    index: Int,
    isVisible: Boolean,
    isSelected: Boolean,
    context: Context,
    cornerRadius: Float,
    measuredSize: IntSize,
    focusOutline: PlatformFocusOutline,
    onLogoOutlineChanged: (PlatformLogoOutline) -> Unit,
    onPainterLoaded: (Painter?) -> Unit,
    onSizeChanged: (IntSize) -> Unit,
    loadState: MediaLoadState,
    onLoadStateChanged: (MediaLoadState) -> Unit,
    cacheKeyPrefix: String,
    imageSize: coil.size.Size,
    isFocused: Boolean = false,
) {
    // With no URL nothing is loaded and only the title is drawn.
    if (imageUrl == null) {
        showTitleFallback(
            isFocused,
            scope,
            title,
            subtitle,
            platformLabel,
            index,
        )
        return
    }

    // Bound by position: index serves as columns, isVisible as isActive, and isSelected as
    // reorderActive. Animation is therefore off whenever isSelected is true, and otherwise runs
    // only for an active item at 6 or fewer columns.
    val animate = shouldAnimatePlatformGridMedia(
        index,
        isVisible,
        animateAllVisibleItems = false,
        reorderActive = isSelected,
    )
    // The memory key and the placeholder key are the same prefixed key, so a logo and an icon with
    // one URL are cached apart, and a cached entry shows immediately.
    val imageModel =
        remember(context, imageUrl, cacheKeyPrefix, imageSize) {
            ImageRequest.Builder(context)
                .data(imageUrl)
                .crossfade(false)
                .size(imageSize)
                .memoryCacheKey(platformImageMemoryCacheKey(cacheKeyPrefix, imageUrl))
                .placeholderMemoryCacheKey(platformImageMemoryCacheKey(cacheKeyPrefix, imageUrl))
                .build()
        }
    val coverArtKnownOpaque = rememberCoverArtKnownOpaque(imageUrl)
    val mediaMeasureModifier =
        Modifier.onGloballyPositioned { coordinates ->
            onSizeChanged(coordinates.size)
        }
    when (mediaSize) {
        PlatformCardMediaSize.Full -> {
            // Opaque icon artwork fills the whole card and reports a plain Rect outline as soon as
            // the URL is set. Logos, and icons not known to be opaque, go through silhouette
            // tracing.
            if (platformForegroundFillsCard(cacheKeyPrefix, mediaSize, coverArtKnownOpaque)) {
                LaunchedEffect(imageUrl) { onLogoOutlineChanged(PlatformLogoOutline.Rect) }
                AnimatedAsyncImage(
                    modifier = with(scope) { Modifier.align(Alignment.Center) }.fillMaxSize().then(mediaMeasureModifier),
                    model = imageModel,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    animate = animate,
                    onSuccess = {
                        onLoadStateChanged(MediaLoadState.Success)
                    },
                    onError = { onLoadStateChanged(MediaLoadState.Error) },
                    onPainterReady = onPainterLoaded,
                )
            } else {
                // imageUrl becomes the per-image key, cornerRadius the fallback aspect and
                // measuredSize the padded size used for ring tracing.
                PlatformGridSilhouetteMedia(
                    scope,
                    imageUrl,
                    imageModel,
                    cornerRadius,
                    measuredSize,
                    focusOutline,
                    animate,
                    onLogoOutlineChanged,
                    onPainterLoaded,
                    onSizeChanged,
                    onLoadStateChanged,
                )
            }
        }

        // Half size is centered at 50% of the card in each direction; 75% works the same way.
        // Neither of these sizes reports an outline.
        PlatformCardMediaSize.Half -> {
            val logoModifier =
                with(scope) { Modifier.align(Alignment.Center) }
                    .fillMaxSize(0.5f)
            AnimatedAsyncImage(
                modifier = logoModifier.then(mediaMeasureModifier),
                model = imageModel,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                animate = animate,
                onSuccess = {
                    onLoadStateChanged(MediaLoadState.Success)
                },
                onError = { onLoadStateChanged(MediaLoadState.Error) },
                onPainterReady = onPainterLoaded,
            )
        }

        PlatformCardMediaSize.MaxSize75 -> {
            val logoModifier =
                with(scope) { Modifier.align(Alignment.Center) }
                    .fillMaxSize(0.75f)
            AnimatedAsyncImage(
                modifier = logoModifier.then(mediaMeasureModifier),
                model = imageModel,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                animate = animate,
                onSuccess = {
                    onLoadStateChanged(MediaLoadState.Success)
                },
                onError = { onLoadStateChanged(MediaLoadState.Error) },
                onPainterReady = onPainterLoaded,
            )
        }
    }

    // Drawn on top after the image when loading failed. The load state comes from the caller, so
    // it survives recomposition of this composable.
    if (loadState == MediaLoadState.Error) {
        showTitleFallback(
            isFocused,
            scope,
            title,
            subtitle,
            platformLabel,
            index,
        )
    }
}

// Shows the card title either centered or as the fallback title layout.
@Composable
private fun showTitleFallback(
    showTitle: Boolean,
    scope: BoxScope,
    title: String,
    subtitle: String,
    label: String,
    lines: Int,
) {
    // The fourth argument goes on as the column count that decides font size and the fallback
    // icon.
    if (showTitle) {
        scope.PlatformGridCardCenteredTitle(title, subtitle, label, lines)
    } else {
        scope.PlatformGridCardTitleFallback(title, subtitle, label, lines)
    }
}

/**
 * Part of the ring bitmap drawn over the media box. Tracing pads the source by the dilate radius
 * on every side; the artwork region itself fills the box, widened by [ringWidthPx] (converted to
 * bitmap pixels and capped at the padding) so a band of the ring outside the artwork edge shows.
 */
private fun whiteRingSourceRect(ring: OutlineRingData, drawSize: Size, ringWidthPx: Float): IntRect {
    // Example: a ring traced from 240 px artwork with dilateRadius 8 and drawn over 120 px gives 2
    // bitmap px per draw px. A 3 px ring width becomes margin 6 and inset 2, so the source is the
    // bitmap minus 2 px on each side. A width above the radius is capped at inset 0, and a zero
    // draw width falls back to 1:1.
    val bitmapPxPerDrawPx = if (drawSize.width > 0f) ring.originalWidth / drawSize.width else 1f
    val margin = (ringWidthPx * bitmapPxPerDrawPx).roundToInt().coerceIn(0, ring.dilateRadius)
    val inset = ring.dilateRadius - margin
    return IntRect(inset, inset, ring.ringBitmap.width - inset, ring.ringBitmap.height - inset)
}

/** The uniform highlight is cut to the artwork region alone, with no extra band. */
private fun purpleRingSourceRect(ring: OutlineRingData, drawSize: Size): IntRect =
    whiteRingSourceRect(ring, drawSize, 0f)

/** Runs [draw] inside a layer over [size] that is composited once at [alpha]. */
private inline fun withNativeCoverCompositingLayer(
    canvas: android.graphics.Canvas,
    size: Size,
    alpha: Float,
    draw: () -> Unit,
) {
    // saveLayerAlpha takes 0–255, so alpha 0.5 becomes 128. Restoring to the saved count in
    // finally keeps the canvas save stack balanced even if drawing throws.
    val saveCount = canvas.saveLayerAlpha(0f, 0f, size.width, size.height, (alpha * 255f).roundToInt())
    try {
        draw()
    } finally {
        canvas.restoreToCount(saveCount)
    }
}

/**
 * Two or more separate components, or two or more holes, count as a uniform highlight. Such a ring
 * is tinted with the accent and cut to the artwork region; other rings are white and include an
 * outer band.
 */
fun isUniformHighlightRing(ringData: OutlineRingData): Boolean {
    return ringData.componentCount >= 2 || ringData.holeCount >= 2
}

/**
 * Lays out artwork inside an 8 dp bleed and learns its intrinsic aspect ratio from the first
 * successful load. While focused it requests a ring bitmap traced from that artwork and reports a
 * Silhouette, Rect or Pending outline upward. A present ring is drawn as a tinted overlay above
 * the image.
 */
@Composable
private fun PlatformGridSilhouetteMedia(
    scope: BoxScope,
    cacheKey: String,
    request: ImageRequest,
    fallbackAspect: Float,
    sourceSize: IntSize,
    focusOutline: PlatformFocusOutline,
    animate: Boolean,
    onLogoOutlineChanged: (PlatformLogoOutline) -> Unit,
    onPainter: (Painter?) -> Unit,
    onSizeChanged: (IntSize) -> Unit,
    onLoadState: (MediaLoadState) -> Unit,
) {
    // Per-URL state: the intrinsic ratio, the last measured box size, and a flag set when no ring
    // could be resolved. A new URL starts fresh.
    val intrinsicRatio = remember(cacheKey) { mutableStateOf<Float?>(null) }
    val resolvedTargetSize = remember(cacheKey) { mutableStateOf(IntSize.Zero) }
    val silhouetteDisabled = remember(cacheKey) { mutableStateOf(false) }
    val mediaRatio = intrinsicRatio.value
    val outlineBleedDp = 8.dp
    // Box aspect from the padded card size once it has been measured; until then the fallback
    // aspect.
    val rawAspect =
        if (sourceSize != IntSize.Zero) {
            sourceSize.width.toFloat() / sourceSize.height.toFloat()
        } else {
            fallbackAspect
        }
    val mediaModifier =
        with(scope) { Modifier.align(Alignment.Center) }.let { base ->
            if (mediaRatio != null && mediaRatio > 0f) {
                // Pad by the outline bleed on each side so the focus outline
                // has room to render around the media.
                val gapDp = outlineBleedDp
                // A box at least as wide (relative to height) as the artwork fills the height and
                // derives the width; otherwise it fills the width. For example, a 16:9 box (1.78)
                // with square artwork (1.0) gets a square as tall as the box minus the 8 dp
                // padding.
                if (rawAspect >= mediaRatio) {
                    base
                        .padding(gapDp)
                        .fillMaxHeight()
                        .aspectRatio(mediaRatio)
                } else {
                    base
                        .padding(gapDp)
                        .fillMaxWidth()
                        .aspectRatio(mediaRatio)
                }
            } else {
                // Until the ratio is known, the media fills the box inside the bleed padding.
                base.padding(outlineBleedDp).fillMaxSize()
            }
        }
    val ringWidthPx = focusOutline.widthPx
    // The tracing size comes from the padded card size and the artwork ratio, with the last
    // measured box as a fallback.
    val targetSize =
        resolvePlatformRingTargetSize(
            paddedCardSizePx = sourceSize,
            artworkAspect = mediaRatio,
            measuredFallback = resolvedTargetSize.value)
    // Generate the ring only while focused and once the media ratio is known.
    val silhouetteEnabled = focusOutline.isActive && mediaRatio != null
    // onResolved(false) latches silhouetteDisabled for this URL, which turns the outline into a
    // plain Rect.
    val rawRingBitmap =
        rememberRenderedCoverRingBitmap(
            coverUri = cacheKey,
            enabled = silhouetteEnabled,
            highlight = focusOutline.showOutline,
            targetSize = targetSize,
            borderWidthPx = ringWidthPx,
            cachePolicy = OutlineRingCachePolicy.RetainWhileComposed,
            maxSilhouetteComponents = focusOutline.maxComponents,
            onResolved = { resolved -> if (!resolved) silhouetteDisabled.value = true },
        )
    // A ring bitmap takes precedence over the disabled flag; until either arrives, the outline
    // stays Pending.
    val silhouetteState =
        when {
            rawRingBitmap != null -> {
                PlatformLogoOutline.Silhouette(
                    ringData = rawRingBitmap,
                    uniformHighlight = isUniformHighlightRing(rawRingBitmap),
                )
            }
            silhouetteDisabled.value -> PlatformLogoOutline.Rect
            else -> PlatformLogoOutline.Pending
        }
    // Reported from an effect, so the parent's state is not written during composition. A changed
    // outline reruns it.
    LaunchedEffect(silhouetteState) {
        onLogoOutlineChanged(silhouetteState)
    }
    // Suppress the halo when focus is off, when the outline is hidden
    // (showOutline = false), or when borderAlpha has faded to zero.
    val ringBitmap =
        if (rawRingBitmap != null &&
            focusOutline.isActive &&
            focusOutline.showOutline &&
            focusOutline.borderAlpha > 0f
        ) {
            rawRingBitmap
        } else {
            null
        }
    // Uniform rings take the accent color; others are drawn white.
    val uniformHighlight = ringBitmap?.let { isUniformHighlightRing(it) } == true
    val coverBadgeColor = if (uniformHighlight) focusOutline.primaryArgb else focusOutline.whiteArgb
    // Draw the outline ring over the media while one is shown.
    Box(
        modifier =
            mediaModifier.onGloballyPositioned { coordinates ->
                resolvedTargetSize.value = coordinates.size
            },
    ) {
        // Matches the media box and draws the ring after the image, so the ring sits on top.
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .then(
                        if (ringBitmap != null) {
                            Modifier.drawWithContent drawCover@{
                                drawContent()
                                if (!focusOutline.isActive || !focusOutline.showOutline) return@drawCover
                                val ringAlpha = focusOutline.borderAlpha
                                if (ringAlpha <= 0f) return@drawCover
                                // The source rect is the artwork region, plus the ring margin for
                                // white rings, stretched onto the whole box. The margin band
                                // therefore lands at the box edges.
                                val src =
                                    if (uniformHighlight) {
                                        purpleRingSourceRect(ringBitmap, this.size)
                                    } else {
                                        whiteRingSourceRect(ringBitmap, this.size, ringWidthPx)
                                    }
                                val dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt())
                                drawIntoCanvas { canvas ->
                                    withNativeCoverCompositingLayer(canvas.nativeCanvas, size, ringAlpha.coerceIn(0f, 1f)) {
                                        drawImage(
                                            image = ringBitmap.ringBitmap.asImageBitmap(),
                                            srcOffset = src.topLeft,
                                            srcSize = src.size,
                                            dstOffset = IntOffset.Zero,
                                            dstSize = dstSize,
                                            colorFilter = ColorFilter.tint(Color(coverBadgeColor)),
                                            blendMode = DrawScope.DefaultBlendMode,
                                            alpha = 1f,
                                        )
                                    }
                                }
                            }
                        } else {
                            Modifier
                        },
                    ),
        ) {
            AnimatedAsyncImage(
                model = request,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier =
                    Modifier
                        .fillMaxSize()
                        .onGloballyPositioned { coordinates -> onSizeChanged(coordinates.size) },
                animate = animate,
                onSuccess = { state ->
                    val drawable = state.result.drawable
                    if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                        intrinsicRatio.value =
                            drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
                    }
                    onLoadState(MediaLoadState.Success)
                },
                onError = {
                    onLoadState(MediaLoadState.Error)
                },
                onPainterReady = onPainter,
            )
        }
    }
}

private fun silhouetteAspectRatio(state: MutableState<Float?>): Float? = state.value

private fun setSilhouetteAspectRatio(state: MutableState<Float?>, value: Float?) {
    state.value = value
}

private fun silhouetteSize(state: MutableState<IntSize>): IntSize = state.value

private fun setSilhouetteSize(state: MutableState<IntSize>, value: IntSize) {
    state.value = value
}

private fun silhouetteVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setSilhouetteVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun ContentDrawScope.drawOutlineRing(
    data: OutlineRingData,
    silhouetteVisible: Boolean,
    outline: PlatformFocusOutline,
    borderCornerRadiusPx: Int,
    borderWidthPx: Float
) {
    drawContent()
    val scope: DrawScope = this
    // The ring only rotates while no silhouette is shown.
    scope.drawRenderedOverlayRingWithGradient(
        data,
        if (silhouetteVisible) 0f else (outline.angle?.value ?: 0f),
        outline.borderAlpha,
        outline.primaryArgb,
        borderCornerRadiusPx,
        borderWidthPx,
        0f,
        0f,
        outline.drawCache
    )
}

private fun onSilhouetteLoaded(
    onMediaLoadStateChanged: (MediaLoadState) -> Unit,
    state: MutableState<Float?>,
    result: AsyncImagePainter.State.Success
) {
    val dw = result.result.drawable.intrinsicWidth
    val dh = result.result.drawable.intrinsicHeight
    // Remember the image's aspect ratio once its real size is known.
    if (dw > 0 && dh > 0) {
        setSilhouetteAspectRatio(state, dw.toFloat() / dh)
    }
    onMediaLoadStateChanged(MediaLoadState.Success)
}

/**
 * Flat fill in the platform color.
 */
@Composable
private fun PlatformGridCardFallback(details: PlatformWithDetails) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(platformFallbackColor(details))
    )
}

/**
 * Bottom-start title layout.
 */
@Composable
private fun BoxScope.PlatformGridCardTitleFallback(
    platformId: String,
    platformName: String,
    platformInternalName: String,
    platformSlot: Int
) {
    PlatformGridCardTitleText(
        platformId,
        platformName,
        platformInternalName,
        platformSlot,
        false
    )
}

/**
 * Centered title layout.
 */
@Composable
private fun BoxScope.PlatformGridCardCenteredTitle(
    platformId: String,
    platformName: String,
    platformInternalName: String,
    platformSlot: Int
) {
    PlatformGridCardTitleText(
        platformId,
        platformName,
        platformInternalName,
        platformSlot,
        true
    )
}

/**
 * The title is sized from the card's own constraints. Font size is 11% of the shorter side,
 * clamped to 11–28 sp, and the line height is 1.2× that. Cards at least 10% taller than wide allow
 * two lines. Below 7 columns a collection icon may lead the name, sized at 1.15× the font and 6 dp
 * from it.
 */
@Composable
fun BoxScope.PlatformGridCardTitleText(
    platformId: String,
    platformName: String,
    platformInternalName: String,
    columns: Int,
    centered: Boolean,
) {
    val fallbackIcon = if (shouldShowPlatformGridFallbackIcons(columns)) {
        systemCollectionFallbackIcon(platformId, platformName, platformInternalName)
    } else null
    BoxWithConstraints(modifier = Modifier.matchParentSize()) {
        // A 160×90 dp card gives 90 × 0.11 = 9.9, raised to 11 sp on one line. A 300×450 card
        // gives 33, capped at 28 sp, with two lines since 450 ≥ 330.
        val fontSize = platformGridTitleFontSizeSp(maxWidth.value, maxHeight.value)
        val maxLines = platformGridTitleMaxLinesForSize(maxWidth.value, maxHeight.value)
        val titleTextStyle = MaterialTheme.typography.titleLarge.copy(
            fontSize = fontSize.sp,
            shadow = launcherTitleTextShadow,
            lineHeight = (fontSize * 1.2f).sp,
        )
        val titleAlignment = if (centered) Alignment.Center else Alignment.BottomStart
        if (fallbackIcon == null) {
            Text(
                text = platformName,
                modifier = Modifier
                    .align(titleAlignment)
                    .padding(12.dp),
                color = Color.White,
                textAlign = if (centered) TextAlign.Center else TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = titleTextStyle,
            )
        } else {
            val iconSize = (fontSize * 1.15f).dp
            Row(
                modifier = Modifier
                    .align(titleAlignment)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                when (fallbackIcon) {
                    is PlatformFallbackIcon.Vector -> Icon(
                        imageVector = fallbackIcon.imageVector,
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                        tint = Color.White,
                    )
                    is PlatformFallbackIcon.Drawable -> Icon(
                        painter = painterResource(fallbackIcon.resourceId),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                        tint = Color.White,
                    )
                }
                Text(
                    text = platformName,
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = titleTextStyle,
                )
            }
        }
    }
}

/**
 * The columns setting is clamped into the range HomeLayoutDefaults allows for the card shape and
 * orientation. coerceIn throws if that range is empty.
 */
internal fun effectivePlatformGridColumns(gridConfig: PlatformBrowserGridConfig): Int =
    gridConfig.columnsPerRow.coerceIn(
        HomeLayoutDefaults.platformGridCountRange(
            gridConfig.cardShape,
            gridConfig.gridOrientation,
        ),
    )

/**
 * Tilt amplitude for the focus wobble: 1.2° at two or fewer columns, 1.7° at three, 1.9° beyond.
 * Square cards damp it: ×0.35 up to three columns (three columns gives 0.595°), ×0.9 at four
 * (1.71°), unchanged beyond.
 */
internal fun platformGridWobbleDegrees(
    columns: Int,
    cardShape: PlatformGridCardShape = PlatformGridCardShape.Landscape,
): Float {
    val base = when {
        columns <= 2 -> 1.2f
        columns == 3 -> 1.7f
        else -> 1.9f
    }
    return when (cardShape) {
        PlatformGridCardShape.Square -> when {
            columns <= 3 -> base * 0.35f
            columns == 4 -> base * 0.9f
            else -> base
        }
        PlatformGridCardShape.Landscape, PlatformGridCardShape.Vertical -> base
    }
}

/**
 * @param elapsedMs elapsed time in milliseconds since the previous move.
 * @param indexDistance distance between previous and new item indices.
 * @param columns column count for the active layout; clamped to at least 1.
 * @param rowDistance number of rows between previous and new item.
 */
internal fun platformGridScrollMode(
    elapsedMs: Long,
    indexDistance: Int,
    columns: Int,
    rowDistance: Int,
): PlatformGridScrollMode {
    val cols = columns.coerceAtLeast(1)
    // The first flag needs a move that came under 90 ms after the previous one and stayed within
    // one row's worth of indices, 1..cols. The second flag is also set for a jump of three or more
    // rows and more than a row of indices. With 4 columns, 50 ms and distance 1 both are true;
    // with 500 ms, distance 16 and 4 rows only the second is. Long.MAX_VALUE never counts as
    // quick.
    val instantSameRowRun = 0 <= elapsedMs && elapsedMs < PlatformGridScrollInlineMaxDeliveryGapMs &&
        1 <= indexDistance && indexDistance <= cols
    val inline =
        instantSameRowRun ||
            (rowDistance >= 3 && indexDistance > cols)
    return PlatformGridScrollMode(instantSameRowRun, inline)
}

/**
 * Largest gap between two moves for them to count as one quick run.
 */
private const val PlatformGridScrollInlineMaxDeliveryGapMs = 90L

/**
 * True only when the row has a visible item and needs no scroll; a row without visible items gives
 * null, and so false.
 */
internal fun isPlatformGridRowFullyVisibleInViewport(
    targetRowStartIndex: Int,
    columns: Int,
    visibleItems: List<PlatformGridViewportItem>,
    viewportStartOffset: Int,
    viewportEndOffset: Int,
): Boolean = platformGridRowScrollDeltaToFullyVisible(
    targetRowStartIndex = targetRowStartIndex,
    columns = columns,
    visibleItems = visibleItems,
    viewportStartOffset = viewportStartOffset,
    viewportEndOffset = viewportEndOffset,
) == 0f

/**
 * Returns padding (in px) to apply along the **main axis** of the grid.
 *
 * - Vertical grid: top = [overlayTopInsetPx], bottom = [overlayBottomInsetPx]
 * - Horizontal grid: start = end = [horizontalEdgePaddingPx]
 */
internal fun platformGridMainAxisInsetsPx(
    orientation: PlatformGridOrientation,
    overlayTopInsetPx: Int,
    overlayBottomInsetPx: Int,
    horizontalEdgePaddingPx: Int,
): PlatformGridMainAxisInsets = when (orientation) {
    PlatformGridOrientation.Horizontal -> PlatformGridMainAxisInsets(
        startPx = horizontalEdgePaddingPx,
        endPx = horizontalEdgePaddingPx,
    )
    PlatformGridOrientation.Vertical -> PlatformGridMainAxisInsets(
        startPx = overlayTopInsetPx,
        endPx = overlayBottomInsetPx,
    )
}

/**
 * Returns the signed scroll that brings the target row inside the given edges. The result is
 * negative when the row starts before the start edge and positive when it ends past the end edge.
 * The start edge is checked first, so a row longer than the viewport is aligned to its start.
 * Returns null for non-positive columns or when no item of the row is visible.
 */
internal fun platformGridRowScrollDeltaToFullyVisible(
    targetRowStartIndex: Int,
    columns: Int,
    visibleItems: List<PlatformGridViewportItem>,
    viewportStartOffset: Int,
    viewportEndOffset: Int,
    viewportPaddingPx: Int = 0,
): Float? {
    if (columns <= 0) return null
    // An item belongs to the row when flooring its index to a multiple of columns gives the row
    // start.
    val rowItems = visibleItems.filter { it.index / columns * columns == targetRowStartIndex }
    if (rowItems.isEmpty()) return null

    // The padding shrinks the viewport only while some room is left between its edges.
    val paddingPx = viewportPaddingPx.coerceAtLeast(0)
    val paddedStart = viewportStartOffset + paddingPx
    val paddedEnd = viewportEndOffset - paddingPx
    // Padding that would meet or cross the edges, such as 600 px on a 1000 px viewport, is dropped
    // entirely rather than clamped.
    val usePadding = paddedEnd > paddedStart
    val effectiveStart = if (usePadding) paddedStart else viewportStartOffset
    val effectiveEnd = if (usePadding) paddedEnd else viewportEndOffset
    val rowStartOffset = rowItems.minOf { it.mainAxisOffset }
    val rowEndOffset = rowItems.maxOf { it.mainAxisOffset + it.mainAxisSize }
    // Viewport 0..1000 with 11 px padding becomes 11..989; a row spanning 950..1210 then returns
    // 1210 − 989 = 221.
    return when {
        rowStartOffset < effectiveStart -> (rowStartOffset - effectiveStart).toFloat()
        rowEndOffset > effectiveEnd -> (rowEndOffset - effectiveEnd).toFloat()
        else -> 0f
    }
}

/**
 * Reserves extra main-axis space for scaled active cards.
 */
internal fun platformGridActiveCardScaleMarginPx(
    columns: Int,
    animateActiveCard: Boolean,
    isRapidScrolling: Boolean,
    visibleItems: List<PlatformGridViewportItem>,
): Int {
    // No margin while rapid-scrolling, when the active card isn't animated, or before any item is
    // laid out.
    if (!animateActiveCard || isRapidScrolling || visibleItems.isEmpty()) return 0

    val targetScale = if (columns <= 2) {
        1.015f
    } else {
        1.05f
    }
    if (targetScale <= 1f) return 0
    val scaleDelta = targetScale - 1f

    val maxVisibleMainAxisSizePx = visibleItems.maxOfOrNull { it.mainAxisSize } ?: return 0
    // Half of the tallest visible item's growth falls on each side, plus a guard of 0.5% and 2 px.
    // A 200 px item at 1.015 gives 1.5 + 1 + 2 = 4.5, rounded up to 5 px.
    val measuredScaleOvershootPx = maxVisibleMainAxisSizePx * scaleDelta / 2f
    val roundingGuardPx = maxVisibleMainAxisSizePx * 0.005f
    return ceil(measuredScaleOvershootPx + (roundingGuardPx + 2f)).toInt()
}

/**
 * Estimates the scroll to a row with no visible item as rows away × average row step. Returns null
 * when the target lies between the first and last visible rows, when nothing is visible, or when
 * no positive step can be found.
 */
internal fun platformGridOffscreenRowScrollDelta(
    targetRowStartIndex: Int,
    columns: Int,
    visibleItems: List<PlatformGridViewportItem>,
    rowSpacingPx: Int = 0,
): Float? {
    if (columns <= 0 || visibleItems.isEmpty()) return null

    val rowTopByStart = visibleItems
        .groupBy { it.index / columns * columns }
        .mapValues { (_, rowItems) -> rowItems.minOf { it.mainAxisOffset } }
    if (rowTopByStart.isEmpty()) return null

    val sortedRowStarts = rowTopByStart.keys.sorted()
    val firstVisibleRowStart = sortedRowStarts.first()
    val lastVisibleRowStart = sortedRowStarts.last()
    if (targetRowStartIndex in firstVisibleRowStart..lastVisibleRowStart) return null

    val rowStepPx = estimatePlatformGridRowStepPx(
        sortedRowStarts = sortedRowStarts,
        rowTopByStart = rowTopByStart,
        visibleItems = visibleItems,
        rowSpacingPx = rowSpacingPx,
    )
    if (rowStepPx <= 0f) return null

    // With 4 columns, last visible row start 20 and target 36: (36 − 20) / 4 = 4 rows, × a 310 px
    // step = 1240 px. A target before the first visible row gives the matching negative value.
    return when {
        targetRowStartIndex > lastVisibleRowStart -> {
            ((targetRowStartIndex - lastVisibleRowStart) / columns) * rowStepPx
        }
        targetRowStartIndex < firstVisibleRowStart -> {
            -((firstVisibleRowStart - targetRowStartIndex) / columns) * rowStepPx
        }
        else -> null
    }
}

/**
 * Average gap between the tops of consecutive visible rows, ignoring non-positive gaps; tops 0,
 * 310 and 620 give 310. With a single row or no usable gap, it falls back to the largest item
 * extent plus the row spacing.
 */
private fun estimatePlatformGridRowStepPx(
    sortedRowStarts: List<Int>,
    rowTopByStart: Map<Int, Int>,
    visibleItems: List<PlatformGridViewportItem>,
    rowSpacingPx: Int,
): Float {
    val rowTopDeltas = sortedRowStarts.zipWithNext().mapNotNull { (currentStart, nextStart) ->
        val currentTop = rowTopByStart[currentStart] ?: return@mapNotNull null
        val nextTop = rowTopByStart[nextStart] ?: return@mapNotNull null
        (nextTop - currentTop).takeIf { it > 0 }
    }
    if (rowTopDeltas.isNotEmpty()) return rowTopDeltas.average().toFloat()

    val maxVisibleMainAxisSizePx = visibleItems.maxOfOrNull { it.mainAxisSize } ?: return 0f
    return (maxVisibleMainAxisSizePx + rowSpacingPx.coerceAtLeast(0)).toFloat()
}

/**
 * Applies a corrective adjustment so the entire row containing [targetRowStartIndex] is fully
 * inside the **content area** (i.e. inside the main-axis insets defined by
 * [overlayTopInsetPx]/[overlayBottomInsetPx] for vertical grids, or [horizontalEdgePaddingPx]
 * for horizontal grids).
 *
 * For scaled cards, the viewport is additionally inset by the active card scale margin.
 *
 * The correction is applied in up to 2 passes.
 */
private suspend fun applyPlatformGridScrollCorrectionIfNeeded(
    gridState: LazyGridState,
    targetRowStartIndex: Int,
    columns: Int,
    animateActiveCard: Boolean,
    isRapidScrolling: Boolean,
    useInstantScroll: Boolean,
    rowSpacingPx: Int,
    orientation: PlatformGridOrientation,
    overlayBottomInsetPx: Int = 0,
    overlayTopInsetPx: Int = 0,
    horizontalEdgePaddingPx: Int = 0,
) {
    val mainAxisInsets = platformGridMainAxisInsetsPx(
        orientation = orientation,
        overlayTopInsetPx = overlayTopInsetPx,
        overlayBottomInsetPx = overlayBottomInsetPx,
        horizontalEdgePaddingPx = horizontalEdgePaddingPx,
    )
    // Each pass reads the fresh layout left by the previous scroll. It stops early when no delta
    // can be computed or what remains is within 0.5 px. A second pass corrects the row-step
    // estimate used when the row started off screen.
    repeat(2) {
        val layoutInfo = gridState.layoutInfo
        val visibleItems = platformGridViewportItems(layoutInfo, orientation)
        val activeCardScalePaddingPx = platformGridActiveCardScaleMarginPx(
            columns = columns,
            animateActiveCard = animateActiveCard,
            isRapidScrolling = isRapidScrolling,
            visibleItems = visibleItems,
        )
        // The visible-row delta includes the scale margin; the off-screen estimate is used only
        // when no item of the row is visible.
        val delta = platformGridRowScrollDeltaToFullyVisible(
            targetRowStartIndex = targetRowStartIndex,
            columns = columns,
            visibleItems = visibleItems,
            viewportStartOffset = layoutInfo.viewportStartOffset + mainAxisInsets.startPx,
            viewportEndOffset = layoutInfo.viewportEndOffset - mainAxisInsets.endPx,
            viewportPaddingPx = activeCardScalePaddingPx,
        ) ?: platformGridOffscreenRowScrollDelta(
            targetRowStartIndex = targetRowStartIndex,
            columns = columns,
            visibleItems = visibleItems,
            rowSpacingPx = rowSpacingPx,
        ) ?: return
        if (abs(delta) <= 0.5f) return
        gridState.scrollByMode(delta, useInstantScroll)
    }
}

/**
 * Width over height: square 1, landscape about 1.78, vertical about 0.667.
 */
internal fun platformGridCardAspectRatio(cardShape: PlatformGridCardShape): Float = when (cardShape) {
    PlatformGridCardShape.Square -> 1f
    PlatformGridCardShape.Landscape -> 16f / 9f
    PlatformGridCardShape.Vertical -> 1f / 1.5f
}

internal fun platformGridTitleFontSizeSp(cardWidthDp: Float, cardHeightDp: Float): Float =
    (min(cardWidthDp, cardHeightDp) * 0.11f).coerceIn(11f, 28f)

/**
 * Cap on the long edge of captured frames, in pixels.
 */
internal const val MaxFrameSnapshotCaptureLongEdgePx: Float = 1024f

// Scales the card size up so its short edge reaches 512px, unless that would push the
// long edge past the maximum; the size is never scaled down.
internal fun frameSnapshotCaptureSize(cardSize: IntSize): IntSize {
    if (cardSize.width <= 0 || cardSize.height <= 0) return cardSize
    val shortEdge = minOf(cardSize.width, cardSize.height).toFloat()
    val longEdge = maxOf(cardSize.width, cardSize.height).toFloat()
    val upscale = (512f / shortEdge).coerceAtLeast(1f)
    // A 300×169 card: 512 / 169 ≈ 3.03, long edge 909 ≤ 1024, so 909×512. A 600×200 card: 2.56
    // would give 1536, so the factor becomes 1024 / 600 ≈ 1.71, giving 1024×341. A card already
    // longer than 1024 keeps its size, since the factor never drops below 1. Zero or negative
    // sizes come back unchanged.
    val capped = if (longEdge * upscale > MaxFrameSnapshotCaptureLongEdgePx) {
        (MaxFrameSnapshotCaptureLongEdgePx / longEdge).coerceAtLeast(1f)
    } else {
        upscale
    }
    return IntSize(
        width = (cardSize.width * capped).roundToInt(),
        height = (cardSize.height * capped).roundToInt(),
    )
}

@Composable
private fun platformFallbackColor(details: PlatformWithDetails): Color {
    val colorSeed = details.platform.colorHex
    // Malformed color strings make parseColor throw IllegalArgumentException, and the card falls
    // back to the theme's surfaceVariant.
    val parsedColor = try {
        Color(AndroidColor.parseColor(colorSeed))
    } catch (_: IllegalArgumentException) {
        MaterialTheme.colorScheme.surfaceVariant
    }
    return parsedColor
}

/**
 * Maps a D-pad key to the next index, or to null when the move would leave the grid or the key
 * isn't handled. An empty list always gives null.
 */
internal fun handlePlatformBrowserGridNavigation(
    keyCode: Int,
    currentIndex: Int,
    totalItems: Int,
    columns: Int,
    orientation: PlatformGridOrientation = PlatformGridOrientation.Vertical,
): Int? =
    when {
        totalItems == 0 -> null
        orientation == PlatformGridOrientation.Horizontal ->
            handleHorizontalPlatformBrowserGridNavigation(keyCode, currentIndex, totalItems, columns)
        else -> handleVerticalPlatformBrowserGridNavigation(keyCode, currentIndex, totalItems, columns)
    }

/**
 * Up and down step by a row. Down from short of the last row lands on the final item instead of
 * failing: with 10 items and 4 columns, index 7 + 4 = 11 is past the end, so 9; index 9 down gives
 * null. Left and right walk linear order across row ends.
 */
private fun handleVerticalPlatformBrowserGridNavigation(
    keyCode: Int,
    currentIndex: Int,
    totalItems: Int,
    columns: Int,
): Int? =
    when (keyCode) {
        KeyEvent.KEYCODE_DPAD_UP -> {
            val targetIndex = currentIndex - columns
            if (targetIndex >= 0) {
                targetIndex
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            val targetIndex = currentIndex + columns
            when {
                targetIndex < totalItems -> targetIndex
                currentIndex < totalItems - 1 -> totalItems - 1
                else -> null
            }
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            if (currentIndex > 0) {
                currentIndex - 1
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
            if (currentIndex < totalItems - 1) {
                currentIndex + 1
            } else {
                null
            }
        }
        else -> null
    }

private fun handleHorizontalPlatformBrowserGridNavigation(
    keyCode: Int,
    currentIndex: Int,
    totalItems: Int,
    columns: Int,
): Int? {
    // A horizontal grid fills each column top to bottom, so up and down move by one index and left
    // and right by one column of items. Right from a short last column goes to the final item.
    val rows = columns.coerceAtLeast(1)
    return when (keyCode) {
        KeyEvent.KEYCODE_DPAD_UP -> {
            if (currentIndex > 0) {
                currentIndex - 1
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            if (currentIndex < totalItems - 1) {
                currentIndex + 1
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            val targetIndex = currentIndex - rows
            if (targetIndex >= 0) {
                targetIndex
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
            val targetIndex = currentIndex + rows
            when {
                targetIndex < totalItems -> targetIndex
                currentIndex < totalItems - 1 -> totalItems - 1
                else -> null
            }
        }
        else -> null
    }
}

/**
 * Two lines only when the card is at least 10% taller than wide: 100×110 gives 2, 100×109 gives 1.
 */
fun platformGridTitleMaxLinesForSize(cardWidthDp: Float, cardHeightDp: Float): Int =
    if (cardHeightDp >= cardWidthDp * 1.1f) 2 else 1

/**
 * Fewer columns mean bigger cards and a smaller tilt: 0.7° up to two columns, 1.1° up to four,
 * 1.5° beyond.
 */
fun reorderJiggleRotationDeg(columns: Int): Float =
    when {
        columns <= 2 -> 0.7f
        columns <= 4 -> 1.1f
        else -> 1.5f
    }

/**
 * Same banding for the jiggle offset: 0.9 dp, 1.4 dp, then 1.9 dp.
 */
fun reorderJiggleTranslateDp(columns: Int): Float =
    when {
        columns <= 2 -> 0.9f
        columns <= 4 -> 1.4f
        else -> 1.9f
    }

/**
 * With the background off there is none. With the global flag and a global URI, every card uses
 * the global one. Otherwise the platform's own URI is used, falling back to the global one when it
 * is null.
 */
fun resolvePlatformGridBackgroundUri(
    showBackground: Boolean,
    useGlobalBackgroundForAll: Boolean,
    globalPlatformBackgroundUri: String?,
    platformBackgroundUri: String?,
): String? {
    if (!showBackground) return null
    if (useGlobalBackgroundForAll && globalPlatformBackgroundUri != null) return globalPlatformBackgroundUri
    return platformBackgroundUri ?: globalPlatformBackgroundUri
}

/**
 * All backgrounds animate only when enabled, not rapid-scrolling, not suspended, and at 6 or fewer
 * columns.
 */
fun shouldAnimateAllPlatformGridBackgrounds(
    enabled: Boolean,
    columns: Int,
    isRapidScrolling: Boolean,
    suspendAnimations: Boolean,
): Boolean = enabled && !isRapidScrolling && !suspendAnimations && columns <= 6

/**
 * Reorder mode turns animation off first. animateAllVisibleItems then ignores the column limit;
 * otherwise only the active item animates, at 6 or fewer columns.
 */
fun shouldAnimatePlatformGridMedia(
    columns: Int,
    isActive: Boolean,
    animateAllVisibleItems: Boolean,
    reorderActive: Boolean,
): Boolean {
    if (reorderActive) return false
    if (animateAllVisibleItems) return true
    return isActive && columns <= 6
}

/**
 * Fallback icons beside titles appear at up to 6 columns.
 */
fun shouldShowPlatformGridFallbackIcons(columns: Int): Boolean = columns < 7

/**
 * Pulse, wobble and marquee effects are allowed at up to 4 columns.
 */
fun shouldUsePlatformGridContinuousEffects(columns: Int): Boolean = columns <= 4
