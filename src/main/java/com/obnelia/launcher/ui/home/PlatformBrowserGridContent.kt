package com.obnelia.launcher.ui.home

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridLayoutInfo
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.geometry.Rect
import kotlin.math.abs

private const val GRID_LARGE_SCROLL_ROW_DISTANCE = 3
private const val GRID_RAPID_SCROLL_THRESHOLD_MS = 90L
private const val GRID_RAPID_SCROLL_SETTLE_MS = 120L

// Maps the visible grid items to their start offset and extent along the scroll axis.
private fun platformGridViewportItems(
    layoutInfo: LazyGridLayoutInfo,
    orientation: PlatformGridOrientation,
): List<PlatformGridViewportItem> {
    // Only items currently laid out are included, so the list is empty when nothing is visible;
    // the orientation picks the x or y axis so callers can measure along the scroll direction
    // alone.
    return layoutInfo.visibleItemsInfo.map { item ->
        PlatformGridViewportItem(
            index = item.index,
            startPx = if (orientation == PlatformGridOrientation.Horizontal) {
                item.offset.x
            } else {
                item.offset.y
            },
            extentPx = if (orientation == PlatformGridOrientation.Horizontal) {
                item.size.width
            } else {
                item.size.height
            },
        )
    }
}

private fun Rect.expandFromCenter(scale: Float): Rect {
    // A scale of exactly 1 returns the same rect instead of building an identical copy.
    if (scale == 1f) return this
    // Half of the scaled size is measured out from the unchanged center, so the rect grows evenly
    // on every side. For example, a 100 x 40 rect scaled by 1.05 gets halfWidth 52.5 and
    // halfHeight 21, so it grows 2.5 px left and right and 1 px top and bottom.
    val halfWidth = (right - left) * scale / 2f
    val halfHeight = (bottom - top) * scale / 2f
    return Rect(
        left = center.x - halfWidth,
        top = center.y - halfHeight,
        right = center.x + halfWidth,
        bottom = center.y + halfHeight,
    )
}

private suspend fun LazyGridState.scrollByMode(
    deltaPx: Float,
    quick: Boolean,
) {
    val delta = deltaPx
    // Deltas of half a pixel or less in either direction are dropped, so no scroll or animation
    // starts for a change too small to show.
    if (abs(delta) <= GRID_SCROLL_EPSILON_PX) return
    // Quick mode jumps at once with scrollBy; otherwise the same distance is animated.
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
/**
 * Landscape cards are about 1.78 times as wide as they are tall; vertical cards are about 0.67.
 */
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
/**
 * Deltas at or below this size are skipped by scrollByMode.
 */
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
