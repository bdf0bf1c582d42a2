/*
 * Draws a row of selectable tab chips for a shoulder-button tab bar, optionally bracketed by left
 * and right hint pills. LauncherShoulderTabRow walks the tabs in order. It marks the chip at
 * selectedIndex as selected and hands only that chip the optional focus requester. Each TabChip
 * tracks its own focus to decide whether to draw a border, and reports clicks back by index
 * through onSelect. The row keeps no selection state of its own, so the caller owns selectedIndex
 * and must pass the new value after onSelect fires.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R

/**
 * Tab strip that renders [tabs] as Material 3 capsules, bracketed by
 * `[L1]` / `[R1]` hint pills when [showHints] is set.
 *
 *  - The active chip uses `primary` container + `onPrimary` content;
 *    inactive chips sit on `surfaceVariant`. The focused chip
 *    adds an `onPrimary` (active) or `primary` (inactive) border for
 *    the D-pad cursor.
 *
 * [requester] is bound to the *active* chip only.
 */
@Composable
fun LauncherShoulderTabRow(
    tabs: List<ShoulderTab>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
    leftHint: String = "L1",
    rightHint: String = "R1",
    showHints: Boolean = true,
    compact: Boolean = false,
) {
    // An empty tab list draws nothing at all, hint pills included.
    if (tabs.isEmpty()) return
    // The hint radius rounds only the outer side of each pill (start corners on the left, end
    // corners on the right), so the pills frame the chips like brackets.
    val hintCorner = dimensionResource(R.dimen.theme_tab_hint_corner)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.shoulder_tab_row_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showHints) {
            LauncherHintPill(
                label = leftHint,
                shape = RoundedCornerShape(
                    topStart = hintCorner,
                    bottomStart = hintCorner,
                ),
                selected = false,
            )
        }
        // When selectedIndex is outside 0 until tabs.size, for example -1, no chip is selected and
        // the requester is attached to no chip.
        tabs.forEachIndexed { index, tab ->
            TabChip(
                tab = tab,
                selected = index == selectedIndex,
                requester = if (index == selectedIndex) requester else null,
                compact = compact,
                onClick = { onSelect(index) },
            )
        }
        if (showHints) {
            LauncherHintPill(
                label = rightHint,
                shape = RoundedCornerShape(
                    topEnd = hintCorner,
                    bottomEnd = hintCorner,
                ),
                selected = false,
            )
        }
    }
}

@Composable
private fun TabChip(
    tab: ShoulderTab,
    selected: Boolean,
    requester: FocusRequester?,
    compact: Boolean,
    onClick: () -> Unit,
) {
    // Focus is held per chip and survives recomposition through remember. It only drives the
    // border and never the selection, so the D-pad cursor can rest on a chip other than the active
    // tab.
    var focused by remember { mutableStateOf(false) }
    val container = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
    val content = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant
    // The border colour flips with the selection so it stands out against the fill: onPrimary over
    // the primary fill, primary over the surfaceVariant fill.
    val border: BorderStroke? = if (focused) {
        BorderStroke(
            width = dimensionResource(R.dimen.settings_focus_border_width),
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary,
        )
    } else {
        null
    }

    // Here Surface(onClick) makes the chip clickable and focusable, which is what lets
    // onFocusChanged below receive focus events.
    Surface(
        onClick = onClick,
        shape = LauncherCapsuleShape,
        color = container,
        contentColor = content,
        border = border,
        modifier = Modifier
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged { focused = it.hasFocus },
    ) {
        // The compact flag swaps both padding values here and the label style below (labelMedium
        // instead of labelLarge).
        Row(
            modifier = Modifier.padding(
                horizontal = dimensionResource(
                    if (compact) R.dimen.shoulder_tab_chip_padding_h_compact
                    else R.dimen.shoulder_tab_chip_padding_h,
                ),
                vertical = dimensionResource(
                    if (compact) R.dimen.shoulder_tab_chip_padding_v_compact
                    else R.dimen.shoulder_tab_chip_padding_v,
                ),
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.shoulder_tab_count_spacing)),
        ) {
            Text(
                text = tab.label,
                color = content,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                style = if (compact) {
                    MaterialTheme.typography.labelMedium
                } else {
                    MaterialTheme.typography.labelLarge
                },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Copying count into a local lets the null check smart-cast it to Int. A count of 0
            // still shows a badge; only null hides it.
            val count = tab.count
            if (count != null) {
                CountBadge(count = count, contentColor = content)
            }
        }
    }
}

/**
 * Compact numeric pill shown next to a tab label, tinted with the
 * chip's content color.
 */
@Composable
private fun CountBadge(
    count: Int,
    contentColor: Color,
) {
    // Both badge colours come from the chip's content colour with the alpha replaced. On a
    // selected chip, for example, the fill is onPrimary at 0.2 alpha and the digits are onPrimary
    // at 0.85.
    Surface(
        shape = LauncherCapsuleShape,
        color = contentColor.copy(alpha = TAB_COUNT_BG_ALPHA),
    ) {
        Text(
            text = count.toString(),
            color = contentColor.copy(alpha = TAB_COUNT_TEXT_ALPHA),
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.shoulder_tab_count_badge_padding_h),
                vertical = dimensionResource(R.dimen.shoulder_tab_count_badge_padding_v),
            ),
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Alpha values passed to Color.copy: a faint badge background and nearly opaque count text.
 */
private const val TAB_COUNT_BG_ALPHA = 0.2f
private const val TAB_COUNT_TEXT_ALPHA = 0.85f
