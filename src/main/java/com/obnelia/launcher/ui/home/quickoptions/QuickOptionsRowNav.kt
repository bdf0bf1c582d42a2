/*
 * Drives D-pad focus through the Quick Options cards, where every row has one flat index counted
 * across all cards in order. QuickOptionsCards derives a column count from the available width,
 * reports it to the QuickOptionsRowNav after composition, computes a focus order over the enabled
 * rows, and places one card per grid slot. Each row links up and down to its neighbours in that
 * order, blocks left and right, records itself in nav.focusedRow when it gains focus, and scrolls
 * itself into view. handleRowKey reads focusedRow to step the row's value or jump to the other
 * column, using the column count reported by the last composition.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import com.obnelia.launcher.R
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.designsystem.adaptive.QuickOptionsColumnLayout
import com.obnelia.launcher.ui.designsystem.adaptive.quickOptionsColumnLayoutFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps one [FocusRequester] per Quick Options row (and per header stop), created on first use and
 * reused afterwards, and tracks which row currently holds focus.
 */
class QuickOptionsRowNav {
    /**
     * Keyed by flat row index, with header stops in negative keys. getOrPut in requester hands
     * back the same instance for a key every time, so the focusRequester modifier set during
     * composition and later requestFocus calls reach the same node.
     */
    private val requesters = LinkedHashMap<Int, FocusRequester>()

    /** The row that last reported focus, or [NO_ROW] once focus has left the rows. */
    var focusedRow by mutableIntStateOf(NO_ROW)
        private set

    /** The column count last reported through [onColumnsMeasured]. */
    var columns by mutableIntStateOf(1)
        private set

    fun requester(rowIndex: Int): FocusRequester = requesters.getOrPut(rowIndex) { FocusRequester() }

    /** The requester behind a header [stop], kept in its own negative slot apart from the rows. */
    fun headerRequester(stop: QuickOptionsHeaderStop): FocusRequester = requester(
        when (stop) {
            QuickOptionsHeaderStop.Identity -> IDENTITY_GROUP_INDEX
            QuickOptionsHeaderStop.Reset -> RESET_CHIP_INDEX
        },
    )

    /** The Reset chip's requester. */
    fun resetRequester(): FocusRequester = headerRequester(QuickOptionsHeaderStop.Reset)

    /** The identity group's requester. */
    fun identityRequester(): FocusRequester = headerRequester(QuickOptionsHeaderStop.Identity)

    /** Records which row focus is settling on. */
    fun onRowFocused(rowIndex: Int) {
        focusedRow = rowIndex
    }

    /** Forgets the tracked row once focus has left the rows. */
    fun onFocusLeftRows() {
        focusedRow = NO_ROW
    }

    /**
     * Called from a SideEffect in QuickOptionsCards after each composition; until then columns
     * stays 1, so jumpColumn works from the layout last composed.
     */
    fun onColumnsMeasured(measured: Int) {
        columns = measured
    }

    /**
     * The slots are negative so they never collide with flat row indices, which start at 0.
     */
    companion object {
        // Slot of the identity group header stop.
        const val IDENTITY_GROUP_INDEX = -3

        // No row has focus.
        const val NO_ROW = -1

        // Slot of the Reset chip header stop.
        const val RESET_CHIP_INDEX = -2
    }
}

/** Height of the scrolling viewport, used to decide how much of a focused row to reveal. */
internal val LocalQuickOptionsViewportHeight = compositionLocalOf { 0 }

/**
 * Remembering the instance keeps its requesters and focusedRow across recompositions.
 */
@Composable
fun rememberQuickOptionsRowNav(): QuickOptionsRowNav = remember { QuickOptionsRowNav() }

/**
 * D-pad LEFT/RIGHT step the focused row's value; the tab navigation keys jump to the
 * neighbouring column.
 */
