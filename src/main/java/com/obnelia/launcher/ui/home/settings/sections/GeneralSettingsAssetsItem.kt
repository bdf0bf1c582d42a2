/*
 * Renders a settings card for the scraping assets folder, made of a status line and one filled
 * button that hands control back to the caller through onSelectAssetsFolder. Every visible choice
 * in the card (the status text, its color and the button label) depends only on whether
 * assetsBasePath is null, and the function keeps no state of its own.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

/**
 * The caller owns primaryActionFocusRequester and can use it to move focus onto the folder button;
 * this function only attaches it.
 */
@Composable
internal fun GeneralSettingsAssetsItem(
    assetsBasePath: String?,
    onSelectAssetsFolder: () -> Unit,
    soundManager: SoundManager,
    primaryActionFocusRequester: FocusRequester
) {
    SettingsSectionCard(
        title = stringResource(R.string.scraping_assets_title),
        description = stringResource(R.string.scraping_assets_description),
        modifier = Modifier.fillMaxWidth()
    ) {
        // A missing assets folder is shown in the error color
        Text(
            text = if (assetsBasePath != null) {
                // The path is passed as a format argument of the string resource rather than shown
                // as text on its own.
                stringResource(R.string.scraping_assets_current, assetsBasePath)
            } else {
                stringResource(R.string.scraping_assets_not_configured)
            },
            color = if (assetsBasePath != null) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.error
            },
            style = MaterialTheme.typography.bodySmall
        )
        // The button always calls the same callback; only its label changes, offering to change a
        // configured folder or to select one when the path is null.
        SettingsFilledActionButton(
            text = stringResource(
                if (assetsBasePath != null) {
                    R.string.scraping_change_folder
                } else {
                    R.string.scraping_select_folder
                }
            ),
            onClick = onSelectAssetsFolder,
            soundManager = soundManager,
            icon = Icons.Default.Folder,
            contentDescription = stringResource(R.string.scraping_select_folder_icon),
            focusLabel = "general.select_assets_folder",
            requester = primaryActionFocusRequester
        )
    }
}
