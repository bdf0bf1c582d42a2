package com.obnelia.launcher.ui.home.strategies

import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.LauncherEmphasizedContent
import com.obnelia.launcher.ui.designsystem.style.LauncherCapsuleShape
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.gameTitleAnnotatedString
import com.obnelia.launcher.ui.home.gameTitleFavoritePlaceholders
import com.obnelia.launcher.ui.home.rememberGameTitleHeartSize
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning
import com.obnelia.launcher.ui.home.browse.browseCentreKeylineOffsetPx
import com.obnelia.launcher.ui.home.browse.browseSlotHeightPx
import com.obnelia.launcher.ui.home.browse.browseSlotRowAlpha
import com.obnelia.launcher.ui.home.browse.browseSlotRowDistanceRows
import com.obnelia.launcher.ui.home.browse.browseSlotRowOwnCentreDistanceRows
import com.obnelia.launcher.ui.home.browse.browseSlotRowPartingPx
import com.obnelia.launcher.ui.home.browse.browseSlotRowScale
import com.obnelia.launcher.ui.home.browse.browseSlotTitleScale
import com.obnelia.launcher.ui.home.browse.browseTitleMarqueePlan
import kotlin.math.abs
import kotlinx.coroutines.delay

private const val DEFAULT_ANIMATOR_DURATION_SCALE = 1f

/* Horizontal inset of a slot row's title. */
private val LIST_SLOT_ROW_HORIZONTAL_PADDING = 16.dp

/**
 * Vertical padding inside a wrapped title's plate, above and below the
 * title block.
 */
private val LIST_SLOT_PLATE_WRAP_VERTICAL_PADDING = 8.dp

/**
 * Adopts the row that comes to rest nearest the centre keyline once the
 * scroll started by a user drag has settled, through [onGameSelected].
 * Scrolls without a drag never adopt. The effect restarts whenever
 * [listState] or [index] changes.
 */
@Composable
internal fun ListSlotAdoptOnSettle(
    listState: LazyListState,
    index: Int,
    activeIndex: Int,
    onGameSelected: (Int) -> Unit,
) {
    // Set when a drag starts; cleared once the scroll it caused has settled.
    val userDragged = remember { mutableStateOf(false) }
    // Kept apart from the settle effect and keyed only on the interaction source, so a drag start
    // is still recorded while that effect restarts for a new index.
    LaunchedEffect(listState.interactionSource) {
        listState.interactionSource.interactions.collect { interaction ->
            if (interaction is DragInteraction.Start) {
                userDragged.value = true
            }
        }
    }
    LaunchedEffect(listState, index) {
        // snapshotFlow emits the current value first and then only on change, so adoption runs on
        // the transition to rest after a drag, including any fling that follows it.
        snapshotFlow { listState.isScrollInProgress }.collect { scrolling ->
            if (!scrolling && userDragged.value) {
                // Cleared before reading layout, so one drag adopts at most once.
                userDragged.value = false
                val info = listState.layoutInfo
                val keyline = browseCentreKeylineOffsetPx(
                    info.viewportStartOffset,
                    info.viewportEndOffset,
                )
                // Null when nothing is visible; on a tie the first visible item wins.
                val settled = info.visibleItemsInfo.minByOrNull {
                    abs(it.offset + it.size / 2f - keyline)
                }
                // Already-active rows are not re-selected.
                if (settled != null && settled.index != activeIndex) {
                    onGameSelected(settled.index)
                }
            }
        }
    }
}

/**
 * The capsule plate behind a list slot: as tall as the slot height for
 * [rowPitchPx], but never shorter than [slotExtentFloorPx].
 */
@Composable
fun ListFixedSlotPlate(
    rowPitchPx: Float,
    modifier: Modifier = Modifier,
    slotExtentFloorPx: Float = 0f,
) {
    val spec = BrowseMotionTuning.DEFAULT
    val slotExtent = with(LocalDensity.current) {
        // The floor wins when it is larger than the derived slot height.
        maxOf(browseSlotHeightPx(rowPitchPx, spec), slotExtentFloorPx).toDp()
    }
    LauncherChromeChip(
        role = ChromeSurfaceRole.Emphasized,
        modifier = modifier.fillMaxWidth().height(slotExtent),
        shape = SLOT_PLATE_SHAPE,
    ) {
    }
}

/**
 * One selectable list row. The row scales, fades and parts with its
 * distance from the centre keyline. A click pre-selects the row, or
 * activates it when it is already the focused row; a long press goes to
 * [ListSlotRowActions.onLongPress].
 */
