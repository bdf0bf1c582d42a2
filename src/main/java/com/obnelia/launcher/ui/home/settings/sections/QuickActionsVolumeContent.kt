/*
 * Draws the volume hotkey group in quick actions settings: a title, a master toggle and, while the
 * group is enabled, a modifier key picker, a button pair picker and possibly a warning banner.
 * Values are read from hotkeyConfig, and every change goes out through hotkeyCallbacks. The screen
 * therefore updates only when the caller passes a new config. Whether the banner shows is decided
 * by shouldWarnHotkeyInGame, which also receives the accessibility flag.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.input.HotkeyConfig
import com.obnelia.launcher.input.shouldWarnHotkeyInGame
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

internal class QuickActionsVolumeContent(
    private val cardSpacing: Dp,
    private val hotkeyConfig: HotkeyConfig,
    private val hotkeyCallbacks: QuickActionHotkeyCallbacks,
    private val soundManager: SoundManager,
    private val isAccessibilityEnabled: Boolean
) {
    @Composable
    operator fun invoke(sectionCard: ColumnScope) {
        // Children are spaced evenly by cardSpacing, so the title, toggle and pickers keep one gap
        // between them.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(cardSpacing)
        ) {
            Text(
                text = stringResource(R.string.quick_actions_volume_title),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary
            )

            // Master toggle: volumeEnabled.
            SettingsToggleRow(
                label = stringResource(R.string.quick_actions_volume_enable_title),
                checked = hotkeyConfig.volumeEnabled,
                onCheckedChange = hotkeyCallbacks.onVolumeHotkeyEnabledChanged,
                soundManager = soundManager,
                description = stringResource(R.string.quick_actions_volume_enable_desc)
            )

            // The detail controls are left out of the composition while volume hotkeys are off.
            // They appear once a config with volumeEnabled set to true comes back after the
            // toggle.
            if (hotkeyConfig.volumeEnabled) {
                ModifierKeySelector(
                    label = stringResource(R.string.quick_actions_modifier_label),
                    description = stringResource(R.string.quick_actions_volume_modifier_desc),
                    selected = hotkeyConfig.volumeModifier,
                    onSelected = hotkeyCallbacks.onVolumeModifierChanged
                )

                ButtonPairSelector(
                    selected = hotkeyConfig.volumePair,
                    onSelected = hotkeyCallbacks.onVolumePairChanged
                )

                // volumeEnabled is always true inside this branch, so the result here rests on the
                // up and down keys and the accessibility flag.
                if (shouldWarnHotkeyInGame(
                        groupEnabled = hotkeyConfig.volumeEnabled,
                        upKey = hotkeyConfig.volumeUpKey,
                        downKey = hotkeyConfig.volumeDownKey,
                        isAccessibilityEnabled = isAccessibilityEnabled
                    )
                ) {
                    InGameUnreliableWarningBanner()
                }
            }
        }
    }
}
