/*
 * Holds the styling and animation constants of the search overlay, its fixed list of sort choices,
 * a scrollbar-drawing modifier for the result list and a key filter. currentSortOption maps a
 * SearchSort and a direction to one entry of SORT_OPTIONS. searchListScrollbar reads a
 * LazyListState during drawing, so the thumb follows each scroll frame. filterKeyForSearchOverlay
 * tells other key-downs apart from the navigation and gamepad keys it lists.
 */
package com.obnelia.launcher.ui.home.search

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.domain.usecase.SearchSort

// Proportions.
private const val PANEL_WIDTH_FRACTION = 0.92f

/**
 * Alpha values, each a fraction from 0 to 1.
 */
private const val MUTED_TEXT_ALPHA = 0.6f
private const val COVER_PLACEHOLDER_ALPHA = 0.4f
private const val DIVIDER_ALPHA = 0.12f
private const val EMPTY_STATE_ICON_ALPHA = 0.3f
private const val GENRE_UNAVAILABLE_ALPHA = 0.4f
private const val ROW_FOCUS_HIGHLIGHT_ALPHA = 0.16f
private const val ROW_PRESS_HIGHLIGHT_ALPHA = 0.26f
// Container tint of the search field while it is focused.
private const val FIELD_FOCUS_CONTAINER_ALPHA = 0.05f
private const val FOCUS_RESTORE_SETTLE_MS = 120L
private const val SCROLLBAR_IDLE_ALPHA = 0.18f
private const val SCROLLBAR_ACTIVE_ALPHA = 0.45f

// Favorite-star "pop" on an off -> on flip.
private const val FAVORITE_POP_SCALE = 1.35f
private const val FAVORITE_POP_UP_MS = 110

// Favorite-star dip on an on -> off flip.
private const val UNFAVORITE_DIP_SCALE = 0.8f
private const val UNFAVORITE_DIP_MS = 80

private const val GENRE_BADGE_TEXT_ALPHA = 0.85f
private const val GENRE_BADGE_BACKGROUND_ALPHA = 0.12f

// Sparkle burst around the favorite star.
private const val SPARKLE_BURST_MS = 460
private const val SPARKLE_COUNT = 8

private const val SPARKLE_START_RADIUS_FRACTION = 0.45f
private const val SPARKLE_DOT_RADIUS_FRACTION = 0.09f
private const val SPARKLE_SHRINK = 0.65f

private const val SPARKLE_INNER_RING_FRACTION = 0.74f

// Relevance has no direction, so it matches regardless of [descending].
private fun currentSortOption(sort: SearchSort, descending: Boolean): SortOption =
    SORT_OPTIONS.first { it.sort == sort && (sort == SearchSort.Relevance || it.descending == descending) }

/**
 * Relevance has one entry, while Title, RecentlyPlayed and ReleaseDate each have one per
 * direction, so currentSortOption finds a match for these sorts with either direction; any other
 * SearchSort value makes its first call throw NoSuchElementException.
 */
private val SORT_OPTIONS = listOf(
    SortOption(SearchSort.Relevance, descending = false, R.string.search_sort_relevance),
    SortOption(SearchSort.Title, descending = false, R.string.search_sort_title_az),
    SortOption(SearchSort.Title, descending = true, R.string.search_sort_title_za),
    SortOption(SearchSort.RecentlyPlayed, descending = true, R.string.search_sort_recent_newest),
    SortOption(SearchSort.RecentlyPlayed, descending = false, R.string.search_sort_recent_oldest),
    SortOption(SearchSort.ReleaseDate, descending = true, R.string.search_sort_release_newest),
    SortOption(SearchSort.ReleaseDate, descending = false, R.string.search_sort_release_oldest),
)

/**
 * Draws a scrollbar thumb on the right edge of the list from [LazyListState.layoutInfo], estimating
 * the content height from the average size of the visible items. Nothing is drawn when the content
 * fits in the viewport. [color] is the thumb tint.
 */
private fun Modifier.searchListScrollbar(state: LazyListState, color: Color, width: Dp, minThumbHeight: Dp): Modifier =
    this.drawWithContent {
        // Drawing the list first puts the thumb on top of the items.
        drawContent()
        val layout = state.layoutInfo
        val visible = layout.visibleItemsInfo
        val total = layout.totalItemsCount
        // Returning early here keeps the average below from dividing by zero.
        if (visible.isEmpty() || total == 0) return@drawWithContent

        val viewport = (layout.viewportEndOffset - layout.viewportStartOffset).toFloat()
        // Sizes of visible items stand in for all items; for visible sizes 100, 120 and 80,
        // avgSize is 100, and with 50 items contentSize is 5000.
        val avgSize = visible.sumOf { it.size } / visible.size.toFloat()
        val contentSize = avgSize * total
        if (contentSize <= viewport) return@drawWithContent

        // The thumb keeps the viewport's share of the content; with a 1000 px viewport and 5000 px
        // content it is 200 px, unless minThumbHeight is larger.
        val thumbHeight = (viewport * viewport / contentSize).coerceAtLeast(minThumbHeight.toPx())
        // With first index 10 and offset 30, scrolled is 1030, fraction is 1030 / 4000 = 0.2575,
        // and the thumb sits 0.2575 × 800 ≈ 206 px down.
        val scrolled = avgSize * state.firstVisibleItemIndex + state.firstVisibleItemScrollOffset
        // Since sizes are estimated, scrolled can pass contentSize - viewport, so the fraction is
        // clamped to keep the thumb inside the viewport.
        val fraction = (scrolled / (contentSize - viewport)).coerceIn(0f, 1f)
        val thumbOffset = fraction * (viewport - thumbHeight)

        val barWidth = width.toPx()
        // The thumb sits flush with the right edge, and a corner radius of half its width fully
        // rounds its ends.
        val end = size.width - barWidth
        drawRoundRect(
            color = color,
            topLeft = Offset(end, thumbOffset),
            size = Size(barWidth, thumbHeight),
            cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f),
        )
    }

/**
 * Returns true for key-down events of any key other than back, the gamepad select, A, B, X, Y,
 * L1 and R1 buttons and the D-pad. Always false while text is being edited.
 */
fun filterKeyForSearchOverlay(keyEvent: KeyEvent, isTextEditing: Boolean): Boolean {
    // While text is being edited, every key goes to the field.
    if (isTextEditing) return false
    return when (keyEvent.nativeKeyEvent.keyCode) {
        NativeKeyEvent.KEYCODE_BACK, NativeKeyEvent.KEYCODE_BUTTON_SELECT, NativeKeyEvent.KEYCODE_BUTTON_A,
        NativeKeyEvent.KEYCODE_BUTTON_B, NativeKeyEvent.KEYCODE_BUTTON_X, NativeKeyEvent.KEYCODE_BUTTON_Y,
        NativeKeyEvent.KEYCODE_BUTTON_L1, NativeKeyEvent.KEYCODE_BUTTON_R1, NativeKeyEvent.KEYCODE_DPAD_UP,
        NativeKeyEvent.KEYCODE_DPAD_DOWN, NativeKeyEvent.KEYCODE_DPAD_LEFT, NativeKeyEvent.KEYCODE_DPAD_RIGHT,
        NativeKeyEvent.KEYCODE_DPAD_CENTER -> false
        else -> keyEvent.type == KeyEventType.KeyDown
    }
}
