package com.obnelia.launcher.ui.home.quickoptions

import kotlin.math.abs
import kotlin.math.roundToInt

/** The row focused when no row is enabled. */
internal const val FIRST_QUICK_OPTION_ROW = 0

/**
 * The placements of every focusable row ([isFocusable], keyed by flat row index).
 * Unfocusable rows keep their flat index but take no ordinal in their column.
 *
 * Cards are assigned to columns round-robin (card c → column c % n).
 */
internal fun quickOptionRowPlacements(
    cardRowCounts: List<Int>,
    columns: Int,
    isFocusable: (Int) -> Boolean = { true },
): List<QuickOptionRowPlacement> {
    // Zero or negative column counts fall back to one column, so the modulo below never divides by
    // zero.
    val n = columns.coerceAtLeast(1)
    val ordinalsPerColumn = IntArray(n)
    val placements = mutableListOf<QuickOptionRowPlacement>()
    var row = 0
    cardRowCounts.forEachIndexed { cardIndex, rowCount ->
        val column = cardIndex % n
        repeat(rowCount) {
            if (isFocusable(row)) {
                // Only focusable rows take an ordinal, so each column's ordinals run from zero
                // without gaps. The row counter still advances past skipped rows. For example,
                // cards [2, 1, 3] in 2 columns put rows 0, 1, 3, 4, 5 in column 0 and row 2 in
                // column 1.
                placements += QuickOptionRowPlacement(row, column, ordinalsPerColumn[column]++)
            }
            row++
        }
    }
    return placements
}

/**
 * The focus order column by column, each column top to bottom. With a single
 * column this is the plain flat order.
 */
internal fun quickOptionRowFocusOrder(
    placements: List<QuickOptionRowPlacement>,
): List<Int> =
    placements
        .sortedWith(compareBy({ it.column }, { it.ordinalInColumn }))
        .map { it.index }

/** Flat-index convenience over [quickOptionRowPlacements]. */
internal fun quickOptionRowFocusOrder(
    cardRowCounts: List<Int>,
    columns: Int,
    isFocusable: (Int) -> Boolean = { true },
): List<Int> = quickOptionRowFocusOrder(quickOptionRowPlacements(cardRowCounts, columns, isFocusable))

/** The row after [from] in [order], or null at its end or when [from] is not in it. */
internal fun quickOptionNextRow(
    order: List<Int>,
    from: Int,
): Int? {
    val position = order.indexOf(from)
    return if (position < 0) {
        null
    } else {
        order.getOrNull(position + 1)
    }
}

/**
 * The row before [from] in [order], or null when [from] is the first row or not
 * in [order].
 */
internal fun quickOptionPreviousRow(
    order: List<Int>,
    from: Int,
): Int? {
    val position = order.indexOf(from)
    return when {
        position <= 0 -> null
        else -> order[position - 1]
    }
}

/**
 * Initial focus: the first enabled row across all cards, or
 * [FIRST_QUICK_OPTION_ROW] when every row is disabled.
 */
internal fun quickOptionInitialFocusRow(cards: List<QuickOptionsCard>): Int {
    val rows = cards.flatMap { it.rows }
    val firstEnabled = rows.indexOfFirst { it.enabled }
    // The index is flat across all cards, matching the row numbering used by the placements.
    return if (firstEnabled >= 0) firstEnabled else FIRST_QUICK_OPTION_ROW
}

/**
 * Where an up press from [from] goes: the previous row in [order]; from the first
 * row, the leading header stop if there is one; otherwise blocked.
 */
internal fun quickOptionUpTarget(
    order: List<Int>,
    from: Int,
    stops: QuickOptionsHeaderStops,
): QuickOptionUpTarget {
    val previous = quickOptionPreviousRow(order, from)
    return when {
        previous != null -> QuickOptionUpTarget.Row(previous)
        // An unknown row or an empty order also has no previous row. Only the true first row may
        // climb to the header.
        order.firstOrNull() != from -> QuickOptionUpTarget.Blocked
        else -> stops.leading?.let(QuickOptionUpTarget::Header) ?: QuickOptionUpTarget.Blocked
    }
}

/**
 * One header stop from [from] by [direction] among the stops [stops] says exist.
 * Null past either edge or when [from] is not an existing stop.
 */
