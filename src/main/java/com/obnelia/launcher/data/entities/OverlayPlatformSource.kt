/*
 * Records the overlay choice for a whole platform, keyed by platformId alone; kind is a free
 * String with known values in the companion.
 */
package com.obnelia.launcher.data.entities

/**
 * Per-platform overlay source selection.
 */
data class OverlayPlatformSource(
    val platformId: String,
    val kind: String,
    val presetId: String?,
    val sourcePackId: String?,
    val sourceEntryId: String?,
    val enabled: Boolean,
    val libraryEntryId: String? = null,
) {
    /**
     * Same kinds as per-game overrides, without CUSTOM.
     */
    companion object {
        const val KIND_NONE = "NONE"
        const val KIND_DEFAULT = "DEFAULT"
        const val KIND_LIBRARY = "LIBRARY"
        const val KIND_PACK = "PACK"
    }
}
