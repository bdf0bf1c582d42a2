package com.obnelia.launcher.ui.home.platformoptions

/**
 * Pure-Kotlin reducer for which media slot a platform's Game Options drill-in has "selected".
 *
 * Selection follows **focus + tap**, not tap alone:
 *  - a **tap** on a slot selects it;
 *  - a slot **gaining focus** selects it;
 *  - a slot **losing focus** leaves the current selection held;
 *  - **focusing any non-slot option** clears the selection, so it cannot leak across a focus hop.
 *
 * Moving to slot B and settling there selects B freshly, so the selection always names the slot
 * that last gained focus or was tapped.
 */
object PlatformMediaSlotSelection {
    /**
     * A blur (focused = false) returns current unchanged, so the selection outlives focus leaving
     * a slot; only another slot's focus or tap, or a non-slot focus, replaces it.
     */
    fun reduce(current: PlatformMediaType?, signal: SlotSelectionSignal): PlatformMediaType? =
        when (signal) {
            is SlotSelectionSignal.SlotFocus -> if (signal.focused) signal.slot else current
            is SlotSelectionSignal.SlotTapped -> signal.slot
            // Clearing here stops a stale slot staying selected after focus hops to another
            // option.
            SlotSelectionSignal.NonSlotFocusGained -> null
        }
}
