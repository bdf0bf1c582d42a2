/*
 * Checks and normalizes the game edits that arrive through the web upload path. Cover images must
 * pass both an extension check and a header byte signature check, and their decoded dimensions
 * must stay under size caps. Text fields are trimmed into nullable values and then held to length
 * limits. updateTypesFor compares an EditableState taken before and after an edit and reports
 * which kinds of update to announce. Every function here is pure and keeps no state.
 */
package com.obnelia.launcher.webupload

import com.obnelia.launcher.events.GameUpdateType

object WebUploadEditValidation {

    /**
     * 20 MiB, which is 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    const val MAX_COVER_BYTES = 20L * 1024 * 1024
    const val MAX_METADATA_FIELD_CHARS = 256
    const val MAX_DESCRIPTION_CHARS = 16_384

    private const val MAX_COVER_DIMENSION = 8_192
    /**
     * The dimension cap alone would allow 8192 × 8192 = 67,108,864 pixels, so this product cap
     * also applies. For example, 8192 × 5000 is rejected.
     */
    private const val MAX_COVER_PIXELS = 40_000_000L

    private val ALLOWED_IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif")

    private val JPEG_SIG = intArrayOf(0xFF, 0xD8, 0xFF)
    private val PNG_SIG = intArrayOf(0x89, 0x50, 0x4E, 0x47)
    private val GIF_SIG = intArrayOf(0x47, 0x49, 0x46, 0x38)
    private val RIFF_SIG = intArrayOf(0x52, 0x49, 0x46, 0x46)
    private val WEBP_SIG = intArrayOf(0x57, 0x45, 0x42, 0x50)

    data class EditableState(
        val customName: String?,
        val genre: String?,
        val releaseDate: String?,
        val publisher: String?,
        val developer: String?,
        val description: String?,
        val isFavorite: Boolean,
        val isHidden: Boolean
    )

    /**
     * Gives null for null, blank, or a trimmed value equal to displayName, so the name already
     * shown is never kept as a custom name.
     */
    fun normalizeCustomName(raw: String?, displayName: String): String? {
        val trimmed = raw?.trim().orEmpty()
        return trimmed.takeIf { it.isNotEmpty() && it != displayName }
    }

    /**
     * Gives null for null or whitespace-only input, which turns an emptied form field into a
     * cleared value.
     */
    fun clearable(raw: String?): String? = raw?.trim()?.takeIf { it.isNotBlank() }

    /**
     * "Cover.PNG" gives "png", "a.tar.gz" gives "gz", and a name with no dot gives "".
     */
    fun extensionOf(name: String): String =
        name.substringAfterLast('.', "").lowercase()

    fun sniffImageType(bytes: ByteArray): String? = when {
        bytes.matchesAt(0, JPEG_SIG) -> "jpeg"
        bytes.matchesAt(0, PNG_SIG) -> "png"
        bytes.matchesAt(0, GIF_SIG) -> "gif"
        // WebP needs two matches, 4 bytes at offset 0 and 4 at offset 8, so its header must be at
        // least 12 bytes long.
        bytes.matchesAt(0, RIFF_SIG) && bytes.matchesAt(8, WEBP_SIG) -> "webp"
        else -> null
    }

    /**
     * The bounds check makes short headers fail instead of throwing. Masking with 0xFF is needed
     * because Kotlin bytes are signed, so a stored 0xFF reads as -1.
     */
    private fun ByteArray.matchesAt(offset: Int, signature: IntArray): Boolean {
        if (signature.size + offset > size) return false
        return signature.indices.all { (this[offset + it].toInt() and 0xFF) == signature[it] }
    }

    fun isAcceptedImage(fileName: String, headerBytes: ByteArray): Boolean =
        extensionOf(fileName) in ALLOWED_IMAGE_EXTENSIONS &&
            sniffImageType(headerBytes) != null

    /**
     * Null fields always pass. Lengths count UTF-16 chars via String.length, and the description
     * has its own larger cap.
     */
    fun hasAllowedTextLengths(edit: WebUploadEdits.MetadataEdit): Boolean {
        val fields = listOf(
            edit.customName,
            edit.genre,
            edit.releaseDate,
            edit.publisher,
            edit.developer
        )
        return fields.none { it != null && it.length > MAX_METADATA_FIELD_CHARS } &&
            (edit.description == null || edit.description.length <= MAX_DESCRIPTION_CHARS)
    }

    /**
     * The linked set keeps the order name, metadata, favorite, hidden. It is empty when nothing
     * differs. HIDDEN is added whether the flag turns on or off.
     */
    fun updateTypesFor(before: EditableState, after: EditableState): Set<GameUpdateType> {
        val types = linkedSetOf<GameUpdateType>()
        if (before.customName != after.customName) {
            types.add(GameUpdateType.NAME_CHANGED)
        }
        val metadataChanged =
            before.genre != after.genre ||
                before.releaseDate != after.releaseDate ||
                before.publisher != after.publisher ||
                before.developer != after.developer ||
                before.description != after.description
        if (metadataChanged) {
            types.add(GameUpdateType.METADATA_CHANGED)
        }
        if (before.isFavorite != after.isFavorite) {
            types.add(GameUpdateType.FAVORITE_CHANGED)
        }
        if (before.isHidden != after.isHidden) {
            types.add(GameUpdateType.HIDDEN)
        }
        return types
    }

    fun isSafeImageDimensions(width: Int, height: Int): Boolean =
        width in 1..MAX_COVER_DIMENSION &&
            height in 1..MAX_COVER_DIMENSION &&
            width.toLong() * height.toLong() <= MAX_COVER_PIXELS
}
