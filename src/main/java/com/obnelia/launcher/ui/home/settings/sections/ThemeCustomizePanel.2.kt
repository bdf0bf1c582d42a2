package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

/** Opens the given component's picker, or closes it when it is already open. */
private fun toggleSelectedComponent(state: MutableState<ThemeComponentType?>, type: ThemeComponentType) {
    // Selecting the component that is already open yields null, so at most one picker is open at a
    // time and a second press closes it.
    state.value = if (state.value == type) null else type
}

/** Resets the component, closes its picker and returns focus to the tab. */
private fun resetComponent(
    onReset: (ThemeComponentType) -> Unit,
    type: ThemeComponentType,
    returnFocus: FocusRequester,
    state: MutableState<ThemeComponentType?>,
) {
    onReset(type)
    // As with option selection, the reset is applied first, then the picker closes and focus goes
    // back to the tab.
    state.value = null
    safeRequestFocus(returnFocus)
}

/** Applies the chosen option id to the component, closes its picker and returns focus to the tab. */
private fun selectComponentOption(
    onSelect: (ThemeComponentType, String) -> Unit,
    type: ThemeComponentType,
    returnFocus: FocusRequester,
    state: MutableState<ThemeComponentType?>,
    id: String,
) {
    onSelect(type, id)
    // Clearing the selection closes the picker before focus is sent back to the tab.
    state.value = null
    safeRequestFocus(returnFocus)
}

/**
 * Row offering to restore the named theme's settings; onRestore runs only from the button click.
 */
@Composable
private fun SettingsRestoreRow(
    themeName: String,
    soundManager: SoundManager,
    cornerRadius: Dp,
    innerSpacing: Dp,
    onRestore: () -> Unit,
) {
    val restoreTitle = stringResource(R.string.theme_customize_restore_settings_title, themeName)
    val restoreSummary = stringResource(R.string.theme_customize_restore_settings_desc)
    val restoreAction = stringResource(R.string.theme_customize_restore_settings_action)
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Field,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(cornerRadius),
    ) {
        // innerSpacing serves as both the vertical padding and the gap between text and button.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = dimensionResource(R.dimen.spacing_medium),
                        vertical = innerSpacing,
                    ),
            horizontalArrangement = Arrangement.spacedBy(innerSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all leftover width, so the button keeps its own size at
            // the row end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.settings_audio_library_item_text_spacing)),
            ) {
                Text(restoreTitle, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
                Text(restoreSummary, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            SettingsOutlinedActionButton(restoreAction, onClick = onRestore, soundManager = soundManager)
        }
    }
}
