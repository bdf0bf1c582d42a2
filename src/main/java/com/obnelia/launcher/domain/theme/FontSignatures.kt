package com.obnelia.launcher.domain.theme

/**
 * Maps the leading bytes of a font file to its file extension.
 */
object FontSignatures {

    private val TTF = intArrayOf(0x00, 0x01, 0x00, 0x00)
    private val TRUE = "true".map { it.code }.toIntArray()
    private val OTTO = "OTTO".map { it.code }.toIntArray()
    private val WOFF = "wOFF".map { it.code }.toIntArray()
    private val WOFF2 = "wOF2".map { it.code }.toIntArray()

    /** The extension a file with these leading bytes would carry, or null if unknown. */
    fun extensionOf(header: ByteArray): String? = when {
        // Both signatures map to the same extension.
        header.startsWith(TTF) || header.startsWith(TRUE) -> "ttf"
        header.startsWith(OTTO) -> "otf"
        header.startsWith(WOFF) -> "woff"
        header.startsWith(WOFF2) -> "woff2"
        else -> null
    }

    /**
     * Masking with 0xFF makes signed bytes 0..255 to match the tables. A header shorter than the
     * signature never matches.
     */
    private fun ByteArray.startsWith(signature: IntArray): Boolean =
        size >= signature.size && signature.indices.all { (this[it].toInt() and 0xFF) == signature[it] }
}