internal fun quickOptionsHeaderStopStep(
    stops: QuickOptionsHeaderStops,
    from: QuickOptionsHeaderStop,
    direction: Int,
): QuickOptionsHeaderStop? {
    val available =
        QuickOptionsHeaderStop.entries.filter {
            when (it) {
                QuickOptionsHeaderStop.Identity -> stops.identity
                QuickOptionsHeaderStop.Reset -> stops.reset
            }
        }
    val next = available.indexOf(from)
    return if (next < 0) null else available.getOrNull(next + direction)
}

/**
 * The row reached by moving [direction] columns (wrapping) from [from]: the row in
 * the target column whose ordinal is closest to the source's. Null for a single
 * column, an unknown source, a move back onto the same column, or a target column
 * without rows.
 */
internal fun quickOptionColumnJumpTarget(
    placements: List<QuickOptionRowPlacement>,
    from: Int,
    columns: Int,
    direction: Int,
): Int? {
    if (columns < 2) return null
    val source = placements.firstOrNull { it.index == from } ?: return null
    // The double modulo keeps negative directions in range: column 0, direction -1 and 3 columns
    // give column 2.
    val targetColumn = ((source.column + direction) % columns + columns) % columns
    // A direction that is a multiple of columns lands back on the source column and counts as no
    // move.
    if (targetColumn == source.column) return null
    // On a tie, the earlier placement wins, which is the one with the lower ordinal.
    return placements
        .filter { it.column == targetColumn }
        .minByOrNull { abs(it.ordinalInColumn - source.ordinalInColumn) }
        ?.index
}

/** One segment step with wrap-around; null when there are fewer than two segments. */
fun quickOptionSegmentStep(
    selectedIndex: Int,
    size: Int,
    direction: Int,
): Int? {
    if (size < 2) return null
    // This wraps both ways: index 0, direction -1 and size 4 give 3.
    return ((selectedIndex + direction) % size + size) % size
}

/**
 * One slider step: snaps to the multiple of [step] from [range]'s start that is
 * [direction] steps from [value]'s nearest one, clamped to [range]. Null for a
 * non-positive [step] or when the result does not differ from [value].
 */
internal fun quickOptionSliderStep(
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    step: Float,
    direction: Int,
): Float? {
    if (step <= 0f) return null
    // For example, range 0..1, step 0.25 and value 0.3 round to index 1. Direction +1 then gives
    // 0.5.
    val stepIndex = ((value - range.start) / step).roundToInt() + direction
    val target = (range.start + stepIndex * step).coerceIn(range.start, range.endInclusive)
    // Comparing against a fraction of the step absorbs float error, so a step clamped back onto
    // the value at an edge reports no move.
    return target.takeIf { abs(it - value) > step * SLIDER_NO_CHANGE_EPSILON }
}

/** One stepper increment, or null when it would leave [range]. */
internal fun quickOptionStepperStep(
    value: Int,
    range: IntRange,
    direction: Int,
): Int? {
    val next = value + direction
    return next.takeIf { next in range }
}

/**
 * The vertical bounds to bring into view for a focused row: the row itself when
 * the viewport has no height, the whole card when it fits, otherwise a
 * viewport-sized slice of the card starting at the row's top (entering downward)
 * or ending at the row's bottom.
 */
fun quickOptionRevealBounds(
    rowTop: Float,
    rowBottom: Float,
    cardTop: Float,
    cardBottom: Float,
    viewportHeight: Float,
    enteringDownward: Boolean,
): QuickOptionRevealBounds =
    when {
        // A zero or negative viewport cannot hold a slice, so only the row itself is requested.
        viewportHeight <= 0f -> QuickOptionRevealBounds(rowTop, rowBottom)
        cardBottom - cardTop <= viewportHeight -> QuickOptionRevealBounds(cardTop, cardBottom)
        enteringDownward -> QuickOptionRevealBounds(rowTop, minOf(cardBottom, rowTop + viewportHeight))
        else -> QuickOptionRevealBounds(maxOf(cardTop, rowBottom - viewportHeight), rowBottom)
    }

// A change smaller than a thousandth of a step counts as no change.
private const val SLIDER_NO_CHANGE_EPSILON = 0.001f