@Composable
fun ListSlotRow(
    game: GameTile,
    index: Int,
    slot: ListSlotGeometry,
    coverOnLeft: Boolean,
    marqueeEnabled: Boolean,
    isFocusedRow: Boolean,
    layoutInfo: () -> LazyListLayoutInfo,
    actions: ListSlotRowActions,
    modifier: Modifier = Modifier,
    wrapMaxLines: Int = 1,
    extraRowHeight: Dp = 0.dp,
    rowIsVariableHeight: Boolean = false,
) {
    // The same tuning spec is used for row and title so their motion stays in step.
    val spec = BrowseMotionTuning.DEFAULT
    val rowPitchPx = slot.rowPitchPx
    // Distance-driven scale, alpha and parting are applied at draw time
    // only, so they never feed back into layout.
    val modifier2 = modifier
        .fillMaxWidth()
        .height(slot.rowPitchDp + extraRowHeight)
        .graphicsLayer {
            val distance = slotDistanceRows(
                index = index,
                rowPitchPx = rowPitchPx,
                info = layoutInfo(),
                variableRowHeights = rowIsVariableHeight,
            )
            // The layer scope starts from defaults on each run, so a null distance leaves scale 1,
            // alpha 1 and no translation.
            if (distance != null) {
                val scale = browseSlotRowScale(distance, spec)
                scaleX = scale
                scaleY = scale
                alpha = browseSlotRowAlpha(distance, spec)
                translationY = browseSlotRowPartingPx(distance, rowPitchPx, spec)
            }
        }
    val modifier3 = modifier2.combinedClickable(
        onLongClick = { actions.onLongPress(game) },
        onClick = {
            if (isFocusedRow) {
                actions.onActivate(game)
            } else {
                actions.onPreSelect(index)
            }
        },
    )
    val rowAlignment = listTitleContentAlignment(coverOnLeft)
    Box(modifier = modifier3, contentAlignment = rowAlignment) {
        ListSlotTitle(
            tile = game,
            index = index,
            rowPitchPx = rowPitchPx,
            coverOnLeft = coverOnLeft,
            marqueeEnabled = marqueeEnabled && isFocusedRow,
            isFocusedRow = isFocusedRow,
            layoutInfo = layoutInfo,
            modifier = Modifier.padding(horizontal = LIST_SLOT_ROW_HORIZONTAL_PADDING),
            wrapMaxLines = wrapMaxLines,
            variableRowHeights = rowIsVariableHeight,
        )
    }
}

/**
 * The slot title. It takes the width left after undoing the title scale
 * and grows about [listTitleGrowthOrigin] with the row's distance from the
 * keyline. With [marqueeEnabled], a title wider than its column scrolls.
 */
