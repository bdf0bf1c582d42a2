/*
 * Builds a settings card where the user picks which widgets a secondary screen mode shows and in
 * what order. DualScreenWidgetConfigurationSection splits widgets into the enabled list taken from
 * the current ScreenConfig, shown in config order with move buttons, and the registry's remaining
 * widgets, shown as disabled rows. WidgetConfigRow draws one row for either group. The section
 * keeps no state of its own: toggles and reorders leave through onToggle and onReorder, and the
 * rows only change once the caller passes back an updated currentConfig.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSwitch
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.widgets.SecondaryScreenMode
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.secondary.widgets.WidgetRegistry

/**
 * Enabled rows come straight from currentConfig.widgets, so they appear even when the registry for
 * this mode and showAll would not list them. Disabled rows are registry widgets missing from that
 * list.
 */
@Composable
fun DualScreenWidgetConfigurationSection(
    title: String,
    description: String,
    mode: SecondaryScreenMode,
    currentConfig: ScreenConfig,
    showAll: Boolean,
    onToggle: (SecondaryWidget, Boolean) -> Unit,
    onReorder: (List<SecondaryWidget>) -> Unit
) {
    // Keyed on mode and showAll, so the registry is queried again only when one of them changes;
    // other recompositions reuse the same list.
    val registeredWidgets = remember(mode, showAll) {
        WidgetRegistry.getAvailableWidgets(mode, showAll)
    }
    val enabledWidgets = currentConfig.widgets
    // Keeps registry order and uses equality against the enabled list, so an enabled widget never
    // shows up in both groups.
    val disabledWidgets = registeredWidgets.filter { widget -> widget !in enabledWidgets }

    val activePagesLabel = stringResource(R.string.settings_dual_screen_active_pages)
    val availableWidgetsLabel = stringResource(R.string.settings_dual_screen_available_widgets)

    SettingsSectionCard(
        title = title,
        description = description,
        modifier = Modifier.fillMaxWidth()
    ) {
        // With nothing enabled, neither the header nor any reorderable row is drawn.
        if (enabledWidgets.isNotEmpty()) {
            Text(
                text = activePagesLabel,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary
            )

            enabledWidgets.forEachIndexed { index, widget ->
                val onToggleWidget = remember(onToggle, widget) {
                    { enabled: Boolean -> onToggle(widget, enabled) }
                }
                // Keyed on the list and the index so the lambda always works on the current order;
                // a lambda kept from an older list would send a reorder built from stale data.
                val onMoveUp = remember(enabledWidgets, index, onReorder) {
                    {
                        val reordered = enabledWidgets.toMutableList().apply {
                            // removeAt returns the moved widget, which is then inserted one slot
                            // earlier. For [A, B, C] at index 2, removing C gives [A, B] and
                            // inserting at 1 gives [A, C, B]. At index 0 the insert position would
                            // be -1, so this relies on the up button being disabled there.
                            add(index - 1, removeAt(index))
                        }
                        onReorder(reordered)
                    }
                }
                val onMoveDown = remember(enabledWidgets, index, onReorder) {
                    {
                        val reordered = enabledWidgets.toMutableList().apply {
                            // For [A, B, C] at index 0, removing A gives [B, C] and inserting at 1
                            // gives [B, A, C]. At the last index the insert position would be past
                            // the shortened list, so this relies on the down button being disabled
                            // there.
                            add(index + 1, removeAt(index))
                        }
                        onReorder(reordered)
                    }
                }

                // The first row cannot move up and the last cannot move down; a single enabled
                // widget gets both buttons disabled.
                WidgetConfigRow(
                    widget = widget,
                    enabled = true,
                    onToggle = onToggleWidget,
                    showMoveButtons = true,
                    canMoveUp = index > 0,
                    canMoveDown = index < enabledWidgets.lastIndex,
                    onMoveUp = onMoveUp,
                    onMoveDown = onMoveDown
                )
            }
        }

        // The divider is drawn only when both groups have rows to separate.
        if (enabledWidgets.isNotEmpty() && disabledWidgets.isNotEmpty()) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.surfaceVariant
            )
        }

        if (disabledWidgets.isNotEmpty()) {
            Text(
                text = availableWidgetsLabel,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            disabledWidgets.forEach { widget ->
                val onToggleWidget = remember(onToggle, widget) {
                    { enabled: Boolean -> onToggle(widget, enabled) }
                }

                // Disabled rows use the default parameters, so they show no move buttons and their
                // move callbacks do nothing.
                WidgetConfigRow(
                    widget = widget,
                    enabled = false,
                    onToggle = onToggleWidget
                )
            }
        }
    }
}

/**
 * Draws one row: a switch and the widget name on the left, and, when showMoveButtons is set, up
 * and down buttons on the right.
 */
@Composable
private fun WidgetConfigRow(
    widget: SecondaryWidget,
    enabled: Boolean,
    onToggle: (Boolean) -> Unit,
    showMoveButtons: Boolean = false,
    canMoveUp: Boolean = false,
    canMoveDown: Boolean = false,
    onMoveUp: () -> Unit = {},
    onMoveDown: () -> Unit = {}
) {
    // The same sound manager goes to the switch and to the focus modifier of both move buttons.
    val soundManager = LocalSoundManager.current
    val moveUpLabel = stringResource(R.string.settings_dual_screen_move_up)
    val moveDownLabel = stringResource(R.string.settings_dual_screen_move_down)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 lets the switch and name fill the remaining width, pushing the move buttons to
        // the row's end.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SettingsSwitch(
                checked = enabled,
                onCheckedChange = onToggle,
                soundManager = soundManager
            )
            // A disabled widget's name is drawn at 60% alpha.
            Text(
                text = widget.displayName,
                style = MaterialTheme.typography.titleMedium,
                color = if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }

        if (showMoveButtons) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Disabling the button blocks clicks at the first position, which keeps the
                // move-up insert index in range. The 0.3 alpha tint shows that the move is not
                // available.
                IconButton(
                    onClick = onMoveUp,
                    modifier = Modifier
                        .size(36.dp)
                        .settingsCircleInteractiveFocus(soundManager = soundManager),
                    enabled = canMoveUp
                ) {
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowUp,
                        contentDescription = moveUpLabel,
                        modifier = Modifier.size(24.dp),
                        tint = if (canMoveUp)
                            MaterialTheme.colorScheme.onSurface
                        else
                            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                    )
                }
                // Disabling the button blocks clicks at the last position, which keeps the
                // move-down insert index within the shortened list.
                IconButton(
                    onClick = onMoveDown,
                    modifier = Modifier
                        .size(36.dp)
                        .settingsCircleInteractiveFocus(soundManager = soundManager),
                    enabled = canMoveDown
                ) {
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = moveDownLabel,
                        modifier = Modifier.size(24.dp),
                        tint = if (canMoveDown)
                            MaterialTheme.colorScheme.onSurface
                        else
                            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                    )
                }
            }
        }
    }
}
