/*
 * Provides three building blocks for RetroAchievements achievement cards: a tier-tinted points
 * pill, badge artwork whose look follows the earned flag, and the list of short text labels shown
 * with an achievement. The pieces share no state and can be used on their own. The earned flag
 * drives both the badge's glow, grayscale and lock overlay and which status label is produced. All
 * labels come from string resources, so every function here must run inside composition.
 */
package com.obnelia.launcher.ui.home.retroachievements

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState.Achievement
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState.AchievementTypeLabel

/**
 * Compact points pill tinted by tier, used on achievement tiles:
 * rare = ≥50 pts or missable, gold = ≥25, silver = ≥10, bronze = below that.
 */
@Composable
internal fun PointsPill(points: Int, type: AchievementTypeLabel) {
    // Branches are checked top-down, so the first match wins: a MISSABLE worth 5 points is rare,
    // 30 points is gold, exactly 10 is silver and 9 is bronze.
    val (bg, fg) = when {
        points >= 50 || type == AchievementTypeLabel.MISSABLE -> RaPointsRareBg to RaPointsRareFg
        points >= 25 -> RaPointsGoldBg to RaPointsGoldFg
        points >= 10 -> RaPointsSilverBg to RaPointsSilverFg
        else -> RaPointsBronzeBg to RaPointsBronzeFg
    }
    // A corner size of 50 percent rounds both ends fully, giving a pill for any text width.
    Surface(shape = RoundedCornerShape(50), color = bg) {
        Text(
            text = stringResource(R.string.ra_achievement_points, points),
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
            color = fg,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Achievement badge art with a radial glow drawn *behind* it: unlocked badges get a glow in the
 * theme's primary color, locked badges get none (and are drawn desaturated, with a small lock).
 *
 * [shape] overrides the default corner-radius shape.
 */
@Composable
fun AchievementBadgeArt(
    badgeUrl: String,
    earned: Boolean,
    modifier: Modifier = Modifier,
    shape: CornerBasedShape? = null,
) {
    val context = LocalContext.current
    // The fallback radius comes from a dimension resource; the chosen shape only clips the image,
    // not the glow.
    val cornerShape = shape ?: RoundedCornerShape(dimensionResource(R.dimen.ra_achievement_icon_corner_radius))
    val scheme = MaterialTheme.colorScheme
    val glowColor = scheme.primary
    // Remembered per earned state and glow color so the drawBehind lambda stays stable.
    val glowDrawBehind: (DrawScope.() -> Unit) = remember(earned, glowColor) {
        {
            if (earned) {
                // The radius is slightly larger than the smaller side, so with the circle centered
                // the gradient spills past the box edges. For a 48dp box it reaches about 50dp,
                // fading to transparent at that edge.
                val r = size.minDimension * 1.05f
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            glowColor.copy(alpha = 0.70f),
                            glowColor.copy(alpha = 0.42f),
                            glowColor.copy(alpha = 0.16f),
                            Color.Transparent,
                        ),
                        radius = r,
                    ),
                    radius = r,
                )
            }
        }
    }
    // Drawing in drawBehind places the glow under the image and the lock icon.
    Box(modifier = modifier.drawBehind(glowDrawBehind), contentAlignment = Alignment.Center) {
        // Locked badges get a zero-saturation matrix, which renders the artwork in grayscale;
        // earned badges pass no filter.
        val colorFilter = if (earned) null else {
            ColorFilter.colorMatrix(
                ColorMatrix().apply {
                    setToSaturation(0f)
                },
            )
        }
        // Crossfade softens the switch from empty to loaded art when the image arrives.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(badgeUrl)
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clip(cornerShape),
            contentScale = ContentScale.Fit,
            colorFilter = colorFilter,
        )
        // The lock sits in the bottom-end corner at 30 percent of the box size, over the grayscale
        // art.
        if (!earned) {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .fillMaxSize(0.30f),
                tint = Color.White.copy(alpha = 0.7f),
            )
        }
    }
}

/**
 * Builds the meta labels of an achievement: the localized status, the relative unlock time
 * (via [DateUtils]) when earned, and the type label for non-standard achievements.
 */
@Composable
internal fun achievementMetaLabels(achievement: Achievement): List<String> {
    val earned = achievement.isEarned
    // The hardcore unlock time is used first, with the softcore time as fallback; both may be
    // null.
    val earnedTs = achievement.earnedHardcoreAtEpochMillis ?: achievement.earnedAtEpochMillis
    val lockedLabel = stringResource(R.string.ra_achievement_locked)
    val unlockedLabel = stringResource(R.string.ra_achievement_unlocked)
    val hardcoreLabel = stringResource(R.string.ra_achievement_hardcore)
    val missableLabel = stringResource(R.string.ra_achievement_missable)
    val progressionLabel = stringResource(R.string.ra_achievement_progression)
    val winConditionLabel = stringResource(R.string.ra_achievement_win_condition)
    return buildList {
        if (earned) {
            // Hardcore takes precedence, so a badge earned in hardcore shows only the hardcore
            // label, never both.
            val statusLabel = if (achievement.isHardcoreEarned) hardcoreLabel else unlockedLabel
            add(statusLabel)
            // A null or non-positive timestamp adds no time label, so the list then holds only the
            // status and any type label.
            if (earnedTs != null && earnedTs > 0L) {
                // The span is measured against the clock at composition time with one-minute
                // minimum resolution and abbreviated units, so it does not refresh by itself until
                // the label is composed again.
                add(DateUtils.getRelativeTimeSpanString(earnedTs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString())
            }
        } else {
            // Locked achievements never get a time label, even if a timestamp is set.
            add(lockedLabel)
        }
        // Trailing type label; standard achievements get none.
        when (achievement.type) {
            AchievementTypeLabel.MISSABLE -> add(missableLabel)
            AchievementTypeLabel.PROGRESSION -> add(progressionLabel)
            AchievementTypeLabel.WIN_CONDITION -> add(winConditionLabel)
            // Listing STANDARD explicitly keeps this when covering every type, so a new type value
            // forces a choice here.
            AchievementTypeLabel.STANDARD -> Unit
        }
    }
}
