/*
 * Enumerates four fixed slot identifiers, SlotA through SlotD, with no other data.
 */
package com.obnelia.launcher.ui.secondary.widgets

enum class ExternalWidgetSlotId {
    SlotA,
    SlotB,
    SlotC,
    SlotD
}
