/*
 * Turns configured slot contents into rows of sized placements for the widget board. The count of
 * slots alone picks the arrangement, and each slot keeps its id and assignment while gaining a
 * size.
 */
package com.obnelia.launcher.ui.secondary.widgets.board

import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardPlacedSlotContent
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotContent
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

data class ExternalWidgetBoardLayout(
    val rows: List<List<ExternalWidgetBoardPlacedSlotContent>>,
    val centeredSingle: Boolean,
)

fun buildExternalWidgetBoardLayout(
    configuredSlots: List<ExternalWidgetBoardSlotContent>,
): ExternalWidgetBoardLayout {
    /**
     * Slots beyond the number of slot ids are dropped; the final branch reads only the first four
     * slots.
     */
    val slots = configuredSlots.take(ExternalWidgetSlotId.entries.size)
    return when (slots.size) {
        0 -> ExternalWidgetBoardLayout(emptyList(), centeredSingle = false)
        // A lone slot takes the whole board and is flagged for centering.
        1 -> ExternalWidgetBoardLayout(
            rows = listOf(listOf(slots[0].place(ExternalWidgetBoardSlotSize.FullBoard))),
            centeredSingle = true,
        )
        // Two slots stack as wide halves, one per row.
        2 -> ExternalWidgetBoardLayout(
            rows = listOf(
                listOf(slots[0].place(ExternalWidgetBoardSlotSize.WideHalf)),
                listOf(slots[1].place(ExternalWidgetBoardSlotSize.WideHalf)),
            ),
            centeredSingle = false,
        )
        // With three slots, the first spans a wide half row and the other two share the second row
        // as grid cells.
        3 -> ExternalWidgetBoardLayout(
            rows = listOf(
                listOf(slots[0].place(ExternalWidgetBoardSlotSize.WideHalf)),
                listOf(
                    slots[1].place(ExternalWidgetBoardSlotSize.GridCell),
                    slots[2].place(ExternalWidgetBoardSlotSize.GridCell),
                ),
            ),
            centeredSingle = false,
        )
        else -> ExternalWidgetBoardLayout(
            rows = listOf(
                listOf(
                    slots[0].place(ExternalWidgetBoardSlotSize.GridCell),
                    slots[1].place(ExternalWidgetBoardSlotSize.GridCell),
                ),
                listOf(
                    slots[2].place(ExternalWidgetBoardSlotSize.GridCell),
                    slots[3].place(ExternalWidgetBoardSlotSize.GridCell),
                ),
            ),
            centeredSingle = false,
        )
    }
}

/**
 * The id and assignment are copied unchanged; only the size comes from the layout case.
 */
private fun ExternalWidgetBoardSlotContent.place(
    size: ExternalWidgetBoardSlotSize,
): ExternalWidgetBoardPlacedSlotContent = ExternalWidgetBoardPlacedSlotContent(
    slotId = slotId,
    assignment = assignment,
    size = size,
)
