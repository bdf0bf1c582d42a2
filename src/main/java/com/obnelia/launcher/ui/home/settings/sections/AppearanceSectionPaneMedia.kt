/*
 * Renders a settings block for a media pane: a title and description header, then three labelled
 * toggle rows, each tied to a caller-supplied Boolean and change callback.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

/**
 * Holds no state of its own, so each row shows a new checked value only after the caller updates
 * the matching Boolean in answer to its callback; all three rows share one soundManager.
 */
@Composable
internal fun PaneMediaToggleGroup(
    showCover: Boolean,
    onShowCoverChanged: (Boolean) -> Unit,
    showScreenshotVideo: Boolean,
    onShowScreenshotVideoChanged: (Boolean) -> Unit,
    showLogo: Boolean,
    onShowLogoChanged: (Boolean) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    // The 12.dp gap applies between the header column and each toggle row: four children, three
    // gaps.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Grouping title and description in a nested column keeps the outer 12.dp spacing from
        // applying between them.
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = stringResource(R.string.pane_media_section_title),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            // The gap between title and description comes from a dimension resource instead.
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.grid_detail_pane_section_label_spacing)))
            Text(
                text = stringResource(R.string.pane_media_section_desc),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Rows appear in cover, screenshot/video, logo order, with labels and descriptions read
        // from string resources.
        SettingsToggleRow(
            label = stringResource(R.string.pane_media_show_cover),
            checked = showCover,
            onCheckedChange = onShowCoverChanged,
            soundManager = soundManager,
            description = stringResource(R.string.pane_media_show_cover_desc)
        )

        SettingsToggleRow(
            label = stringResource(R.string.pane_media_show_screenshot_video),
            checked = showScreenshotVideo,
            onCheckedChange = onShowScreenshotVideoChanged,
            soundManager = soundManager,
            description = stringResource(R.string.pane_media_show_screenshot_video_desc)
        )

        SettingsToggleRow(
            label = stringResource(R.string.pane_media_show_logo),
            checked = showLogo,
            onCheckedChange = onShowLogoChanged,
            soundManager = soundManager,
            description = stringResource(R.string.pane_media_show_logo_desc)
        )
    }
}
