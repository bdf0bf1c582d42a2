/*
 * Renders a focusable card for the most recently unlocked achievement, showing its badge, how long
 * ago it was unlocked, the points awarded, its title and an optional description. LatestUnlockCard
 * handles focus, the border, focus sounds and the gradient background, then hands the data to
 * LatestUnlockContent for layout. LatestUnlockContent keeps the "time ago" text current by calling
 * formatRelativeUnlockTime again every 30 seconds while the card is in composition. Callers can
 * drive focus through their own FocusRequester and can name a down neighbour for directional
 * navigation.
 */
package com.obnelia.launcher.ui.home.retroachievements

import android.text.format.DateUtils
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.modifiers.soundFocus
import com.obnelia.launcher.utils.getFloatCompat
import kotlinx.coroutines.delay

/**
 * Relative times are rounded to whole minutes, so refreshing every 30 s keeps the shown text at
 * most about half a minute behind.
 */
private const val LATEST_UNLOCK_RELATIVE_TIME_REFRESH_MS = 30_000L

/**
 * The focus state decides the border colour and width, and each focus change is also passed to
 * onFocusChange. When requester is null, a remembered internal requester is used instead, so
 * click-to-focus works either way.
 */
@Composable
fun LatestUnlockCard(
    latestUnlock: RetroAchievementsUiState.LatestUnlock,
    modifier: Modifier = Modifier,
    onFocusChange: (Boolean) -> Unit = {},
    requester: FocusRequester? = null,
    downRequester: FocusRequester? = null
) {
    // This is updated only from onFocusChanged below; clicking affects it only indirectly, through
    // the focus request.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(dimensionResource(R.dimen.ra_overlay_summary_card_corner_radius))
    val primaryColor = MaterialTheme.colorScheme.primary
    val borderColor = if (focused) primaryColor else MaterialTheme.colorScheme.outlineVariant
    val borderWidth =
        if (focused) dimensionResource(R.dimen.ra_achievement_icon_focus_border_width) else
            dimensionResource(R.dimen.ra_latest_card_border_width)
    val containerColor = raCardContainerColor()
    val resources = LocalContext.current.resources
    // These three floats come from dimen resources. The stop is a fraction of the card width, so a
    // value of 0.4 places the middle colour 40% of the way across.
    val gradientStartAlpha = resources.getFloatCompat(R.dimen.ra_overlay_latest_card_gradient_alpha)
    val gradientMidAlpha = resources.getFloatCompat(R.dimen.ra_overlay_latest_card_gradient_mid_alpha)
    val gradientMidStop = resources.getFloatCompat(R.dimen.ra_overlay_latest_card_gradient_mid_stop)
    val focusRequesterState = remember { FocusRequester() }
    // A caller-supplied requester takes precedence. The internal one is still remembered so that
    // hook order stays the same across recompositions.
    val focusRequester = requester ?: focusRequesterState
    val inputModeManager = LocalInputModeManager.current
    val soundManager = LocalSoundManager.current
    Surface(
        modifier = modifier
            .heightIn(min = dimensionResource(R.dimen.ra_overlay_summary_card_height))
            .onFocusChanged {
                // hasFocus is also true when a descendant holds focus, so the border stays
                // highlighted in that case too.
                focused = it.hasFocus
                onFocusChange(it.hasFocus)
            }
            .focusProperties {
                // The down target is overridden only when one is given; otherwise the default
                // focus search applies.
                if (downRequester != null) {
                    down = downRequester
                }
            }
            .soundFocus(soundManager)
            .focusRequester(focusRequester)
            .clickable(interactionSource = null, indication = null) {
                // Compose clickable nodes are focusable only outside touch mode. Switching to
                // keyboard mode first lets the focus request succeed after a tap, and the focused
                // border then appears.
                inputModeManager.requestInputMode(InputMode.Keyboard)
                focusRequester.safeRequestFocus()
            },
        shape = shape,
        color = containerColor,
        border = BorderStroke(borderWidth, borderColor)
    ) {
        // The Surface clips its content to the rounded shape, so the gradient drawn here follows
        // the corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind {
                    // Primary-tinted wash fading out to transparent across the card width
                    val brush = Brush.horizontalGradient(
                        0f to primaryColor.copy(alpha = gradientStartAlpha),
                        gradientMidStop to primaryColor.copy(alpha = gradientMidAlpha),
                        1f to Color.Transparent,
                        startX = 0f,
                        endX = size.width
                    )
                    // The rectangle fills the whole box behind the content: it starts at the start
                    // alpha, reaches the mid alpha at the stop, and fades to transparent at the
                    // right edge.
                    drawRect(brush)
                }
        ) {
            LatestUnlockContent(
                latestUnlock = latestUnlock
            )
        }
    }
}