fun QuickOptionsRowNav.handleRowKey(
    keyEvent: KeyEvent,
    cards: List<QuickOptionsCard>,
    tabNav: SettingsTabNavigationButtons,
): Boolean {
    // Only KeyDown is handled; KeyUp and other types return false and pass on unconsumed.
    if (keyEvent.type != KeyEventType.KeyDown) {
        return false
    }
    val rows = cards.flatMap { it.rows }
    // focusedRow is a flat index, so the rows are flattened in card order to match. NO_ROW, the
    // header slots and disabled rows all yield null here and return false.
    val row = rows.getOrNull(focusedRow)?.takeIf { it.enabled } ?: return false
    val keyCode = keyEvent.nativeKeyEvent.keyCode
    val repeatCount = keyEvent.nativeKeyEvent.repeatCount
    return when (keyCode) {
        AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
            // The key counts as consumed even when stepActionForRepeat returns no action.
            row.control.stepActionForRepeat(-1, repeatCount)?.invoke()
            true
        }
        AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
            row.control.stepActionForRepeat(1, repeatCount)?.invoke()
            true
        }
        // Kotlin checks when branches in order, so a tab key code equal to a D-pad code would be
        // handled as a value step above.
        tabNav.leftKeyCode -> jumpColumn(cards, -1, repeatCount)
        tabNav.rightKeyCode -> jumpColumn(cards, 1, repeatCount)
        else -> false
    }
}

/**
 * Always returns true, so a tab key is consumed even when no jump happens.
 */
private fun QuickOptionsRowNav.jumpColumn(
    cards: List<QuickOptionsCard>,
    direction: Int,
    repeatCount: Int,
): Boolean {
    // Held keys are consumed without jumping again.
    if (repeatCount != 0) {
        // With a nonzero repeat count the key is swallowed without moving, giving at most one jump
        // per press.
        return true
    }
    val rows = cards.flatMap { it.rows }
    // Placements come from each card's row count, the column count and whether the row at a flat
    // index is enabled; a null target leaves focus where it is.
    val target = quickOptionColumnJumpTarget(
        quickOptionRowPlacements(cards.map { it.rows.size }, columns) { index ->
            rows.getOrNull(index)?.enabled == true
        },
        focusedRow,
        columns,
        direction,
    )
    if (target != null) {
        requester(target).requestFocus()
    }
    return true
}

@Composable
fun QuickOptionsCards(
    cards: List<QuickOptionsCard>,
    nav: QuickOptionsRowNav,
    modifier: Modifier = Modifier,
    headerStops: QuickOptionsHeaderStops = QuickOptionsHeaderStops.None,
) {
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val columns = when (quickOptionsColumnLayoutFor(maxWidth)) {
            QuickOptionsColumnLayout.OneColumn -> 1
            QuickOptionsColumnLayout.TwoColumns -> 2
        }
        // SideEffect runs only after a successful composition, so nav never receives a count from
        // a composition that was thrown away.
        SideEffect { nav.onColumnsMeasured(columns) }
        val rows = cards.flatMap { it.rows }
        val rowCounts = cards.map { it.rows.size }
        // The lambda indexes rows directly, relying on the order function asking only for indices
        // below the total row count.
        val order = quickOptionRowFocusOrder(rowCounts, columns) { index -> rows[index].enabled }
        // Each card gets the flat index of its first row.
        var base = 0
        // map runs eagerly in card order, so base accumulates correctly: cards of 3 and 2 rows
        // start at flat indices 0 and 3.
        val cardSlots: List<@Composable () -> Unit> = cards.map { card ->
            val start = base
            base += card.rows.size
            @Composable { QuickOptionsRowCard(card, start, nav, order, headerStops) }
        }
        QuickOptionsGroupGrid(cardSlots, columns)
    }
}

