package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.Dp

/**
 * The measured numbers the row hands down: the card's horizontal footprint
 * ([timestampColumnWidth] + [titleColumnWidth], around a shared [contentSpacing] gap), the Play
 * trigger's rendered size, and the Portrait floor: the minimum cover height a portrait box may
 * shrink to.
 */
data class LastPlayedCardThresholds(
    /** Measured timestamp column width. */
    val timestampColumnWidth: Dp,
    /** Measured title column width. */
    val titleColumnWidth: Dp,
    val contentSpacing: Dp,
    val playChipWidth: Dp,
    val playChipHeight: Dp,
    /** Portrait floor: the minimum cover height in portrait. */
    val portraitMinCoverHeight: Dp,
)
