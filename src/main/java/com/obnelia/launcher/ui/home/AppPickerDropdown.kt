package com.obnelia.launcher.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsGamepadDropdown
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * Dropdown of installed apps for custom platforms: the chosen app becomes the platform's
 * launcher. Apps are listed by name with their icon; the trigger shows the selection, or the
 * "select an emulator" placeholder while nothing is chosen. An empty list leaves the trigger inert.
 */
@Composable
fun AppPickerDropdown(
    apps: List<AppPickerEntry>,
    selectedApp: AppPickerEntry?,
    onAppSelected: (AppPickerEntry) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
) {
    val sortedApps = apps.sortedBy { it.appName.lowercase() }
    val placeholder = stringResource(R.string.dialog_add_platform_select_emulator)
    val iconSize = dimensionResource(R.dimen.game_options_icon_size_md)
    val cornerRadius = dimensionResource(R.dimen.game_options_corner_radius_sm)
    val horizontalPadding = dimensionResource(R.dimen.spacing_medium)
    val verticalPadding = dimensionResource(R.dimen.list_settings_title_spacing)
    val appIcon: @Composable (AppPickerEntry) -> Unit = { app ->
        app.icon?.let { bitmap ->
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
            )
        }
    }
    SettingsGamepadDropdown(
        options = sortedApps,
        isOptionSelected = { it.packageName == selectedApp?.packageName },
        onOptionSelected = onAppSelected,
        optionLabel = { it.appName },
        modifier = modifier,
        leadingContent = appIcon,
    ) { triggerModifier, triggerEnabled, onClick ->
        val shape = RoundedCornerShape(cornerRadius)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .then(triggerModifier)
                .then(
                    if (triggerEnabled) {
                        Modifier.settingsInteractiveClick(soundManager = soundManager, shape = shape, onClick = onClick)
                    } else {
                        Modifier
                    },
                ),
            shape = shape,
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
                horizontalArrangement = Arrangement.spacedBy(horizontalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                selectedApp?.let { appIcon(it) }
                Text(
                    text = selectedApp?.appName ?: placeholder,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f),
                )
                Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
            }
        }
    }
}

/** Labelled [AppPickerDropdown] section of the custom platform form. */
@Composable
internal fun AppPickerSection(
    installedApps: List<AppPickerEntry>,
    soundManager: SoundManager,
    selectedApp: AppPickerEntry?,
    onAppSelected: (AppPickerEntry) -> Unit,
) {
    androidx.compose.foundation.layout.Column(
        verticalArrangement = Arrangement.spacedBy(verticalSpacing()),
    ) {
        Text(
            text = stringResource(R.string.dialog_add_platform_emulator),
            style = MaterialTheme.typography.titleSmall,
        )
        AppPickerDropdown(
            apps = installedApps,
            selectedApp = selectedApp,
            onAppSelected = onAppSelected,
            soundManager = soundManager,
        )
    }
}

@Composable
private fun verticalSpacing() = dimensionResource(R.dimen.list_settings_title_spacing)
