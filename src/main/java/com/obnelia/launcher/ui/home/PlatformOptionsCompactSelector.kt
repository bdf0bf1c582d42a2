package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * A compact selector button: [label] and a drop-down arrow. Pressing it lists [options] by
 * [getDisplayName] in the gamepad dropdown of [state], lifted by [dropdownLift], and picking one
 * calls [onSelect]. Without a dropdown host the button has nothing to open.
 */
@Composable
internal fun <T> PlatformOptionsCompactSelector(
    label: String,
    options: List<T>,
    getId: (T) -> String?,
    getDisplayName: (T) -> String,
    onSelect: (T) -> Unit,
    state: GamepadDropdownHostState?,
    dropdownLift: Dp,
    onFocusChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
) {
    val soundManager = LocalSoundManager.current
    val shape = RoundedCornerShape(dimensionResource(R.dimen.settings_popup_shell_corner_radius))
    val width = dimensionResource(R.dimen.view_mode_popup_width)
    val padding = dimensionResource(R.dimen.platform_options_popup_button_spacing)
    var anchorBounds by remember { mutableStateOf<Rect?>(null) }
    Row(
        modifier = modifier
            .onGloballyPositioned { anchorBounds = it.boundsInWindow() }
            .focusRequester(focusRequester)
            .onFocusChanged { onFocusChange(it.hasFocus) }
            .settingsInteractiveClick(
                soundManager = soundManager,
                shape = shape,
                onClick = {
                    state?.show(
                        GamepadDropdownConfig(
                            // Options without an id (the platform defaults) are keyed by position.
                            options = options.mapIndexed { index, option ->
                                GamepadDropdownOption(
                                    key = getId(option) ?: "option:$index",
                                    label = getDisplayName(option),
                                    isSelected = false,
                                    onSelected = { onSelect(option) },
                                )
                            },
                            width = width,
                            verticalOffset = -dropdownLift,
                            triggerFocusRequester = focusRequester,
                            anchorBoundsProvider = { anchorBounds },
                            onDismissed = {},
                        ),
                    )
                },
            )
            .padding(padding),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
    }
}
