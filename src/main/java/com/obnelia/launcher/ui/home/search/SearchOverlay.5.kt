/*
 * Renders a search filter chip that opens a dropdown through its caller. The chip records its
 * root-space bounds after every layout pass in remembered state. On click it calls onActivate with
 * its own focus requester and a lambda that reads those bounds. Its content is a row of an
 * optional leading icon, the label and an optional selected-count suffix. The label's width can be
 * fixed by an invisible sizing label.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

// Dropdown filter chip: on click it hands its focus requester and its last measured
// bounds to the caller so a dropdown can be anchored to it.
@Composable
private fun SearchDropdownChip(
    label: String,
    detached: Boolean,
    modifier: Modifier = Modifier,
    selectedCount: Int? = null,
    sizingLabel: String? = null,
    leadingIcon: ImageVector? = null,
    onActivate: (
        sourceFocusRequester: FocusRequester,
        sourceBounds: () -> Rect?,
        onDismiss: () -> Unit,
    ) -> Unit,
) {
    val soundManager = LocalSoundManager.current
    // Remembered so the requester handed out on click keeps pointing at this chip across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    // Null until the first layout pass, so the bounds lambda given to onActivate can return null
    // if the caller reads it before the chip is placed.
    var sourceBounds by remember { mutableStateOf<Rect?>(null) }
    val shape = RoundedCornerShape(
        dimensionResource(R.dimen.search_filter_chip_corner_radius),
    )
    // The caller's modifier is applied first, then the fixed height, so the recorded bounds
    // include that height.
    val controlModifier = modifier
        .height(dimensionResource(R.dimen.search_filter_chip_height))
        .onGloballyPositioned { sourceBounds = it.boundsInRoot() }
        .focusRequester(focusRequester)
        .settingsInteractiveClick(
            soundManager = soundManager,
            focusShape = shape,
            focusStyle = if (detached) {
                // A detached chip gets the detached focus style, matching the detached flag passed
                // to the toggle chip below.
                SettingsControlFocusStyle.Detached
            } else {
                SettingsControlFocusStyle.Attached
            },
            onClick = {
                onActivate(focusRequester, { sourceBounds }, {})
            },
        )
    LauncherToggleChip(
        detached,
        true,
        controlModifier,
        shape,
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(
                    horizontal = dimensionResource(
                        R.dimen.search_filter_chip_padding_horizontal,
                    ),
                ),
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.search_filter_chip_icon_spacing),
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has a null content description, so it is not announced on its own.
            leadingIcon?.let {
                Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier.size(
                        dimensionResource(R.dimen.search_filter_chip_icon_size),
                    ),
                )
            }
            // Both texts start at the same corner, so the box takes the wider of the two. For
            // example, a 90dp sizing label with a 40dp label keeps the box at 90dp, and the chip
            // does not change width when the label changes. With fill = false the box takes no
            // more than it needs, but it can shrink within the row.
            Box(
                modifier = Modifier.weight(1f, fill = false),
                contentAlignment = Alignment.TopStart,
            ) {
                // Invisible text that reserves the width of the sizing label.
                sizingLabel?.let { reservedLabel ->
                    Text(
                        text = reservedLabel,
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                        modifier = Modifier.alpha(0f),
                    )
                }
                // Drawn over the invisible sizing text and centred vertically; it is cut with an
                // ellipsis when the row is narrower than the label.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.align(Alignment.CenterStart),
                )
            }
            // Shown whenever a count is given, zero included; only a null count hides the suffix.
            selectedCount?.let { count ->
                Text(
                    text = stringResource(R.string.search_filter_count_suffix, count),
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                )
            }
        }
    }
}
