/*
 * Draws a fixed-height header chip with optional leading and trailing icons around a single-line
 * label, and wires clicks to sound feedback and a focus style through settingsInteractiveClick. A
 * dropdown variant wraps the chip to open a gamepad dropdown. It records the chip's window bounds
 * after each layout and shares its own FocusRequester with the popup config. It builds the options
 * list only when the chip is clicked.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * The chip is always enabled; checked changes only the toggle appearance and which focus style
 * applies.
 */
@Composable
internal fun OverlayHeaderChip(
    label: String,
    onClick: () -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    checked: Boolean = false,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    requester: FocusRequester? = null,
) {
    val shape = RoundedCornerShape(
        dimensionResource(R.dimen.search_filter_chip_corner_radius)
    )
    // The height comes from a dimension resource. A focusRequester is chained only when one is
    // given; otherwise the empty Modifier keeps the chain unchanged.
    val focusableModifier = modifier
        .height(dimensionResource(R.dimen.search_filter_chip_height))
        .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
    // The click lambda is remembered per onClick instance, so it is rebuilt only when the caller
    // passes a different onClick.
    LauncherToggleChip(
        checked = checked,
        enabled = true,
        shape = shape,
        modifier = focusableModifier
            .settingsInteractiveClick(
                soundManager,
                shape = shape,
                onClick = remember(onClick) { { onClick() } },
                focusStyle = if (checked) {
                    // Checked chips use the Detached focus style and unchecked chips use Attached,
                    // so the style flips whenever checked toggles.
                    SettingsControlFocusStyle.Detached
                } else {
                    SettingsControlFocusStyle.Attached
                },
            ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(
                    horizontal = dimensionResource(
                        R.dimen.search_filter_chip_padding_horizontal
                    )
                ),
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.search_filter_chip_icon_spacing)
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both icons pass a null contentDescription, which leaves the label as the chip's only
            // text.
            if (leadingIcon != null) {
                Icon(
                    imageVector = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(
                        dimensionResource(R.dimen.search_filter_chip_icon_size)
                    ),
                )
            }
            // The label never wraps and is cut to one line with an ellipsis, so a long label
            // cannot grow the fixed-height chip.
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
            if (trailingIcon != null) {
                Icon(
                    imageVector = trailingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(
                        dimensionResource(R.dimen.search_filter_chip_icon_size)
                    ),
                )
            }
        }
    }
}
@Composable
internal fun OverlayHeaderDropdownChip(
    label: String,
    checked: Boolean,
    dropdownHostState: GamepadDropdownHostState,
    soundManager: SoundManager,
    options: () -> List<GamepadDropdownOption>,
    modifier: Modifier = Modifier,
    popupWidth: Dp? = null,
) {
    // Window bounds of the chip, used to anchor the dropdown popup
    var anchorBounds by remember { mutableStateOf<Rect?>(null) }
    // One remembered requester goes to the chip and to the dropdown config as
    // triggerFocusRequester, so both refer to the same focus target.
    val focusRequester = remember { FocusRequester() }
    // An explicit popupWidth wins; with null, the view_mode_popup_width dimension is used.
    val width = popupWidth ?: dimensionResource(R.dimen.view_mode_popup_width)
    // The caller's modifier gets an onGloballyPositioned step that stores boundsInWindow into
    // anchorBounds after each layout. The click lambda is rebuilt when dropdownHostState, options
    // or width change.
    OverlayHeaderChip(
        label = label,
        onClick = remember(dropdownHostState, options, width) {
            {
                // options() runs on each click, so the popup lists whatever the provider returns
                // at that moment. anchorBoundsProvider reads anchorBounds when it is called, not
                // when the config is built. It yields null until the chip has been laid out, and
                // the latest bounds after that. onDismissed does nothing here.
                dropdownHostState.show(
                    GamepadDropdownConfig(
                        options(),
                        width,
                        triggerFocusRequester = focusRequester,
                        anchorBoundsProvider = { anchorBounds },
                        alignment = GamepadDropdownAlignment.Start,
                        onDismissed = {},
                    )
                )
            }
        },
        soundManager = soundManager,
        modifier = modifier.onGloballyPositioned { anchorBounds = it.boundsInWindow() },
        checked = checked,
        trailingIcon = Icons.Default.ArrowDropDown,
        requester = focusRequester,
    )
}
