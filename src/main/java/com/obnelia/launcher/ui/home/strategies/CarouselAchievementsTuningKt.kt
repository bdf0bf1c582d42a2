@file:JvmName("CarouselAchievementsTuningKt")

package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Card-internal padding for the one-row Achievements summary rendering — tune here. */
val CAROUSEL_ACHIEVEMENTS_CARD_PADDING: Dp = 12.dp

/** Gap below the summary line, and above the progress bar. */
val CAROUSEL_ACHIEVEMENTS_LINE_GAP: Dp = 4.dp

/**
 * Total card height for the Achievements rendering: vertical padding, the summary line, a line
 * gap, the bar plus its gap (when shown), and the taller of the latest-unlock line and the badge.
 */
fun carouselAchievementsCardHeight(
    spec: CarouselAchievementsSpec,
    summaryLineHeight: Dp,
    latestLineHeight: Dp,
): Dp {
    val barBlock = if (spec.showsProgressBar) {
        CAROUSEL_ACHIEVEMENTS_LINE_GAP + spec.progressBarHeight
    } else {
        0.dp
    }
    val latestBlock = maxOf(latestLineHeight, spec.badgeSize)
    // With the defaults (no bar, 34 dp badge), a 20 dp summary line and a 16 dp latest line give
    // 24 + 20 + 4 + 0 + 34 = 82 dp. A 6 dp bar adds 10 dp.
    return CAROUSEL_ACHIEVEMENTS_CARD_PADDING * 2 +
        summaryLineHeight + CAROUSEL_ACHIEVEMENTS_LINE_GAP + barBlock + latestBlock
}
