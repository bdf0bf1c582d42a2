/*
 * Immutable snapshot of the media picker: open flag, edited platform and slot, per-provider fetch
 * progress, result sections and download flags.
 */
package com.obnelia.launcher.ui.home.platformoptions

data class PlatformMediaPickerState(
    val isOpen: Boolean = false,
    val platformInternalName: String = "",
    val editedSlot: PlatformMediaType = PlatformMediaType.BACKGROUND,
    val providerFetches: List<PlatformMediaProviderFetch> = emptyList(),
    val sections: List<PlatformMediaSection> = emptyList(),
    val isDownloading: Boolean = false,
    val downloadFailed: Boolean = false,
)
