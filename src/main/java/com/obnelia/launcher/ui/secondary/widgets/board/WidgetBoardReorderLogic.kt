/*
 * Holds board spacing constants and pure helpers that map an ordered list of assignments back onto
 * slot ids and derive keys that identify content regardless of the slot it sits in.
 */
package com.obnelia.launcher.ui.secondary.widgets.board

import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardPlacedSlotContent
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotContent
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

/**
 * With these values the bottom inset is 52 + 16 = 68 dp.
 */
const val WIDGET_BOARD_ACTION_BAR_CLEARANCE_DP = 52f
const val WIDGET_BOARD_CONTENT_PADDING_DP = 16f
const val WIDGET_BOARD_EDIT_FOOTER_GAP_DP = 8f

/** Bottom inset of the board: action bar clearance plus content padding. */
fun widgetBoardBottomInsetDp(): Float =
    WIDGET_BOARD_ACTION_BAR_CLEARANCE_DP + WIDGET_BOARD_CONTENT_PADDING_DP

object WidgetBoardReorderLogic {

    private val SLOTS = ExternalWidgetSlotId.entries

    /**
     * The n-th assignment goes to the n-th slot id in declaration order, starting from a fresh
     * config; assignments past the last slot are dropped.
     */
    fun buildReorderedConfig(orderedAssignments: List<WidgetBoardSlotAssignment>): ExternalWidgetBoardConfig {
        var config = ExternalWidgetBoardConfig()
        orderedAssignments.take(SLOTS.size).forEachIndexed { index, assignment ->
            config = config.withAssignment(SLOTS[index], assignment)
        }
        return config
    }

    /**
     * Returns the earliest slot without an assignment, or null when every slot is filled.
     */
    fun nextFreeSlot(config: ExternalWidgetBoardConfig): ExternalWidgetSlotId? =
        ExternalWidgetSlotId.entries.firstOrNull { config.assignmentFor(it) == null }

    fun slotContentKey(content: ExternalWidgetBoardSlotContent): String =
        slotContentKey(content.assignment)

    fun slotContentKey(placed: ExternalWidgetBoardPlacedSlotContent): String =
        slotContentKey(placed.assignment)

    /**
     * The prefix stops an app widget id and a board widget type id from yielding the same key.
     */
    fun slotContentKey(assignment: WidgetBoardSlotAssignment): String = when (assignment) {
        is WidgetBoardSlotAssignment.ExternalAppWidget -> "app:${assignment.appWidgetId}"
        is WidgetBoardSlotAssignment.BoardWidget -> "board:${assignment.widgetType.id}"
    }
}
