package com.obnelia.launcher.ui.home.browse

/**
 * Focused and settled browse indices, and whether the list is still travelling.
 */
data class BrowseMediaSettle(
    val focusedIndex: Int,
    val settledIndex: Int,
    val travelling: Boolean,
)
