package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.lazy.grid.LazyGridState

internal suspend fun scrollToFollowerRow16(
    gridState: LazyGridState,
    safeColumnsForFollower: Int,
    index: Int
) {
    // First item of the row that holds index
    val row = (index / safeColumnsForFollower) * safeColumnsForFollower
    // With 3 columns, index 7 scrolls to item 6; zero columns throws ArithmeticException.
    gridState.scrollToItem(row)
}
