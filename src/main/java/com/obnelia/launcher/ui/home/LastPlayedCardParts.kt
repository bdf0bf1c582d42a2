package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The concrete dp dimensions for a resolved card state: the cover box, the two padding
 * levels, the total card height, and whether to skin the Play button compact. A pure value.
 */
data class LastPlayedCardParts(
    /** Vertical padding inside the card, above and below the cover. */
    val paddingVertical: Dp,
    val coverWidth: Dp,
    val coverHeight: Dp,
    /** Horizontal inset. Defaults to the same value as the vertical padding. */
    val paddingHorizontal: Dp = paddingVertical,
    /** True when the Play button is skinned compact. */
    val compactPlayButton: Boolean = false,
) {
    /** Total slot height: both paddings plus the cover. */
    val height: Dp get() = paddingVertical * 2 + coverHeight

    /**
     * These are plain constants, and nothing here clamps paddingVertical to minPadding. For
     * example, comfortPadding around a 64 dp cover gives a height of 8 * 2 + 64 = 80 dp.
     */
    companion object {
        /** The 48 dp square a compact Play button keeps. */
        val compactPlayButtonSize: Dp = 48.dp

        /** The minimum even padding (4 dp). */
        val minPadding: Dp = 4.dp

        /** The nominal (comfort) even padding (8 dp). */
        val comfortPadding: Dp = 8.dp
    }
}
