/*
 * Bundles a board slot, its widget assignment and the size it spans.
 */
package com.obnelia.launcher.ui.secondary.widgets

data class ExternalWidgetBoardPlacedSlotContent(
    val slotId: ExternalWidgetSlotId,
    val assignment: WidgetBoardSlotAssignment,
    val size: ExternalWidgetBoardSlotSize
)
