/*
 * Shows a dimmed full-screen chooser for filling one widget slot and reports the user's pick
 * through callbacks, keeping no state of its own apart from the list's scroll position. The caller
 * supplies the registry, the set of types already on the board and the external-widget flag, and
 * these decide which rows appear. Each row first passes targetSlot to the assign or picker
 * callback and then calls onDismiss, so the caller gets the choice before it is asked to close.
 * Taps on the scrim call onDismiss alone. If the registry is null and external widgets are
 * unsupported, the card shows only its title.
 */
package com.obnelia.launcher.ui.secondary.widgets.board

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.overlay.OverlaySizePolicy
import com.obnelia.launcher.ui.overlay.OverlayWindowPreset
import com.obnelia.launcher.ui.overlay.overlayWindowFill
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

/**
 * Opacity applied to the theme's scrim color; the dimmed backdrop is also the tap target that
 * dismisses the overlay.
 */
private val ADD_WIDGET_SCRIM_ALPHA = 0.6f
private val ADD_WIDGET_CARD_CORNER_RADIUS = 20.dp
private val ADD_WIDGET_CARD_PADDING = 20.dp
private val ADD_WIDGET_CARD_ITEM_SPACING = 12.dp
private val ADD_WIDGET_CARD_TONAL_ELEVATION = 4.dp
private val ADD_WIDGET_CARD_SHADOW_ELEVATION = 8.dp
/**
 * Row shape and padding used only by AddChooserRow; the padding sets the height of each tappable
 * row.
 */
private val ADD_WIDGET_ROW_CORNER_RADIUS = 12.dp
private val ADD_WIDGET_ROW_PADDING_HORIZONTAL = 16.dp
private val ADD_WIDGET_ROW_PADDING_VERTICAL = 14.dp

/**
 * Chooser overlay for a widget slot. Lists every built-in
 * [BoardWidgetType] that isn't already present on the board, plus an
 * entry for picking an external Android widget when supported.
 *
 * Tapping the full-screen scrim outside the card dismisses it.
 */
@Composable
fun AddBoardWidgetOverlay(
    targetSlot: ExternalWidgetSlotId,
    boardWidgetRegistry: BoardWidgetRegistry?,
    supportsExternalAppWidgets: Boolean,
    presentBoardWidgetTypes: Set<BoardWidgetType>,
    onAssignBoardWidget: (ExternalWidgetSlotId, BoardWidgetType) -> Unit,
    onPickExternalWidget: (ExternalWidgetSlotId) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keying pointerInput on Unit installs the tap detector once and keeps it across
    // recompositions instead of restarting it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = ADD_WIDGET_SCRIM_ALPHA))
            .pointerInput(Unit) { detectTapGestures(onTap = { onDismiss() }) },
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            // Width follows the shared overlay size policy; the card
            // consumes taps so they don't reach the dismissing scrim.
            modifier =
                Modifier
                    .overlayWindowFill(OverlaySizePolicy.spec(OverlayWindowPreset.Narrow))
                    .pointerInput(Unit) { detectTapGestures(onTap = { /* swallow */ }) },
            shape = RoundedCornerShape(ADD_WIDGET_CARD_CORNER_RADIUS),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = ADD_WIDGET_CARD_TONAL_ELEVATION,
            shadowElevation = ADD_WIDGET_CARD_SHADOW_ELEVATION,
        ) {
            // The title sits outside the scrolling column below, so it stays visible however long
            // the list grows.
            Column(
                modifier = Modifier.padding(ADD_WIDGET_CARD_PADDING),
                verticalArrangement = Arrangement.spacedBy(ADD_WIDGET_CARD_ITEM_SPACING),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.external_widget_board_add_title),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The same scroll state drives both verticalScroll and gamepadScroll, so touch
                // drags and gamepad input move one shared position.
                val scrollState = rememberScrollState()
                Column(
                    modifier =
                        Modifier
                            .verticalScroll(scrollState)
                            .gamepadScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(ADD_WIDGET_CARD_ITEM_SPACING),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Built-in board widgets not yet present; a type
                    // already on the board stays hidden.
                    boardWidgetRegistry?.all()?.forEach { entry ->
                        val boardType = BoardWidgetType.fromId(entry.id) ?: return@forEach
                        // Registry entries whose id does not map to a BoardWidgetType were skipped
                        // by the return above. For example, if the registry holds types A and B
                        // and presentBoardWidgetTypes is {A}, only B gets a row.
                        if (boardType !in presentBoardWidgetTypes) {
                            // stringResource is a composable call, so each label is resolved
                            // during composition inside the loop rather than ahead of time.
                            val label = stringResource(entry.displayNameResId)
                            // The click assigns the type to targetSlot before dismissing, so the
                            // assignment is never lost to an early close.
                            AddChooserRow(
                                label = label,
                                onClick = {
                                    onAssignBoardWidget(targetSlot, boardType)
                                    onDismiss()
                                },
                            )
                        }
                    }
                    // External Android widget entry, only when supported.
                    if (supportsExternalAppWidgets) {
                        // The external entry always comes after every built-in row.
                        val label =
                            stringResource(
                                R.string.settings_dual_screen_widget_picker_browse_android,
                            )
                        // onDismiss runs right after onPickExternalWidget, so this overlay closes
                        // without waiting for whatever the picker returns.
                        AddChooserRow(
                            label = label,
                            onClick = {
                                onPickExternalWidget(targetSlot)
                                onDismiss()
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A full-width rounded row whose surface-variant colors set it apart from the card; the whole row
 * is the click target, not just the text.
 */
@Composable
private fun AddChooserRow(
    label: String,
    onClick: () -> Unit,
) {
    // Using Surface's onClick overload gives the row click handling and press feedback without a
    // separate clickable modifier.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(ADD_WIDGET_ROW_CORNER_RADIUS),
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        // The padding sits on the text inside the clickable surface, so the padded area counts as
        // part of the tap target.
        Text(
            text = label,
            modifier =
                Modifier.padding(
                    horizontal = ADD_WIDGET_ROW_PADDING_HORIZONTAL,
                    vertical = ADD_WIDGET_ROW_PADDING_VERTICAL,
                ),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
