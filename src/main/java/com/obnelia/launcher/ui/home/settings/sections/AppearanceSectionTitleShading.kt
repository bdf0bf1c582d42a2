package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * Title-shading toggle + strength picker
 * (`Subtle/Medium/Strong/Solid`). The toggle on its own is binary: either
 * the scrim is drawn or it isn't. When the toggle's on, the strength row
 * appears underneath and picks one of the [SlideScrimStrength] steps.
 */
@Composable
fun TitleReadabilityShadingOptions(
    shadingEnabled: Boolean,
    strength: SlideScrimStrength,
    onShadingEnabledChanged: (Boolean) -> Unit,
    onStrengthChanged: (SlideScrimStrength) -> Unit,
    soundManager: SoundManager,
    description: String,
) {
    SettingsToggleRow(
        label = stringResource(R.string.list_title_readability_shading),
        checked = shadingEnabled,
        onCheckedChange = onShadingEnabledChanged,
        soundManager = soundManager,
        description = description,
        textStyle = MaterialTheme.typography.titleMedium,
    )
    // The strength row is composed only while shading is on. Turning shading off leaves the chosen
    // strength untouched here, so turning it back on shows the step that was picked before.
    if (shadingEnabled) {
        // Steps are offered in SlideScrimStrength declaration order. No description is passed, so
        // this row shows none; the toggle above carries it.
        LabeledOptionRow(
            label = stringResource(R.string.list_title_shading_strength_label),
            options = SlideScrimStrength.entries.toList(),
            selected = strength,
            onSelected = onStrengthChanged,
            optionLabel = { v -> stringResource(v.labelResId) },
            soundManager = soundManager,
        )
    }
}

/** String resource shown for each shading strength step. */
internal val SlideScrimStrength.labelResId: Int
    get() = when (this) {
        SlideScrimStrength.Subtle -> R.string.shadow_strength_subtle
        SlideScrimStrength.Medium -> R.string.shadow_strength_medium
        SlideScrimStrength.Strong -> R.string.shadow_strength_strong
        SlideScrimStrength.Solid -> R.string.shadow_strength_solid
    }

/**
 * Generic labelled-options row: a small caption above the
 * `SettingsOptionRow`, with an optional description underneath. Used by
 * [TitleReadabilityShadingOptions] to put a caption above the strength
 * picker once the toggle's on.
 */
@Composable
fun <T> LabeledOptionRow(
    label: String,
    options: List<T>,
    selected: T,
    onSelected: (T) -> Unit,
    optionLabel: @Composable (T) -> String,
    soundManager: SoundManager,
    description: String? = null,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // An 8dp gap separates the caption from the picker.
        Spacer(Modifier.height(8.dp))
        SettingsOptionRow(
            options = options,
            selectedOption = selected,
            onOptionSelected = onSelected,
            optionLabel = optionLabel,
            soundManager = soundManager,
        )
        // With a null description, neither the text nor its 4dp spacer is added, so the column
        // ends at the picker.
        if (description != null) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
