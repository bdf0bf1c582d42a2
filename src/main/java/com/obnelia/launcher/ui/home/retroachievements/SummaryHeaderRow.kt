/*
 * Draws the header row of the achievements overlay: a back arrow that dismisses, the title, then
 * the info, optional relink and view-mode cycle actions. The row holds no state of its own; it
 * reads header, viewMode and isCycleDisabled from the caller and sends every click back through
 * the lambdas it was given. Which optional actions appear depends only on the header's link
 * source.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode

/**
 * isCycleDisabled only sets whether the gamepad hint shows. onCycleViewMode is passed to
 * ModeCycleButton either way, so any blocking of the cycle itself has to happen in that button or
 * in the caller.
 */
@Composable
internal fun SummaryHeaderRow(
    header: RetroAchievementsUiState.Header?,
    fallbackTitle: String,
    viewMode: GameAchievementsViewMode,
    onCycleViewMode: () -> Unit,
    onOpenLinkDialog: () -> Unit,
    onRequestDismiss: () -> Unit,
    onOpenAchievementsInfo: () -> Unit,
    leftFromRelinkTarget: FocusRequester,
    isCycleDisabled: Boolean,
) {
    // True only for NAME or MANUAL link sources. A null header makes both comparisons null ==
    // value, which is false, so the relink chip stays hidden.
    val showRelink = header?.linkSource == RetroAchievementsUiState.LinkSource.NAME ||
        header?.linkSource == RetroAchievementsUiState.LinkSource.MANUAL
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.ra_overlay_header_label_spacing),
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Arrow-back glyph sized via the shared *_back_arrow_size/icon_size
        // dimens; the box is clickable but never takes D-pad focus.
        Box(
            modifier = Modifier
                .size(dimensionResource(R.dimen.ra_overlay_back_arrow_size))
                .focusProperties { canFocus = false }
                .clickable(onClick = onRequestDismiss),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The close string is the icon's description, so accessibility services announce the
            // dismiss action that the enclosing box runs.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.game_options_close),
                modifier = Modifier.size(dimensionResource(R.dimen.ra_overlay_back_arrow_icon_size)),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
        // Uses fallbackTitle whenever header?.title is null, which includes a null header.
        // weight(1f) gives the title the leftover width, so the trailing actions keep their size
        // and long titles cut off with an ellipsis on one line.
        Text(
            text = header?.title ?: fallbackTitle,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Trailing actions in row order: (i) info → [Re:link] (only for
        // name/manual links) → [grid/list] view-mode cycle.
        AchievementsInfoButton(
            onClick = onOpenAchievementsInfo,
            modifier = Modifier.align(Alignment.CenterVertically),
        )
        if (showRelink) {
            // The caller's leftFromRelinkTarget is attached only here, so that focus target exists
            // in this row only while the chip is shown.
            RelinkChip(
                onClick = onOpenLinkDialog,
                modifier = Modifier.align(Alignment.CenterVertically),
                focusRequester = leftFromRelinkTarget,
            )
        }
        // The R1 hint is the inverse of isCycleDisabled, so it shows whenever cycling is allowed.
        ModeCycleButton(
            viewMode = viewMode,
            onCycleViewMode = onCycleViewMode,
            modifier = Modifier.align(Alignment.CenterVertically),
            showGamepadHint = !isCycleDisabled,
        )
    }
}