@Composable
private fun QuickOptionsRowCard(
    card: QuickOptionsCard,
    baseRowIndex: Int,
    nav: QuickOptionsRowNav,
    order: List<Int>,
    headerStops: QuickOptionsHeaderStops,
) {
    // Stays null until the card is first placed; revealFocusedRow does nothing while it is null.
    var cardBoundsInWindow by remember { mutableStateOf<Rect?>(null) }
    val viewportHeight = LocalQuickOptionsViewportHeight.current
    val scope = rememberCoroutineScope()
    val inputModeManager = LocalInputModeManager.current
    QuickOptionsGroup(
        card.section,
        Modifier.onGloballyPositioned { cardBoundsInWindow = it.unclippedBoundsInWindow() },
    ) {
        card.rows.forEachIndexed { index, row ->
            val rowIndex = baseRowIndex + index
            val bringIntoViewRequester = remember { BringIntoViewRequester() }
            var rowBoundsInWindow by remember { mutableStateOf<Rect?>(null) }
            // A tap on a row's control switches to keyboard input mode and focuses the row, so
            // that row becomes the one key handling acts on.
            val onClick: () -> Unit = remember(nav, rowIndex, inputModeManager) {
                {
                    inputModeManager.requestInputMode(InputMode.Keyboard)
                    nav.requester(rowIndex).requestFocus()
                }
            }
            // The modifier is rebuilt only when one of these keys changes. nav.focusedRow is read
            // inside the focus callback when the event fires, not when the modifier is built.
            val rowModifier = remember(
                nav,
                rowIndex,
                bringIntoViewRequester,
                order,
                headerStops,
                viewportHeight,
                scope,
            ) {
                Modifier
                    .focusRequester(nav.requester(rowIndex))
                    .bringIntoViewRequester(bringIntoViewRequester)
                    .onGloballyPositioned { rowBoundsInWindow = it.unclippedBoundsInWindow() }
                    .focusProperties {
                        // down is set only when a next row exists; otherwise the default focus
                        // search applies.
                        quickOptionNextRow(order, rowIndex)?.let { down = nav.requester(it) }
                        up = when (val target = quickOptionUpTarget(order, rowIndex, headerStops)) {
                            is QuickOptionUpTarget.Row -> nav.requester(target.index)
                            is QuickOptionUpTarget.Header -> nav.headerRequester(target.stop)
                            QuickOptionUpTarget.Blocked -> FocusRequester.Cancel
                        }
                        // Cancelling left and right keeps focus on the row so handleRowKey can use
                        // those keys for value steps.
                        left = FocusRequester.Cancel
                        right = FocusRequester.Cancel
                    }
                    .onFocusChanged { state ->
                        if (!state.isFocused) {
                            return@onFocusChanged
                        }
                        // Read before onRowFocused overwrites focusedRow. A previous value missing
                        // from order, such as NO_ROW or a header slot, gives -1, so focus arriving
                        // from outside the rows sets the row but skips the reveal.
                        val previousPosition = order.indexOf(nav.focusedRow)
                        val position = order.indexOf(rowIndex)
                        nav.onRowFocused(rowIndex)
                        if (previousPosition < 0) {
                            return@onFocusChanged
                        }
                        // downward covers same-or-later moves: going from order position 2 to 5
                        // passes downward = true.
                        revealFocusedRow(
                            scope,
                            bringIntoViewRequester,
                            rowBoundsInWindow,
                            cardBoundsInWindow,
                            viewportHeight,
                            downward = position >= previousPosition,
                        )
                    }
            }
            // A separator goes only between rows, so a card of n rows has n - 1 separators.
            QuickOptionRow(row, modifier = rowModifier, onControlInteraction = onClick)
            if (index != card.rows.lastIndex) {
                QuickOptionRowSeparator()
            }
        }
    }
}

/** Window bounds from position and size, without clipping by ancestors. */
private fun LayoutCoordinates.unclippedBoundsInWindow(): Rect {
    // Built from position and size alone, so a row partly clipped by a scrolling parent still
    // reports its full extent.
    val position = positionInWindow()
    return Rect(
        position.x,
        position.y,
        position.x + size.width,
        position.y + size.height,
    )
}

private fun revealFocusedRow(
    scope: CoroutineScope,
    requester: BringIntoViewRequester,
    rowBounds: Rect?,
    cardBounds: Rect?,
    viewportHeight: Int,
    downward: Boolean,
) {
    // Nothing is revealed until both the row and its card have been positioned at least once.
    if (rowBounds == null || cardBounds == null) {
        return
    }
    val bounds = quickOptionRevealBounds(
        rowBounds.top,
        rowBounds.bottom,
        cardBounds.top,
        cardBounds.bottom,
        viewportHeight.toFloat(),
        downward,
    )
    // Translate the reveal area into the row's local coordinates.
    val localTop = bounds.top - rowBounds.top
    // For a row whose top is at 400 and reveal bounds of 360 to 520, the local area is -40 to 120,
    // reaching above the row into its card.
    val localBottom = bounds.bottom - rowBounds.top
    // bringIntoView suspends, so it runs in the composition's coroutine scope instead of inside
    // the focus callback.
    scope.launch {
        requester.bringIntoView(Rect(0f, localTop, rowBounds.width, localBottom))
    }
}

@Composable
private fun QuickOptionRowSeparator() {
    // The separator spans the full width at the thickness set by a dimension resource, in the
    // theme's outlineVariant color.
    Box(
        Modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.quick_option_row_separator_thickness))
            .background(MaterialTheme.colorScheme.outlineVariant),
    )
}
