package com.obnelia.launcher.ui.home.settings.sections

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.settings.SettingsDropdownSelector
import com.obnelia.launcher.ui.image.handleUserImageOrVideoSelection
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * Extra controls of the platform-background style: what to show for a platform without a
 * background and, for the global fallback, the global image and whether it replaces every
 * platform's own background.
 */
@Composable
internal fun PlatformBackgroundOptionsSection(
    options: PlatformBackgroundOptions,
    controlsEnabled: Boolean,
    soundManager: SoundManager,
    settingsIconSize: Dp,
    backgroundIconSize: Dp,
    itemSpacing: Dp,
    fallbackLabel: @Composable (PlatformBackgroundFallback) -> String,
) {
    val context = LocalContext.current
    val pickGlobalBackground = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            handleUserImageOrVideoSelection(context, uri) { accepted -> options.onGlobalBackgroundSelected(accepted) }
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(itemSpacing),
    ) {
        SettingsDropdownSelector(
            label = stringResource(R.string.settings_platform_background_fallback_title),
            description = stringResource(R.string.settings_platform_background_fallback_description),
            options = PlatformBackgroundFallback.entries,
            selected = options.fallback,
            onSelected = options.onFallbackChanged,
            displayText = fallbackLabel,
            enabled = controlsEnabled,
        )
        if (options.fallback == PlatformBackgroundFallback.GlobalPlatformBackground) {
            CustomWallpaperControls(
                customWallpaperUri = options.globalPlatformBackgroundUri,
                onClearWallpaper = options.onGlobalBackgroundCleared,
                onSelectWallpaper = { pickGlobalBackground.launch(arrayOf("image/*", "video/mp4", "video/webm")) },
                controlsEnabled = controlsEnabled,
                soundManager = soundManager,
                wallpaperPreviewCornerRadius = backgroundIconSize,
                wallpaperPreviewHeight = dimensionResource(R.dimen.settings_background_wallpaper_preview_height),
                wallpaperActionPadding = dimensionResource(R.dimen.settings_background_wallpaper_action_padding),
                wallpaperActionCornerRadius = dimensionResource(R.dimen.settings_background_wallpaper_action_corner_radius),
                wallpaperActionButtonSize = settingsIconSize,
            )
            SettingsCheckboxRow(
                label = stringResource(R.string.settings_global_background_title),
                checked = options.useGlobalBackgroundForAll,
                onCheckedChange = options.onUseGlobalBackgroundForAllChanged,
                soundManager = soundManager,
                enabled = controlsEnabled,
                horizontalPadding = dimensionResource(R.dimen.settings_background_card_row_padding_horizontal),
                verticalPadding = dimensionResource(R.dimen.settings_background_card_row_padding_vertical),
                trailingPadding = dimensionResource(R.dimen.settings_background_card_toggle_text_end_padding),
            )
        }
    }
}

/** A labelled checkbox row; the whole row toggles [checked]. */
@Composable
internal fun SettingsCheckboxRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    soundManager: SoundManager,
    enabled: Boolean,
    horizontalPadding: Dp,
    verticalPadding: Dp,
    trailingPadding: Dp,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (enabled) Modifier.settingsInteractiveClick(soundManager) { onCheckedChange(!checked) }
                else Modifier,
            )
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f).padding(end = trailingPadding),
        )
        Checkbox(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}
