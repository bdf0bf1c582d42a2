package com.obnelia.launcher.ui.home

/**
 * Persisted opacity verdict.
 *
 * Byte-coded so the on-disk format (`[uri_len][uri_bytes][aspect_ratio][verdict_byte]`)
 * stays compact; unknown codes map to null in [Companion.fromCode].
 */
internal enum class ArtworkOpacityVerdict(val code: Byte) {
    UNKNOWN(0),
    OPAQUE(1),
    SILHOUETTE(2),
    ;
    companion object {
        /**
         * A byte with no matching constant returns null instead of throwing.
         */
        fun fromCode(code: Byte): ArtworkOpacityVerdict? =
            entries.firstOrNull { it.code == code }
    }
}
