package com.obnelia.launcher.ui.home

/** Which item the picker's adjust action applies to. */
sealed interface PickerAdjustTarget {
    /** A grid item, identified by its key. */
    data class Focused(val gridKey: String, val applyFirst: Boolean) : PickerAdjustTarget
    /** The currently selected item. */
    data object Selected : PickerAdjustTarget
    /** No adjustable target. */
    data object None : PickerAdjustTarget
}
