/*
 * Draws a two-state toggle chip with a text label and adds focus, click sound and switch
 * accessibility to it. The caller's modifier is extended in a fixed order: the optional focus
 * requester first, then the click handler, and only when enabled, then merged semantics. One shape
 * built from dimension resources is given to both the click modifier and the chip. Its layout
 * spacing also comes from resources.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

@Composable
fun QuickToggleButton(
    label: String,
    checked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
) {
    // The sound manager comes from the composition local and is handed to the click modifier.
    val soundManager = LocalSoundManager.current
    val cornerRadius = dimensionResource(R.dimen.view_mode_popup_item_corner_radius)
    val horizontalPadding = dimensionResource(R.dimen.view_mode_popup_item_inner_padding_horizontal)
    val verticalPadding = dimensionResource(R.dimen.view_mode_popup_item_inner_padding_vertical)
    // Built once and shared by the click modifier and the chip, so both use the same corner
    // radius.
    val shape = RoundedCornerShape(cornerRadius)

    val focusModifier = modifier
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .then(
            if (enabled) {
                Modifier.settingsInteractiveClick(
                    soundManager = soundManager,
                    shape = shape,
                    focusStyle = if (checked) {
                        SettingsControlFocusStyle.Detached
                    } else {
                        SettingsControlFocusStyle.Attached
                    },
                    onClick = onClick
                )
            } else {
                Modifier
            }
        )

    LauncherToggleChip(
        checked = checked,
        enabled = enabled,
        modifier = focusModifier.semantics(mergeDescendants = true) {
            role = Role.Switch
            selected = checked
        },
        shape = shape
    ) {
        Box(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            contentAlignment = Alignment.Center
        ) {
            // Long labels wrap to at most two lines and then end in an ellipsis.
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
