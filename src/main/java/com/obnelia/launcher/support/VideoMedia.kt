package com.obnelia.launcher.support

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/** File extensions that are treated as video backgrounds. */
val VIDEO_FILE_EXTENSIONS: List<String> = listOf("mp4", "webm")

/** Largest user-picked video that is accepted: 64 MiB, the cap the media copies use. */
const val MAX_USER_VIDEO_BYTES: Long = 67_108_864L

/**
 * True when [uri] names a video: by its MIME type when one is known, else by the file extension
 * of its last path segment (query and fragment ignored).
 */
fun isVideoBackgroundUri(uri: String?, mimeType: String? = null): Boolean {
    if (mimeType != null && mimeType.startsWith("video/", ignoreCase = true)) return true
    if (uri.isNullOrBlank()) return false
    val path = uri.substringBefore('#').substringBefore('?')
    val name = Uri.decode(path).substringAfterLast('/')
    val extension = name.substringAfterLast('.', "").lowercase()
    return extension in VIDEO_FILE_EXTENSIONS
}

/** Receiver form of [isVideoBackgroundUri] for a URI string without a known MIME type. */
fun String?.isVideoBackgroundUri(): Boolean = isVideoBackgroundUri(this, null)

/** File extension for a video of [mimeType]; MP4 when the type is unknown. */
fun videoExtensionFor(mimeType: String?): String =
    when (mimeType?.lowercase()) {
        "video/webm" -> "webm"
        else -> "mp4"
    }

/** Size of the content at [uri] as its provider reports it, or null when unknown. */
fun queryContentSizeBytes(context: Context, uri: Uri): Long? =
    runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (column >= 0 && cursor.moveToFirst() && !cursor.isNull(column)) cursor.getLong(column) else null
        }
    }.getOrNull()

@JvmName("queryContentSizeBytesOf")
fun Context.queryContentSizeBytes(uri: Uri): Long? = queryContentSizeBytes(this, uri)

/** Outcome of checking a picked image or video before it is used. */
sealed class UserVideoSelectionResult {
    data object Accepted : UserVideoSelectionResult()
    data class TooLarge(val sizeBytes: Long, val maxBytes: Long) : UserVideoSelectionResult()
}

/**
 * Images are always accepted. A video is refused when its known size is above
 * [MAX_USER_VIDEO_BYTES]; an unknown size is accepted, and the copy enforces the cap.
 */
fun validateUserVideoSelection(uri: String, mimeType: String?, sizeBytes: Long?): UserVideoSelectionResult {
    if (!isVideoBackgroundUri(uri, mimeType)) return UserVideoSelectionResult.Accepted
    return if (sizeBytes != null && sizeBytes > MAX_USER_VIDEO_BYTES) {
        UserVideoSelectionResult.TooLarge(sizeBytes, MAX_USER_VIDEO_BYTES)
    } else {
        UserVideoSelectionResult.Accepted
    }
}
