package com.obnelia.launcher.domain.theme

/**
 * A library-saved overlay option.
 *
 * @property entryId    Id of this library entry.
 * @property displayName Human-readable label.
 * @property imageUri   URI of the overlay image.
 * @property maskUri    URI of the mask, or null.
 * @property config     Overlay placement/behavior config.
 */
data class OverlayLibraryOption(
    val entryId: String,
    val displayName: String,
    val imageUri: String,
    val maskUri: String?,
    val config: OverlayConfig,
)
