package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.input.HotkeyButtonPair
import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.ui.home.settings.SettingsBannerCard
import com.obnelia.launcher.ui.home.settings.SettingsBannerVariant
import com.obnelia.launcher.ui.home.settings.SettingsDropdownSelector

/** Picks the button held down for a hotkey group. */
@Composable
internal fun ModifierKeySelector(
    label: String,
    description: String,
    selected: ModifierKey,
    onSelected: (ModifierKey) -> Unit,
) {
    SettingsDropdownSelector(
        label = label,
        description = description,
        options = ModifierKey.entries,
        selected = selected,
        onSelected = onSelected,
        displayText = { ModifierKeyLabel(it) },
    )
}

/** Picks the down/up button pair of a hotkey group. */
@Composable
internal fun ButtonPairSelector(
    selected: HotkeyButtonPair,
    onSelected: (HotkeyButtonPair) -> Unit,
) {
    SettingsDropdownSelector(
        label = stringResource(R.string.quick_actions_pair_label),
        description = stringResource(R.string.quick_actions_pair_desc),
        options = HotkeyButtonPair.entries,
        selected = selected,
        onSelected = onSelected,
        displayText = { ButtonPairLabel(it) },
    )
}

/** Warns that L2/R2 hotkeys may not reach the launcher while a game runs. */
@Composable
internal fun InGameUnreliableWarningBanner() {
    SettingsBannerCard(
        title = stringResource(R.string.quick_actions_in_game_warning_title),
        message = stringResource(R.string.quick_actions_in_game_warning_message),
        variant = SettingsBannerVariant.Warning,
        modifier = Modifier.fillMaxWidth(),
    )
}
