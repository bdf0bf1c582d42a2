/*
 * Stores an optional assignment for each of four fixed slots. Callers read a slot through a when
 * over ExternalWidgetSlotId and change it by getting back a modified copy, so a config value never
 * changes after creation.
 */
package com.obnelia.launcher.ui.secondary.widgets

data class ExternalWidgetBoardConfig(
    val slotA: WidgetBoardSlotAssignment? = null,
    val slotB: WidgetBoardSlotAssignment? = null,
    val slotC: WidgetBoardSlotAssignment? = null,
    val slotD: WidgetBoardSlotAssignment? = null,
) {
    fun assignmentFor(slotId: ExternalWidgetSlotId): WidgetBoardSlotAssignment? {
        return when (slotId) {
            ExternalWidgetSlotId.SlotA -> slotA
            ExternalWidgetSlotId.SlotB -> slotB
            ExternalWidgetSlotId.SlotC -> slotC
            ExternalWidgetSlotId.SlotD -> slotD
        }
    }

    /**
     * Returns null both for an empty slot and for a slot holding another assignment subtype.
     */
    fun bindingFor(slotId: ExternalWidgetSlotId): WidgetBoardSlotAssignment.ExternalAppWidget? {
        return assignmentFor(slotId) as? WidgetBoardSlotAssignment.ExternalAppWidget
    }

    /**
     * Returns a copy with only this slot replaced and leaves the receiver unchanged; passing null
     * empties the slot.
     */
    fun withAssignment(
        slotId: ExternalWidgetSlotId,
        assignment: WidgetBoardSlotAssignment?,
    ): ExternalWidgetBoardConfig {
        return when (slotId) {
            ExternalWidgetSlotId.SlotA -> copy(slotA = assignment)
            ExternalWidgetSlotId.SlotB -> copy(slotB = assignment)
            ExternalWidgetSlotId.SlotC -> copy(slotC = assignment)
            ExternalWidgetSlotId.SlotD -> copy(slotD = assignment)
        }
    }

    /**
     * Accepts only the external-widget subtype, but still writes through withAssignment, so null
     * clears the slot.
     */
    fun withBinding(
        slotId: ExternalWidgetSlotId,
        binding: WidgetBoardSlotAssignment.ExternalAppWidget?,
    ): ExternalWidgetBoardConfig {
        return withAssignment(slotId, binding)
    }

    /**
     * Lists slots in the declaration order of ExternalWidgetSlotId and skips empty ones. For
     * example, with only slotB and slotD set, the result has two entries, B then D.
     */
    fun configuredSlots(): List<ExternalWidgetBoardSlotContent> {
        return ExternalWidgetSlotId.entries.mapNotNull { slotId ->
            val assignment = assignmentFor(slotId) ?: return@mapNotNull null
            ExternalWidgetBoardSlotContent(
                slotId = slotId,
                assignment = assignment,
            )
        }
    }
}
