/*
 * Records which column a row index sits in, and its position within that column.
 */
package com.obnelia.launcher.ui.home.quickoptions

internal data class QuickOptionRowPlacement(
    val index: Int,
    val column: Int,
    val ordinalInColumn: Int,
)
