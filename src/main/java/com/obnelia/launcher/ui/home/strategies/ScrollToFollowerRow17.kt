package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.lazy.grid.LazyGridState

internal suspend fun scrollToFollowerRow17(
    gridState: LazyGridState,
    safeColumnsForFollower: Int,
    index: Int
) {
    // First item of the row that holds index
    val row = (index / safeColumnsForFollower) * safeColumnsForFollower
    // With 4 columns, index 9 scrolls to item 8; zero columns throws ArithmeticException.
    gridState.scrollToItem(row)
}
