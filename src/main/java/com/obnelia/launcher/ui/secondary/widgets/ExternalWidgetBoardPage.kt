package com.obnelia.launcher.ui.secondary.widgets

import android.view.ViewGroup
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import com.obnelia.launcher.ui.secondary.widgets.board.WIDGET_BOARD_CONTENT_PADDING_DP
import com.obnelia.launcher.ui.secondary.widgets.board.buildExternalWidgetBoardLayout

/**
 * The widget board page: the configured slots laid out by [buildExternalWidgetBoardLayout], each
 * showing its hosted app widget or built-in board widget. A long press toggles edit mode, in
 * which a slot can be moved one place earlier, reconfigured (app widgets) or removed, and the
 * hosted widgets stop taking touches.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ExternalWidgetBoardPage(
    config: ExternalWidgetBoardConfig,
    externalAppWidgetHostManager: ExternalAppWidgetHostManager?,
    boardWidgetRegistry: BoardWidgetRegistry?,
    onReorderExternalWidgets: (List<WidgetBoardSlotAssignment>) -> Unit,
    onDeleteExternalWidget: (ExternalWidgetSlotId) -> Unit,
    onReconfigureExternalWidget: (ExternalWidgetSlotId) -> Unit,
    modifier: Modifier = Modifier,
) {
    val configuredSlots = config.configuredSlots()
    val layout = buildExternalWidgetBoardLayout(configuredSlots)
    var editMode by remember { mutableStateOf(false) }
    val spacing = WIDGET_BOARD_CONTENT_PADDING_DP.dp

    Column(
        modifier = modifier
            .padding(spacing)
            .combinedClickable(onClick = {}, onLongClick = { editMode = !editMode }),
        verticalArrangement = Arrangement.spacedBy(spacing),
    ) {
        layout.rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().weight(row.maxOf { it.size.rows }.toFloat()),
                horizontalArrangement = Arrangement.spacedBy(spacing),
            ) {
                row.forEach { placed ->
                    Box(modifier = Modifier.weight(placed.size.columns.toFloat()).fillMaxSize()) {
                        BoardSlotContent(placed, externalAppWidgetHostManager, boardWidgetRegistry, editMode)
                        if (editMode) {
                            Row(modifier = Modifier.align(Alignment.TopEnd)) {
                                val index = configuredSlots.indexOfFirst { it.slotId == placed.slotId }
                                if (index > 0) {
                                    FilledTonalIconButton(onClick = {
                                        // Moves this slot one place earlier; the others keep their order.
                                        val order = configuredSlots.map { it.assignment }.toMutableList()
                                        order.add(index - 1, order.removeAt(index))
                                        onReorderExternalWidgets(order)
                                    }) { Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null) }
                                }
                                if (placed.assignment is WidgetBoardSlotAssignment.ExternalAppWidget) {
                                    FilledTonalIconButton(onClick = { onReconfigureExternalWidget(placed.slotId) }) {
                                        Icon(Icons.Filled.Settings, contentDescription = null)
                                    }
                                }
                                FilledTonalIconButton(onClick = { onDeleteExternalWidget(placed.slotId) }) {
                                    Icon(Icons.Filled.Delete, contentDescription = null)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun BoardSlotContent(
    placed: ExternalWidgetBoardPlacedSlotContent,
    hostManager: ExternalAppWidgetHostManager?,
    registry: BoardWidgetRegistry?,
    editMode: Boolean,
) {
    when (val assignment = placed.assignment) {
        is WidgetBoardSlotAssignment.BoardWidget ->
            registry?.get(assignment.widgetType.id)?.Content(placed.size, Modifier.fillMaxSize())
        is WidgetBoardSlotAssignment.ExternalAppWidget -> {
            if (hostManager == null) return
            // The key rebuilds the frame when the slot is bound to another widget id.
            androidx.compose.runtime.key(assignment.appWidgetId) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        EditModeInterceptingFrameLayout(context).apply {
                            hostManager.createHostView(context, assignment.appWidgetId)?.let { hostView ->
                                addView(
                                    hostView,
                                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                                )
                            }
                        }
                    },
                    update = { frame -> frame.interceptTouches = editMode },
                )
            }
        }
    }
}
