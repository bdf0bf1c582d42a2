@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.obnelia.launcher.ui.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass

/**
 * Spacing multiplier applied to the inter-hint gap when hints are shrunk: the footer's hints are separated by
 * `hintSpacing * COMPACT_HINT_SPACING_SCALE` instead of the full `hintSpacing`.
 */
private const val COMPACT_HINT_SPACING_SCALE = 0.5f

/**
 * The footer of button-action hints shared by the component overlays: the `leading` hints on the left, an expanding
 * filler pushing the `trailing` run to the right edge.
 *
 * [hintSpacing] is the overlay's own spacing token; it is halved when [shrinkHints] is set. [shrinkHints] defaults to
 * the current screen size class being compact. [compactThreshold] and [tightThreshold] are the available-width
 * boundaries below which the less essential hints are hidden (see [lowestVisibleOverlayHintPriority]).
 *
 * [labelColor] defaults to the theme's `onSurface` at 60% alpha.
 *
 * [layout] defaults to [OverlayHintLayout.Fit] (one row, hints shed by available width). [OverlayHintLayout.Wrap]
 * renders every hint in a centered row that wraps onto extra rows instead.
 */
@Composable
fun OverlayHintFooter(
    hints: List<OverlayHint>,
    hintSpacing: Dp,
    compactThreshold: Dp = 0.dp,
    modifier: Modifier = Modifier,
    labelColor: Color? = null,
    tightThreshold: Dp = 0.dp,
    shrinkHints: Boolean = currentScreenSizeClass().isCompact,
    layout: OverlayHintLayout = OverlayHintLayout.Fit,
) {
    val barLabel: Color = labelColor ?: MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    // Shrunk hints get a tighter gap so the row fits narrow screens.
    val resolvedHintSpacing: Dp = if (shrinkHints) hintSpacing * COMPACT_HINT_SPACING_SCALE else hintSpacing

    // Wrap ignores both thresholds and each hint's side. Every hint is centered in input order.
    if (layout == OverlayHintLayout.Wrap) {
        OverlayHintWrappedRow(hints, resolvedHintSpacing, barLabel, shrinkHints, modifier)
        return
    }

    // BoxWithConstraints exposes maxWidth for the threshold check. fillMaxWidth makes that value
    // the full width the parent offers.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Hide the least essential hints as the available width drops below the thresholds.
        val lowestVisible = lowestVisibleOverlayHintPriority(maxWidth, compactThreshold, tightThreshold)
        // Priority filtering happens only here, so the Wrap layout never hides hints. The filter
        // keeps the input order, and the two side lists below keep it too.
        val visibleHints = hints.filter { it.priority >= lowestVisible }
        val leading = visibleHints.filter { it.side == OverlayHintSide.Leading }
        val trailing = visibleHints.filter { it.side == OverlayHintSide.Trailing }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(resolvedHintSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            for (hint in leading) {
                OverlayHintFooterItem(hint, barLabel, shrinkHints)
            }
            if (trailing.isNotEmpty()) {
                // The weighted filler takes all leftover width, which pushes the trailing run to
                // the right edge. spacedBy still adds a gap on each side of it. With no trailing
                // hints it is skipped, so no spare gap follows the last leading hint.
                Spacer(Modifier.weight(1f))
            }
            for (hint in trailing) {
                OverlayHintFooterItem(hint, barLabel, shrinkHints)
            }
        }
    }
}

/** The lowest [OverlayHintPriority] rendered for a given available [availableWidth]: below [tightThreshold] only
 *  Essential remains, below [compactThreshold] Secondary joins, otherwise Optional too. */
fun lowestVisibleOverlayHintPriority(
    availableWidth: Dp,
    compactThreshold: Dp,
    tightThreshold: Dp,
): OverlayHintPriority = when {
    // Order matters: the wider bound is tested first, so with both thresholds at the default 0.dp
    // every width keeps Optional and all hints show. With compact 600.dp and tight 400.dp, a width
    // of 500.dp gives Secondary and 350.dp gives Essential.
    availableWidth >= compactThreshold -> OverlayHintPriority.Optional
    availableWidth >= tightThreshold -> OverlayHintPriority.Secondary
    else -> OverlayHintPriority.Essential
}

/** Centered wrapping row for [OverlayHintLayout.Wrap]: hints flow onto extra rows when the available width can't
 *  fit them on one. */
@Composable
private fun OverlayHintWrappedRow(
    hints: List<OverlayHint>,
    hintSpacing: Dp,
    labelColor: Color,
    shrinkHints: Boolean,
    modifier: Modifier = Modifier,
) {
    androidx.compose.foundation.layout.FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(hintSpacing, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(hintSpacing),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        for (hint in hints) {
            OverlayHintFooterItem(hint, labelColor, shrinkHints)
        }
    }
}

/** Renders one hint via the shared [OverlayHintItem]. */
@Composable
private fun OverlayHintFooterItem(
    hint: OverlayHint,
    labelColor: Color,
    shrinkHints: Boolean,
) {
    // The same flag drives both the halved gap and the compact item style, so the two always
    // change together.
    val compact = shrinkHints
    OverlayHintItem(
        prompt = hint.prompt,
        label = hint.label,
        labelColor = labelColor,
        onClick = hint.onClick,
        onPositioned = hint.onGloballyPositioned,
        compact = compact,
        secondaryPrompt = hint.secondaryPrompt,
        secondaryPromptJoin = hint.promptJoin,
    )
}
