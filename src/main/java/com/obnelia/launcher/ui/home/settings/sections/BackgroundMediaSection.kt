package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.background.BackgroundMediaPriorityIds
import com.obnelia.launcher.ui.home.settings.SettingsLayoutDefaults
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

/**
 * Which game media may stand behind the home screen (screenshot, fan art, video) and in which
 * order they are tried. The second screen gets its own card only while dual screen is on.
 */
@Composable
internal fun BackgroundMediaSection(
    primaryConfig: BackgroundMediaConfig,
    secondaryConfig: BackgroundMediaConfig,
    isDualScreenEnabled: Boolean,
    soundManager: SoundManager,
) {
    BackgroundMediaCard(
        title = stringResource(R.string.settings_background_style_title),
        config = primaryConfig,
        soundManager = soundManager,
    )
    if (isDualScreenEnabled) {
        BackgroundMediaCard(
            title = stringResource(R.string.settings_secondary_background_title),
            config = secondaryConfig,
            soundManager = soundManager,
        )
    }
}

@Composable
private fun BackgroundMediaCard(
    title: String,
    config: BackgroundMediaConfig,
    soundManager: SoundManager,
) {
    SettingsSectionCard(title = title, modifier = Modifier.fillMaxWidth()) {
        SettingsToggleRow(
            label = stringResource(R.string.settings_background_effect_target_screenshot),
            checked = config.useScreenshot,
            onCheckedChange = config.onUseScreenshotChanged,
            soundManager = soundManager,
        )
        SettingsToggleRow(
            label = stringResource(R.string.settings_background_effect_target_fanart),
            checked = config.useFanart,
            onCheckedChange = config.onUseFanartChanged,
            soundManager = soundManager,
        )
        SettingsToggleRow(
            label = stringResource(R.string.settings_background_effect_target_video),
            checked = config.useVideo,
            onCheckedChange = config.onUseVideoChanged,
            soundManager = soundManager,
        )
        // Priority: the first enabled kind that a game has is shown. Moving one up swaps it with
        // the one before it; the whole list is handed back.
        val priority = BackgroundMediaPriorityIds.sanitize(config.priority)
        priority.forEachIndexed { index, id ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "${index + 1}. " + stringResource(mediaLabelRes(id)),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                if (index > 0) {
                    SettingsOutlinedActionButton(
                        text = "",
                        onClick = {
                            val reordered = priority.toMutableList()
                            reordered[index] = reordered[index - 1]
                            reordered[index - 1] = id
                            config.onPriorityChanged(reordered)
                        },
                        soundManager = soundManager,
                        icon = Icons.Filled.KeyboardArrowUp,
                        contentDescription = stringResource(mediaLabelRes(id)),
                    )
                }
            }
        }
    }
}

private fun mediaLabelRes(id: String): Int = when (id) {
    BackgroundMediaPriorityIds.SCREENSHOT -> R.string.settings_background_effect_target_screenshot
    BackgroundMediaPriorityIds.VIDEO -> R.string.settings_background_effect_target_video
    else -> R.string.settings_background_effect_target_fanart
}
