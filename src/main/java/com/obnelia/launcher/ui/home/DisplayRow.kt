package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * The screen a platform's games launch on: a header and one button per [DisplayPreference], the
 * current [preference] highlighted and holding [contentRequester]. A press sets that screen.
 */
@Composable
internal fun DisplayRow(
    preference: DisplayPreference,
    contentRequester: FocusRequester,
    layoutModifier: Modifier = Modifier,
    onSetDisplayPreference: (DisplayPreference) -> Unit,
    buttonSpacing: Dp,
    titleBottomSpacing: Dp,
) {
    val soundManager = LocalSoundManager.current
    val shape = RoundedCornerShape(dimensionResource(R.dimen.settings_popup_shell_corner_radius))
    Column(modifier = layoutModifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = stringResource(R.string.display_preference_dialog_title),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(bottom = titleBottomSpacing),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(buttonSpacing, Alignment.CenterHorizontally),
        ) {
            for (option in DisplayPreference.entries) {
                val selected = option == preference
                Text(
                    text = stringResource(
                        when (option) {
                            DisplayPreference.PRIMARY -> R.string.display_preference_primary
                            DisplayPreference.SECONDARY -> R.string.display_preference_secondary
                        },
                    ),
                    color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .then(if (selected) Modifier.focusRequester(contentRequester) else Modifier)
                        .settingsInteractiveClick(
                            soundManager = soundManager,
                            shape = shape,
                            onClick = { onSetDisplayPreference(option) },
                        )
                        .padding(buttonSpacing),
                )
            }
        }
    }
}
