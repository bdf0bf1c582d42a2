package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.Dp

/**
 * The metrics of a slot's two rendered overlay text lines: the name and timestamp rows,
 * the spacing between them, and the gap between the columns.
 */
data class LastPlayedTextMetrics(
    /** The game-name title's one-line height. */
    val titleLine: Dp,
    /** The timestamp row's line height. */
    val timestampRow: Dp,
    /** Spacing between the two text lines. */
    val spacing: Dp,
    /** Spacing between the overlay columns. */
    val chipGap: Dp,
)
