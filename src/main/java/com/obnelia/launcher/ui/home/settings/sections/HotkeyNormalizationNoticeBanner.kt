/*
 * Shows a dismissible informational banner about hotkey normalization, with the given message and
 * one outlined dismiss button. The sound manager comes from the composition local rather than a
 * parameter. The polite live region lets accessibility services announce the banner without
 * interrupting speech already in progress.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.settings.SettingsBannerCard
import com.obnelia.launcher.ui.home.settings.SettingsBannerVariant
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

@Composable
internal fun HotkeyNormalizationNoticeBanner(
    message: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val soundManager = LocalSoundManager.current
    // fillMaxWidth is appended to whatever modifier the caller passes, so the banner spans the
    // available width even if the caller's modifier does not.
    SettingsBannerCard(
        title = stringResource(R.string.settings_controls_hotkey_notice_title),
        message = message,
        variant = SettingsBannerVariant.Info,
        modifier = modifier.fillMaxWidth(),
        liveRegionMode = LiveRegionMode.Polite,
        trailingContent = {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.settings_controls_hotkey_notice_dismiss),
                onClick = onDismiss,
                soundManager = soundManager,
            )
        }
    )
}
