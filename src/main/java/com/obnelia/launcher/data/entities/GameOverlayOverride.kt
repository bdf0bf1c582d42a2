/*
 * Records a per-game overlay choice keyed by romId and platformId together; kind is a free String
 * whose known values are listed in the companion.
 */
package com.obnelia.launcher.data.entities

/**
 * Per-game override of the platform-level overlay source.
 */
data class GameOverlayOverride(
    val romId: String,
    val platformId: String,
    val kind: String,
    val presetId: String?,
    val sourcePackId: String?,
    val sourceEntryId: String?,
    val enabled: Boolean,
    val libraryEntryId: String? = null,
) {
    /**
     * Includes CUSTOM, which the platform-level kinds lack.
     */
    companion object {
        const val KIND_NONE = "NONE"
        const val KIND_DEFAULT = "DEFAULT"
        const val KIND_LIBRARY = "LIBRARY"
        const val KIND_PACK = "PACK"
        const val KIND_CUSTOM = "CUSTOM"
    }
}
