package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import com.obnelia.launcher.ui.home.retroachievements.pointTierColor
import com.obnelia.launcher.ui.home.retroachievements.raAccentGoldOnSurface
import com.obnelia.launcher.ui.home.retroachievements.raProgressTrackColor

/** Height of the progress bar in the wall's achievement summary. */
private val WALL_ACHIEVEMENTS_PROGRESS_BAR_HEIGHT = 4.dp

/**
 * Achievement summary of a game on the wall: the score line, a progress bar and the latest
 * unlock, inside the wall strip padding.
 */
@Composable
internal fun AchievementSummaryContent(
    preview: WallGameAchievementsPreview,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(dimensionResource(R.dimen.wall_ra_strip_padding)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.ra_overlay_latest_text_spacing)),
    ) {
        AchievementScoreLine(progress = preview.progress)
        AchievementProgressBar(
            progress = preview.progress,
            height = WALL_ACHIEVEMENTS_PROGRESS_BAR_HEIGHT,
        )
        // No unlock yet draws no latest line, so the strip ends with the bar.
        if (preview.latestUnlock != null) {
            AchievementLatestUnlock(
                achievement = preview.latestUnlock,
                badgeSize = dimensionResource(R.dimen.ra_overlay_latest_badge_size),
            )
        }
    }
}

/** One line: earned / total achievements with the percentage, then the points earned. */
@Composable
internal fun AchievementScoreLine(
    progress: RaProgressSummary,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.ra_overlay_summary_card_content_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "${progress.earned} / ${progress.total} · ${progress.percent}%",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
        )
        Text(
            text = "${progress.pointsEarned} / " +
                stringResource(R.string.ra_achievement_points, progress.pointsTotal),
            style = MaterialTheme.typography.labelMedium,
            color = raAccentGoldOnSurface(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** The share of earned achievements as a full-width bar [height] tall. */
@Composable
internal fun AchievementProgressBar(
    progress: RaProgressSummary,
    height: Dp,
    modifier: Modifier = Modifier,
) {
    LinearProgressIndicator(
        progress = { progress.percent / 100f },
        modifier = modifier.fillMaxWidth().height(height),
        trackColor = raProgressTrackColor(),
    )
}

/**
 * The latest unlocked achievement: its badge at [badgeSize], its title and the points it gave.
 * Without an unlock the line stays empty at the size [modifier] gives it.
 */
@Composable
internal fun AchievementLatestUnlock(
    achievement: RetroAchievementsUiState.LatestUnlock?,
    badgeSize: Dp,
    modifier: Modifier = Modifier,
) {
    if (achievement == null) {
        Spacer(modifier = modifier)
        return
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.carousel_achievements_badge_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = achievement.badgeUrl,
            contentDescription = null,
            modifier = Modifier
                .size(badgeSize)
                .clip(RoundedCornerShape(dimensionResource(R.dimen.ra_achievement_icon_corner_radius))),
            contentScale = ContentScale.Fit,
        )
        Text(
            text = achievement.title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Text(
            text = stringResource(R.string.ra_overlay_latest_unlock_points_awarded, achievement.points),
            style = MaterialTheme.typography.labelSmall,
            color = pointTierColor(achievement.points, null),
            maxLines = 1,
        )
    }
}