@Composable
private fun ListSlotTitle(
    tile: GameTile,
    index: Int,
    rowPitchPx: Float,
    coverOnLeft: Boolean,
    marqueeEnabled: Boolean,
    isFocusedRow: Boolean,
    layoutInfo: () -> LazyListLayoutInfo,
    modifier: Modifier = Modifier,
    wrapMaxLines: Int = 1,
    variableRowHeights: Boolean = false,
) {
    val spec = BrowseMotionTuning.DEFAULT
    val titleStyle = listSlotTitleStyle()
    // Inverse of the title scale, so the scaled title still spans the row; a scale of 0.8 gives a
    // fraction of 1.25.
    val titleGrowFraction = 1f / spec.slotTitleScale
    val titleFillModifier = Modifier.fillMaxWidth(titleGrowFraction)
    val titleModifier = titleFillModifier.graphicsLayer {
        transformOrigin = listTitleGrowthOrigin(coverOnLeft)
        val distance = slotDistanceRows(
            index = index,
            rowPitchPx = rowPitchPx,
            info = layoutInfo(),
            variableRowHeights = variableRowHeights,
        )
        if (distance != null) {
            val scale = browseSlotTitleScale(distance, spec)
            scaleX = scale
            scaleY = scale
        }
    }
    // A wrapped title may be taller than the incoming height constraint.
    val titleModifier2 = if (wrapMaxLines > 1) {
        // Unbounded only for wrapped titles, so single-line titles keep the row's height
        // constraint.
        Modifier.wrapContentHeight(Alignment.CenterVertically, unbounded = true)
    } else {
        Modifier
    }

    // The plain path needs no constraints or text measuring, so it returns before the
    // BoxWithConstraints.
    if (!marqueeEnabled) {
        SlotTitleColor(isFocusedRow) { color ->
            ListSlotTitleText(
                color,
                tile,
                coverOnLeft,
                modifier,
                titleModifier2,
                titleModifier,
                titleStyle,
                wrapMaxLines,
            )
        }
        return
    }

    BoxWithConstraints(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = listTitleContentAlignment(coverOnLeft),
    ) {
        val measurer = rememberTextMeasurer()
        // The same widening as the non-marquee path, applied to the incoming max width.
        val columnWidthPx = (constraints.maxWidth * titleGrowFraction).toInt()
        // Unconstrained single-line width of the title.
        val titleWidthPx = androidx.compose.runtime.remember(
            tile.title,
            titleStyle,
            measurer,
        ) {
            // Empty constraints measure the full single-line width, not the width the column
            // allows.
            measurer.measure(
                text = tile.title,
                style = titleStyle,
                constraints = Constraints(),
            ).size.width
        }
        // Zero when the title fits. The gap is added so the plan covers the travel including
        // spacing; a 500 px title in a 400 px column with a 0.3 spacing fraction passes 100 + 120
        // = 220 px.
        val overflowPx = (titleWidthPx - columnWidthPx).coerceAtLeast(0)
        val gapPx = columnWidthPx * spec.slotMarqueeSpacingFraction
        val plan = browseTitleMarqueePlan(
            animatorDurationScale = rememberAnimatorDurationScale(),
            settled = true,
            travelDp = with(LocalDensity.current) { (overflowPx + gapPx).toDp() }.value,
            spec = spec,
        )
        val glyphModifier = if (plan.running) {
            Modifier.basicMarquee(
                iterations = plan.iterations,
                initialDelayMillis = 0,
                spacing = MarqueeSpacing.fractionOfContainer(spec.slotMarqueeSpacingFraction),
                velocity = plan.velocityDpPerSec.dp,
            )
        } else {
            Modifier
        }
        SlotTitleColor(isFocusedRow) { color ->
            ListSlotMarqueeTitle(
                color,
                tile,
                coverOnLeft,
                titleModifier,
                glyphModifier,
                titleStyle,
            )
        }
    }
}

/**
 * White title glyphs at rest; the focused row takes the content colour
 * provided by [LauncherEmphasizedContent].
 */
@Composable
private fun SlotTitleColor(
    isFocusedRow: Boolean,
    content: @Composable (Color) -> Unit,
) {
    if (!isFocusedRow) {
        content(Color.White)
    } else {
        // Read inside LauncherEmphasizedContent so the colour is the one it provides.
        LauncherEmphasizedContent { content(LocalContentColor.current) }
    }
}

/**
 * False until the marquee start delay has passed since [key] last
 * changed, then true.
 */
@Composable
internal fun rememberSlotMarqueeSettled(key: Any?): Boolean {
    val settled = remember { mutableStateOf(false) }
    androidx.compose.runtime.LaunchedEffect(key) {
        // Reset first so a value settled for the previous key does not carry over; a key change
        // cancels the pending delay.
        settled.value = false
        delay(BrowseMotionTuning.DEFAULT.slotMarqueeStartDelayMs)
        settled.value = true
    }
    return settled.value
}

/**
 * The system `animator_duration_scale`, read at first composition and
 * re-read on every ON_RESUME.
 */