@Composable
private fun LatestUnlockContent(
    latestUnlock: RetroAchievementsUiState.LatestUnlock
) {
    val pointsColor = pointTierColor(latestUnlock.points, null)
    // This value is computed synchronously so the first frame already shows correct text before
    // the producer coroutine starts.
    val initialRelativeTime = formatRelativeUnlockTime(latestUnlock.unlockedAtEpochMillis)
    // Keeps the relative unlock time ("5 min. ago") current while the card is shown
    val relativeTime by produceState(
        initialValue = initialRelativeTime,
        key1 = latestUnlock.unlockedAtEpochMillis
    ) {
        // The loop is cancelled when the card leaves composition and restarts whenever the unlock
        // timestamp changes. Its first pass recomputes immediately and then waits one refresh
        // interval.
        while (true) {
            value = formatRelativeUnlockTime(latestUnlock.unlockedAtEpochMillis)
            delay(LATEST_UNLOCK_RELATIVE_TIME_REFRESH_MS)
        }
    }
    val context = LocalContext.current
    // The request is rebuilt only when the context or badge URL changes, so recompositions
    // (including the 30 s time refresh) do not trigger a new image load.
    val badgeRequest = remember(context, latestUnlock.badgeUrl) {
        ImageRequest.Builder(context)
            .data(latestUnlock.badgeUrl)
            .crossfade(true)
            .build()
    }
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.ra_overlay_summary_card_padding)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.ra_overlay_summary_card_content_spacing)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = badgeRequest,
            contentDescription = null,
            modifier = Modifier
                .size(dimensionResource(R.dimen.ra_overlay_latest_badge_size))
                .clip(RoundedCornerShape(dimensionResource(R.dimen.ra_achievement_icon_corner_radius))),
            contentScale = ContentScale.Fit
        )
        // The weight lets the text column take all width left after the fixed-size badge and the
        // row spacing.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.ra_overlay_latest_text_spacing)
            ),
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pins the points text to the right edge, with the time label on the
            // left.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f, fill = false) lets this label shrink and ellipsize when space is
                // tight, so the points text next to it is never squeezed out. With fill = false
                // the label takes only the width it needs.
                Text(
                    text = stringResource(
                        R.string.ra_overlay_latest_unlock_label_with_time,
                        relativeTime
                    ),
                    modifier = Modifier.weight(1f, fill = false),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = stringResource(
                        R.string.ra_overlay_latest_unlock_points_awarded,
                        latestUnlock.points
                    ),
                    color = pointsColor,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Text(
                text = latestUnlock.title,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall
            )
            // A blank or whitespace-only description is left out entirely, so no empty line is
            // reserved under the title.
            if (latestUnlock.description.isNotBlank()) {
                Text(
                    text = latestUnlock.description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * DateUtils rounds to a minimum resolution of one minute and uses abbreviated units. For example,
 * an unlock 150 000 ms before now is 2 whole minutes and gives something like "2 min. ago". A
 * timestamp later than now produces the future form instead.
 */
private fun formatRelativeUnlockTime(
    unlockedAtEpochMillis: Long
): String {
    val now = System.currentTimeMillis()
    return DateUtils.getRelativeTimeSpanString(
        unlockedAtEpochMillis,
        now,
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE
    ).toString()
}
