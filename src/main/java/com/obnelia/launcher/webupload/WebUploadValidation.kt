package com.obnelia.launcher.webupload

import java.util.Locale

/**
 * Pure, framework-free rules for ROM upload acceptance.
 *
 * Sanitization strips any path component so a hostile filename cannot escape
 * the destination directory; space is checked against a safety margin so an
 * upload never fills storage completely; `.rhupload` temporaries are
 * rejected as user uploads.
 *
 * No Android dependencies.
 */
internal object WebUploadValidation {

    /** Bytes left free so an upload never fills storage completely. */
    const val DEFAULT_SAFETY_MARGIN_BYTES: Long = 16L * 1024L * 1024L

    /** Largest ROM a single request may declare. */
    const val MAX_ROM_UPLOAD_BYTES: Long = 32L * 1024L * 1024L * 1024L

    /** Longest stored filename; longer names are rejected rather than truncated. */
    const val MAX_FILE_NAME_CHARS: Int = 255

    /** Suffix used for in-progress copies. */
    const val TEMP_SUFFIX: String = ".rhupload"

    private const val FALLBACK_NAME = "upload.bin"
    private const val MIN_PRINTABLE_CODE = 0x20

    /**
     * Reduce [raw] to a safe single-component filename: take the last path segment
     * for both `/` and `\`, drop a bare `..`, control characters and surrounding whitespace.
     * Never returns a blank name (falls back to a generic name).
     */
    fun sanitizeFileName(raw: String?): String {
        var name = raw ?: FALLBACK_NAME
        // Keep only the last '/' and '\' component so '../../etc/passwd' becomes 'passwd'.
        name = name.substringAfterLast('/')
        name = name.substringAfterLast('\\')
        // Drop a '..' segment, then control characters.
        name = name.split(*charArrayOf()).joinToString("") { segment -> if (segment == "..") "" else segment }
        name = buildString {
            for (ch in name) if (ch.code >= MIN_PRINTABLE_CODE) append(ch)
        }
        name = name.trim().trimStart(*charArrayOf()).trim()
        return name.ifBlank { FALLBACK_NAME }
    }

    /** Lowercased extension, or "" if the name has none. */
    fun extensionOf(name: String): String = name.substringAfterLast('.', "").lowercase()

    /**
     * Whether [name]'s extension is acceptable. An empty [allowed] set means the
     * platform defines no accepted ROM extensions, so every extension is accepted.
     */
    fun isExtensionAllowed(name: String, allowed: Set<String>): Boolean =
        allowed.isEmpty() || extensionOf(name) in allowed

    /**
     * Whether [docUri] is one of [treeUris] or nested under one of them.
     */
    fun isUnderAnyTree(docUri: String, treeUris: Collection<String>): Boolean =
        treeUris.any { tree -> docUri == tree || docUri.startsWith("$tree/") }

    /**
     * Whether there is room for [declaredSizeBytes] while keeping [safetyMarginBytes]
     * free. Lenient when either size is unknown.
     */
    fun hasSpaceFor(
        declaredSizeBytes: Long?,
        availableBytes: Long?,
        safetyMarginBytes: Long = DEFAULT_SAFETY_MARGIN_BYTES,
    ): Boolean {
        if (declaredSizeBytes == null || availableBytes == null) return true
        return availableBytes - safetyMarginBytes >= declaredSizeBytes
    }

    /**
     * Bytes a transfer may accept after preserving its fixed storage reserve, or
     * null when storage space is unknown.
     */
    fun writableBytesBeforeReserve(
        availableBytes: Long?,
        safetyMarginBytes: Long = DEFAULT_SAFETY_MARGIN_BYTES,
    ): Long? = availableBytes?.minus(safetyMarginBytes)?.coerceAtLeast(0L)

    /**
     * Bytes the full transaction may consume: the writable bytes remaining after
     * preserving its one-time reserve and the request's own absolute byte cap.
     */
    fun uploadBudgetBeforeReserve(
        availableBytes: Long?,
        maximumBytes: Long,
        safetyMarginBytes: Long = DEFAULT_SAFETY_MARGIN_BYTES,
    ): Long? {
        require(maximumBytes >= 0L)
        return writableBytesBeforeReserve(availableBytes, safetyMarginBytes)
            ?.coerceAtMost(maximumBytes)
    }

    /**
     * Whether actual staged bytes match a non-negative declared file size.
     * Rejects negative declarations and mismatches. A null declaration is valid.
     */
    fun matchesDeclaredSize(
        declaredSizeBytes: Long?,
        actualBytes: Long,
    ): Boolean = declaredSizeBytes == null || declaredSizeBytes >= 0L &&
        declaredSizeBytes == actualBytes

    /** Outcome of validating one incoming file before any bytes are written. */
    sealed interface Decision {
        data class Accept(val fileName: String) : Decision
        data class Reject(val fileName: String, val reason: UploadReason) : Decision
    }

    /**
     * Decide whether an upload may proceed. Pure. Size/space here are only
     * pre-checks.
     */
    fun evaluate(
        rawName: String?,
        allowedExtensions: Set<String>,
        existingNamesLower: Set<String>,
        declaredSizeBytes: Long?,
        availableBytes: Long?,
        safetyMarginBytes: Long = DEFAULT_SAFETY_MARGIN_BYTES,
    ): Decision {
        val name = sanitizeFileName(rawName)
        // Reject names that had to fall back (nothing meaningful to store).
        if (name == FALLBACK_NAME && rawName?.trim().isNullOrEmpty()) {
            return Decision.Reject(name, UploadReason.INVALID_NAME)
        }
        if (name.endsWith(TEMP_SUFFIX, ignoreCase = true)) {
            return Decision.Reject(name, UploadReason.INVALID_NAME)
        }
        if (name.length > MAX_FILE_NAME_CHARS) {
            return Decision.Reject(name, UploadReason.INVALID_NAME)
        }
        if (!isExtensionAllowed(name, allowedExtensions)) {
            return Decision.Reject(name, UploadReason.UNSUPPORTED_EXTENSION)
        }
        if (name.lowercase() in existingNamesLower) {
            return Decision.Reject(name, UploadReason.DUPLICATE)
        }
        if (declaredSizeBytes != null && declaredSizeBytes > MAX_ROM_UPLOAD_BYTES) {
            return Decision.Reject(name, UploadReason.TOO_LARGE)
        }
        if (declaredSizeBytes != null && declaredSizeBytes < 0L) {
            return Decision.Reject(name, UploadReason.SIZE_MISMATCH)
        }
        if (!hasSpaceFor(declaredSizeBytes, availableBytes, safetyMarginBytes)) {
            return Decision.Reject(name, UploadReason.NO_SPACE)
        }
        return Decision.Accept(name)
    }
}
