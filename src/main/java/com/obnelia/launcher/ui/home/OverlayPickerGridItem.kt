/*
 * Gives each entry of the overlay picker grid one of five sealed cases, and each case builds a
 * gridKey string from a fixed word or a case-specific prefix plus its ids. The distinct prefixes
 * keep keys from different cases apart.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption

sealed interface OverlayPickerGridItem {
    val gridKey: String

    data object Custom : OverlayPickerGridItem {
        override val gridKey: String get() = "custom"
    }

    data class Default(val preset: OverlayPreset) : OverlayPickerGridItem {
        override val gridKey: String get() = "default_${preset.id}"
    }

    data object UsePlatform : OverlayPickerGridItem {
        override val gridKey: String get() = "use_platform"
    }

    data class Library(val option: OverlayLibraryOption) : OverlayPickerGridItem {
        override val gridKey: String get() = "library_${option.entryId}"
    }

    data class Pack(val option: OverlayPickerOption) : OverlayPickerGridItem {
        /**
         * Joins packId and entryId, so the same entryId in two packs still gives two different
         * keys.
         */
        override val gridKey: String get() = "pack_${option.packId}_${option.entryId}"
    }
}
