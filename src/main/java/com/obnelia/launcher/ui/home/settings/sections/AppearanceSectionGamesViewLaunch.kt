/*
 * Shows the launch settings card, which holds one toggle for the launch animation. The toggle's
 * state comes from the caller and every change goes back through the callback, so this section
 * keeps no state of its own.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

/**
 * The switch only moves if the caller updates launchAnimationEnabled after
 * onLaunchAnimationEnabledChanged fires.
 */
@Composable
internal fun LaunchSettingsSection(
    launchAnimationEnabled: Boolean,
    onLaunchAnimationEnabledChanged: (Boolean) -> Unit,
    soundManager: SoundManager
) {
    SettingsSectionCard(
        stringResource(R.string.settings_launch_title),
        modifier = Modifier.fillMaxWidth()
    ) {
        // spacedBy(12.dp) only adds space between children, so it has no visible effect until a
        // second row is added.
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The row receives the sound manager unchanged.
            SettingsToggleRow(
                label = stringResource(R.string.settings_launch_animation),
                checked = launchAnimationEnabled,
                onCheckedChange = onLaunchAnimationEnabledChanged,
                soundManager = soundManager,
                description = stringResource(R.string.settings_launch_animation_desc),
                textStyle = MaterialTheme.typography.titleMedium
            )
        }
    }
}
