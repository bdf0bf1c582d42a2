/*
 * Five mutually exclusive cases; any exhaustive when over this sealed interface must handle each
 * one, so adding a case breaks such call sites at compile time.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption

/** Where the picker's active item comes from. */
sealed interface PickerActiveSeed {
    data class LibraryOption(val option: OverlayLibraryOption) : PickerActiveSeed
    data class PackOption(val option: OverlayPickerOption) : PickerActiveSeed
    data object Custom : PickerActiveSeed
    /**
     * Carries only the preset id string, not resolved preset data.
     */
    data class DefaultPreset(val presetId: String) : PickerActiveSeed
    data object None : PickerActiveSeed
}
