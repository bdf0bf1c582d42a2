/*
 * Lays out an achievements preview as a padded vertical column of a score line, an optional
 * progress bar and the latest unlock. Line heights come from the caller, and bar and badge sizes
 * come from the spec.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.ui.home.AchievementLatestUnlock
import com.obnelia.launcher.ui.home.AchievementProgressBar
import com.obnelia.launcher.ui.home.AchievementScoreLine
import com.obnelia.launcher.ui.home.WallGameAchievementsPreview

/**
 * Achievement summary card body: score line, an optional progress bar read
 * from the [WallGameAchievementsPreview], and the latest unlock. The latest
 * unlock line is at least as tall as the badge.
 */
@Composable
internal fun CarouselAchievementSummary(
    preview: WallGameAchievementsPreview,
    spec: CarouselAchievementsSpec,
    summaryLineHeight: Dp,
    latestLineHeight: Dp,
    modifier: Modifier = Modifier,
) {
    // Padding and line gap are shared carousel constants. spacedBy inserts the gap only between
    // children that are actually emitted, so hiding the bar leaves no doubled gap.
    Column(
        modifier = modifier.padding(CAROUSEL_ACHIEVEMENTS_CARD_PADDING),
        verticalArrangement = Arrangement.spacedBy(CAROUSEL_ACHIEVEMENTS_LINE_GAP),
    ) {
        // A caller-fixed height keeps the score line the same size whatever its text.
        AchievementScoreLine(
            progress = preview.progress,
            modifier = Modifier.height(summaryLineHeight),
        )
        // When the spec turns the bar off, it is left out entirely rather than drawn empty.
        if (spec.showsProgressBar) {
            AchievementProgressBar(
                progress = preview.progress,
                height = spec.progressBarHeight,
            )
        }
        // Height is the larger of the line height and badge size. For example, a 20dp line with a
        // 28dp badge gives 28dp, so the row can hold the badge.
        AchievementLatestUnlock(
            achievement = preview.latestUnlock,
            badgeSize = spec.badgeSize,
            modifier = Modifier.height(maxOf(latestLineHeight, spec.badgeSize)),
        )
    }
}
