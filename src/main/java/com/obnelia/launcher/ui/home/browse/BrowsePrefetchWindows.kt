/*
 * Builds the read-ahead specs for the list, carousel and grid layouts; each spec's init block
 * checks its numbers, so any change to a constant here can throw when this object first loads or
 * when grid is called. Grid windows scale by column count, so each row-based constant counts whole
 * rows of cells.
 */
package com.obnelia.launcher.ui.home.browse

/** The named per-layout read-ahead windows. */
object BrowsePrefetchWindows {

    /** Window for the list layout. */
    val list = BrowsePrefetchWindowSpec(
        behind = LARGE_VIEW_BEHIND,
        ahead = LARGE_VIEW_AHEAD,
        rearmDistance = LARGE_VIEW_REARM,
        ringWarmBehind = RING_WARM_BEHIND,
        ringWarmAhead = RING_WARM_AHEAD,
        paneScreenshotSteps = LIST_PANE_SCREENSHOT_STEPS,
        travelAhead = LARGE_VIEW_AHEAD,
    )

    /** Window for the carousel layout. */
    val carousel = BrowsePrefetchWindowSpec(
        behind = 4,
        ahead = 12,
        rearmDistance = 4,
        ringWarmBehind = 2,
        ringWarmAhead = 10,
        ringRearmDistance = 4,
        travelAhead = 12,
    )

    /** Window for a grid of [columns] columns, sized in whole rows. */
    fun grid(columns: Int): BrowsePrefetchWindowSpec {
        // A column count of zero or less becomes 1, so every product below stays at least 1 and
        // the spec's rearm checks pass.
        val safeColumns = columns.coerceAtLeast(1)
        // For 4 columns: windows of 60 cells, rearm 40, ring 4 behind and 12 ahead, travel 24.
        return BrowsePrefetchWindowSpec(
            behind = safeColumns * GRID_WINDOW_ROWS,
            ahead = safeColumns * GRID_WINDOW_ROWS,
            rearmDistance = safeColumns * GRID_REARM_ROWS,
            ringWarmBehind = safeColumns,
            ringWarmAhead = (safeColumns * GRID_RING_ROWS_AHEAD)
                .coerceAtMost(63 - safeColumns)
                .coerceAtLeast(safeColumns),
            ringRearmDistance = safeColumns * GRID_RING_REARM_ROWS,
            // The next cell and, with more than one column, the cell one row down.
            paneStrides = buildList {
                add(1)
                // With one column the row-down stride would equal the next-cell stride, so it is
                // not added a second time.
                if (safeColumns > 1) add(safeColumns)
            },
            travelAhead = safeColumns * GRID_TRAVEL_ROWS_AHEAD,
        )
    }

    /**
     * The list spec has no ring rearm of its own, so it defaults to this value, which must stay
     * within RING_WARM_AHEAD.
     */
    private const val LARGE_VIEW_BEHIND = 5
    private const val LARGE_VIEW_AHEAD = 15
    private const val LARGE_VIEW_REARM = 5
    private const val RING_WARM_BEHIND = 3
    private const val RING_WARM_AHEAD = 12
    private const val GRID_WINDOW_ROWS = 15
    private const val GRID_REARM_ROWS = 10
    private const val GRID_RING_ROWS_AHEAD = 3
    private const val GRID_TRAVEL_ROWS_AHEAD = 6
    private const val GRID_RING_REARM_ROWS = 1
    /**
     * Must stay within the default paneSteps of 2.
     */
    private const val LIST_PANE_SCREENSHOT_STEPS = 2
}
