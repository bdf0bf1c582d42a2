/*
 * Draws one controller hint as a vertically centered row: a prompt pill, then optionally a join
 * word and a second pill, then an optional text label. Tap handling and position reporting are
 * added only when their callbacks are non-null, so a bare hint carries neither. The compact flag
 * defaults from the current screen size class and narrows spacing, shrinks pills and reduces label
 * type. promptJoinLabel turns the join enum into a localized word or nothing.
 */
package com.obnelia.launcher.ui.overlay

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.obnelia.launcher.R
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.designsystem.style.LauncherHintPill

/**
 * Default label opacity, 60% of the theme's onSurface color, applied only when the caller passes
 * no labelColor.
 */
internal const val OVERLAY_HINT_LABEL_ALPHA = 0.60f

/**
 * Compact label overrides: 9sp glyphs on a 12sp line leave 3sp of leading.
 */
private val COMPACT_HINT_LABEL_FONT_SIZE = 9.sp
private val COMPACT_HINT_LABEL_LINE_HEIGHT = 12.sp

/**
 * secondaryPromptJoin has no effect unless secondaryPrompt is non-null.
 */
@Composable
fun OverlayHintItem(
    prompt: ControllerPrompt,
    label: String,
    modifier: Modifier = Modifier,
    labelColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = OVERLAY_HINT_LABEL_ALPHA),
    onClick: (() -> Unit)? = null,
    onPositioned: ((LayoutCoordinates) -> Unit)? = null,
    compact: Boolean = currentScreenSizeClass().isCompact,
    secondaryPrompt: ControllerPrompt? = null,
    secondaryPromptJoin: OverlayHintPromptJoin = OverlayHintPromptJoin.None,
) {
    // onGloballyPositioned is chained before the click modifier, so the reported coordinates cover
    // the outer bounds, including the click padding.
    Row(
        modifier = modifier
            .then(
                onPositioned?.let { callback ->
                    Modifier.onGloballyPositioned(callback)
                } ?: Modifier,
            )
            .then(
                onClick?.let { callback ->
                    val interactionSource = remember { MutableInteractionSource() }
                    // Clipping to 50% corners before clickable keeps the ripple pill-shaped;
                    // canFocus = false lets the hint be tapped without ever taking controller
                    // focus; padding after clickable enlarges the touch area.
                    Modifier
                        .clip(RoundedCornerShape(percent = 50))
                        .focusProperties { canFocus = false }
                        .clickable(
                            interactionSource = interactionSource,
                            indication = LocalIndication.current,
                            onClick = callback,
                        )
                        .padding(dimensionResource(R.dimen.overlay_hint_click_padding))
                } ?: Modifier,
            ),
        horizontalArrangement = Arrangement.spacedBy(
            if (compact) {
                // Compact screens use the narrower gap between pills, join word and label.
                dimensionResource(R.dimen.overlay_hint_inner_spacing_compact)
            } else {
                dimensionResource(R.dimen.overlay_hint_inner_spacing)
            },
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LauncherHintPill(prompt = prompt, compact = compact)
        if (secondaryPrompt != null) {
            // With Join None no word is drawn, so the two pills are separated only by row spacing.
            promptJoinLabel(secondaryPromptJoin)?.let { joinLabel ->
                Text(
                    text = joinLabel,
                    color = labelColor,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
            LauncherHintPill(prompt = secondaryPrompt, compact = compact)
        }
        // An empty label adds no child, so spacedBy leaves no trailing gap after the last pill.
        if (label.isNotEmpty()) {
            // The label stays on one line and is cut with an ellipsis rather than wrapping.
            Text(
                text = label,
                color = labelColor,
                style = if (compact) {
                    MaterialTheme.typography.labelSmall.copy(
                        fontSize = COMPACT_HINT_LABEL_FONT_SIZE,
                        lineHeight = COMPACT_HINT_LABEL_LINE_HEIGHT,
                    )
                } else {
                    MaterialTheme.typography.labelSmall
                },
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun promptJoinLabel(join: OverlayHintPromptJoin): String? {
    return when (join) {
        OverlayHintPromptJoin.None -> null
        OverlayHintPromptJoin.Or -> stringResource(R.string.overlay_hint_prompt_join_or)
        OverlayHintPromptJoin.And -> stringResource(R.string.overlay_hint_prompt_join_and)
    }
}
