/*
 * Shows a card that chooses the screen a platform's games start on, backed by a string state the
 * caller owns. DisplayPreferenceItem reads the current value and passes a setter to
 * DisplayPreferenceSelector. The selector draws a default chip plus one chip per DisplayPreference
 * entry. A tap writes either "" or the entry's name back into the state, and the next composition
 * marks that chip as checked.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.home.settings.SettingsChipItem

internal class DisplayPreferenceItem(
    private val soundManager: SoundManager?,
    private val displayPreference: MutableState<String>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        PlatformCard {
            // Reading the value inside the composition ties this card to the state, so it redraws
            // after each selection.
            val selectedValue = displayPreference.value
            // Remembered once; it writes straight into the caller's state rather than keeping a
            // copy of the selection.
            val onSelected = remember {
                { value: String -> displayPreference.value = value }
            }
            DisplayPreferenceSelector(
                selectedValue = selectedValue,
                onSelected = onSelected,
                soundManager = soundManager,
            )
        }
    }

}

/**
 * Which screen the platform's games start on: no preference (empty value), the main screen or the
 * second screen. [selectedValue] and [onSelected] carry the stored value, a [DisplayPreference]
 * name or "".
 */
@Composable
internal fun DisplayPreferenceSelector(
    selectedValue: String,
    onSelected: (String) -> Unit,
    soundManager: SoundManager?,
) {
    val sound = soundManager ?: LocalSoundManager.current
    // The default chip is checked whenever fromDbValue yields null for the stored string.
    val selected = DisplayPreference.fromDbValue(selectedValue)
    Text(text = stringResource(R.string.platform_display_preference_title), style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SettingsChipItem(
            label = stringResource(R.string.platform_display_preference_default),
            checked = selected == null,
            onClick = { onSelected("") },
            soundManager = sound,
            modifier = Modifier.weight(1f),
        )
        // The when is used as an expression, so it must cover every enum entry; a new
        // DisplayPreference entry will not compile until it gets a label.
        DisplayPreference.entries.forEach { preference ->
            SettingsChipItem(
                label = stringResource(
                    when (preference) {
                        DisplayPreference.PRIMARY -> R.string.display_preference_primary
                        DisplayPreference.SECONDARY -> R.string.display_preference_secondary
                    }
                ),
                checked = selected == preference,
                onClick = { onSelected(preference.name) },
                soundManager = sound,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
