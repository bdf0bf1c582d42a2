package com.obnelia.launcher.ui.home.platformoptions

/** Inputs driving [PlatformMediaSlotSelection]. See that type for the semantics. */
sealed interface SlotSelectionSignal {
    /** A slot's focus changed; [focused] is its new focus state. */
    data class SlotFocus(val slot: PlatformMediaType, val focused: Boolean) : SlotSelectionSignal
    /** A slot was tapped → select it. */
    data class SlotTapped(val slot: PlatformMediaType) : SlotSelectionSignal
    /** A non-slot option gained focus → nothing is selected. */
    data object NonSlotFocusGained : SlotSelectionSignal
}