@Composable
internal fun rememberAnimatorDurationScale(): Float {
    val context = LocalContext.current
    // The setting can change in system settings while the app is paused, hence the re-read on
    // ON_RESUME.
    val scale = remember { mutableFloatStateOf(readAnimatorDurationScale(context)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, context) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                scale.floatValue = readAnimatorDurationScale(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose avoids stacking observers when the owner or context
        // changes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    return scale.floatValue
}

/**
 * Falls back to 1 when the setting is absent.
 */
private fun readAnimatorDurationScale(context: Context): Float =
    Settings.Global.getFloat(
        context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE,
        DEFAULT_ANIMATOR_DURATION_SCALE,
    )

/**
 * Distance, in rows, of item [index] from the centre keyline. Null when
 * the pitch is not positive or the needed item is not laid out.
 */
private fun slotDistanceRows(
    index: Int,
    rowPitchPx: Float,
    info: LazyListLayoutInfo,
    variableRowHeights: Boolean = false,
): Float? {
    // No positive pitch means no distance, so the row draws untransformed.
    if (rowPitchPx <= 0f) return null
    // Rows of differing heights are measured from their own centre, so the
    // row itself must be visible.
    if (variableRowHeights) {
        // Unlike the uniform case, a variable-height row must be visible itself.
        val item = info.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
        return browseSlotRowOwnCentreDistanceRows(
            rowOffsetPx = item.offset,
            rowSizePx = item.size,
            rowPitchPx = rowPitchPx,
            keylinePx = browseCentreKeylineOffsetPx(
                info.viewportStartOffset,
                info.viewportEndOffset,
            ),
        )
    }
    // The first visible item anchors the uniform-pitch maths, so rows not laid out still get a
    // distance from their index gap; only an empty viewport yields null.
    val anchor = info.visibleItemsInfo.firstOrNull() ?: return null
    return browseSlotRowDistanceRows(
        index = index,
        anchorIndex = anchor.index,
        anchorOffsetPx = anchor.offset,
        anchorSizePx = anchor.size,
        rowPitchPx = rowPitchPx,
        keylinePx = browseCentreKeylineOffsetPx(
            info.viewportStartOffset,
            info.viewportEndOffset,
        ),
    )
}

/** Text style of a list slot title. */
@Composable
internal fun listSlotTitleStyle(): TextStyle = MaterialTheme.typography.titleMedium

/**
 * Title block metrics from a measured height: the line count clamped to
 * the wrap cap, the scaled height, the height the extra lines add, and the
 * plate extent with [platePaddingPx] above and below.
 */
internal fun listSlotWrapMetrics(
    measuredHeightPx: Float,
    lineCount: Int,
    titleScale: Float,
    platePaddingPx: Float,
): ListSlotTitleMetrics {
    // Clamping to at least 1 keeps the division below off zero. A 100 px, two-line block at scale
    // 0.8 gives 80 px scaled, 40 px extra and, with 8 px padding, a 96 px plate.
    val realized = lineCount.coerceIn(1, LIST_SLOT_WRAP_MAX_LINES)
    val scaledHeight = measuredHeightPx * titleScale
    return ListSlotTitleMetrics(
        realized,
        scaledHeight,
        scaledHeight / realized * (realized - 1),
        platePaddingPx * 2 + scaledHeight,
    )
}

/**
 * Measures [title] in up to [LIST_SLOT_WRAP_MAX_LINES] lines at the width a
 * slot title gets in [availableWidth]: row padding removed, title scale
 * undone.
 */
@Composable
internal fun rememberListSlotTitleMetrics(
    title: String,
    favorite: Boolean,
    availableWidth: Dp,
    measurer: TextMeasurer,
): ListSlotTitleMetrics {
    val spec = BrowseMotionTuning.DEFAULT
    val style = listSlotTitleStyle()
    val density = LocalDensity.current
    val heartSize = rememberGameTitleHeartSize(style)
    // Density is a key so the pixel results follow a density change.
    return remember(title, favorite, style, heartSize, availableWidth, measurer, density) {
        // Padding is removed before the scale is undone: 360 dp less 32 dp is 328 dp, and at scale
        // 0.8 that is 410 dp. Narrow widths floor at zero.
        val maxWidthPx = (
            with(density) { (availableWidth - LIST_SLOT_ROW_HORIZONTAL_PADDING * 2).toPx() } /
                spec.slotTitleScale
            ).toInt().coerceAtLeast(0)
        // Favourites measure with the heart placeholder so its width counts toward wrapping.
        val result = measurer.measure(
            text = if (favorite) gameTitleAnnotatedString(title) else AnnotatedString(title),
            style = style,
            overflow = TextOverflow.Ellipsis,
            maxLines = LIST_SLOT_WRAP_MAX_LINES,
            placeholders = if (favorite) gameTitleFavoritePlaceholders(heartSize) else emptyList(),
            constraints = Constraints(maxWidth = maxWidthPx),
        )
        listSlotWrapMetrics(
            result.size.height.toFloat(),
            result.lineCount,
            spec.slotTitleScale,
            with(density) { LIST_SLOT_PLATE_WRAP_VERTICAL_PADDING.toPx() },
        )
    }
}

/** Half of a row's extra height, in whole pixels. */
internal fun listSlotWrapArrivalOffsetPx(extraRowHeightPx: Float): Int = (extraRowHeightPx / 2f).toInt()

/** Most lines a wrapped slot title may take. */
internal const val LIST_SLOT_WRAP_MAX_LINES = 2

private val SLOT_PLATE_SHAPE = LauncherCapsuleShape
