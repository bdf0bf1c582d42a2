/*
 * Draws the footer chip shown while platforms are being reordered. PlatformReorderFooter resolves
 * its text and dimension resources and passes them to ReorderModeFooter. ReorderModeFooter wraps
 * whatever row content it is given in a chrome chip. It also tags that chip as a polite live
 * region that carries the mode description, so accessibility services can announce the mode. Two
 * controller hints fill the row, and only the second one responds to clicks.
 */
package com.obnelia.launcher.ui.home.reorder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.overlay.OverlayHintItem

@Composable
internal fun PlatformReorderFooter(
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding and spacing come from dimension resources, so the layout can change per
    // configuration without code edits.
    ReorderModeFooter(
        modeDescription = stringResource(R.string.platform_reorder_mode_description),
        horizontalPadding = dimensionResource(R.dimen.platform_reorder_footer_padding_horizontal),
        verticalPadding = dimensionResource(R.dimen.platform_reorder_footer_padding_vertical),
        horizontalSpacing = dimensionResource(R.dimen.platform_reorder_footer_spacing),
        modifier = modifier,
    ) {
        // This hint has no onClick, so it only tells the user that the directional pad moves the
        // item.
        OverlayHintItem(
            prompt = ControllerPrompt.Text(stringResource(R.string.platform_reorder_dpad_label)),
            label = stringResource(R.string.platform_reorder_hint_move),
        )
        // The cancel-button prompt doubles as the done action, and clicking this hint calls
        // onDone.
        OverlayHintItem(
            prompt = cancelControllerPrompt(),
            label = stringResource(R.string.platform_reorder_hint_done),
            onClick = onDone,
        )
    }
}

@Composable
internal fun ReorderModeFooter(
    modeDescription: String,
    horizontalPadding: Dp,
    verticalPadding: Dp,
    horizontalSpacing: Dp,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // Keying remember on modeDescription rebuilds the semantics lambda only when the text changes.
    val semantics =
        remember(modeDescription) {
            { properties: SemanticsPropertyReceiver ->
                properties.liveRegion = LiveRegionMode.Polite
                // Polite means accessibility services announce changes once current speech ends,
                // without interrupting it.
                properties.stateDescription = modeDescription
            }
        }
    LauncherChromeChip(
        role = ChromeSurfaceRole.Chrome,
        modifier = modifier.semantics(mergeDescendants = false, properties = semantics),
    ) {
        // The padding sits inside the chip, and spacedBy puts the gap only between hints, not at
        // the row edges.
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}
