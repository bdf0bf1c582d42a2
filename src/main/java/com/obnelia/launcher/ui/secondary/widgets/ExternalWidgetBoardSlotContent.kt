/*
 * Pairs a board slot with its assignment, carrying no size information.
 */
package com.obnelia.launcher.ui.secondary.widgets

data class ExternalWidgetBoardSlotContent(
    val slotId: ExternalWidgetSlotId,
    val assignment: WidgetBoardSlotAssignment
)
