package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.GameInformationCard
import com.obnelia.launcher.ui.home.RaPreviewState

/**
 * The carousel showcase's achievements card. Renders only when [state] holds a
 * ready preview and leaves an empty spacer otherwise. The card is not
 * focusable but stays clickable, labelled as opening the achievements.
 */
@Composable
internal fun CarouselAchievements(
    state: RaPreviewState,
    spec: CarouselAchievementsSpec,
    summaryLineHeight: Dp,
    latestLineHeight: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any state other than Ready yields null and takes the spacer path.
    val preview = (state as? RaPreviewState.Ready)?.preview
    if (preview == null) {
        // The spacer reuses the caller's modifier, so the slot keeps whatever size that modifier
        // sets.
        Spacer(modifier = modifier)
        return
    }
    val openAchievements = stringResource(R.string.ra_action_open_achievements)
    // focusProperties sits before clickable so it applies to the focus target that clickable adds.
    // The card is then skipped by focus navigation but still responds to clicks.
    GameInformationCard(
        modifier = modifier
            .focusProperties { canFocus = false }
            .clickable(
                onClickLabel = openAchievements,
                onClick = onClick,
            ),
    ) {
        CarouselAchievementSummary(
            preview = preview,
            spec = spec,
            summaryLineHeight = summaryLineHeight,
            latestLineHeight = latestLineHeight,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
