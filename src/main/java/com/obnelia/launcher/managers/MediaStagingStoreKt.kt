/*
 * Saves a picked image or video as the single background file in a document folder and returns its
 * URI string. It uses the source's MIME type to choose video or image handling, the file extension
 * and a fallback MIME type. Videos go through the size-capped copy, using the provider-reported
 * size when available, and images through the plain copy. Files matched by matchesExisting are
 * deleted only once the new media has been staged. Any exception, or any failed or oversized copy,
 * yields null.
 */
@file:JvmName("MediaStagingStoreKt")

package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.documentfile.provider.DocumentFile

import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.support.queryContentSizeBytes
import com.obnelia.launcher.support.videoExtensionFor

private const val STANDALONE_TAG = "BackgroundMediaStore"
private const val IMAGE_DEFAULT_MIME_TYPE = "image/jpeg"
private const val VIDEO_DEFAULT_MIME_TYPE = "video/mp4"

internal fun saveStandaloneBackgroundMedia(
    context: Context,
    folder: DocumentFile,
    sourceUri: Uri,
    baseName: String,
    mediaType: String,
    imageExtensionFor: (String?) -> String,
    matchesExisting: (DocumentFile) -> Boolean,
): String? = try {
    // May be null; the extension helpers then receive null and the default MIME type covers the
    // file creation.
    val mimeType = context.contentResolver.getType(sourceUri)
    val isVideo = isVideoBackgroundUri(sourceUri.toString(), mimeType)
    val extension = if (isVideo) videoExtensionFor(mimeType) else imageExtensionFor(mimeType)
    val defaultMimeType = if (isVideo) VIDEO_DEFAULT_MIME_TYPE else IMAGE_DEFAULT_MIME_TYPE
    // For example, baseName "background" with extension "mp4" gives "background.mp4".
    val finalName = "$baseName.$extension"
    // Passed to the staging store as a callback and run only after the new content is staged; a
    // failed delete is logged and the remaining files are still processed.
    val deleteOldMediaFiles = {
        folder.listFiles()
            .filter(matchesExisting)
            .forEach { file ->
                runCatching { file.delete() }.onFailure {
                    Log.w(STANDALONE_TAG, "Failed to delete existing $mediaType: ${file.name}", it)
                }
            }
    }
    val savedFile = if (isVideo) {
        when (
            val result = MediaStagingStore.copyFromUriWithLimit(
                resolver = context.contentResolver,
                folder = folder,
                sourceUri = sourceUri,
                filename = finalName,
                mimeType = mimeType,
                defaultMimeType = defaultMimeType,
                // 64 MiB cap for background videos
                maxBytes = 67_108_864L,
                knownSourceSizeBytes = queryContentSizeBytes(context, sourceUri),
                deleteOldFiles = deleteOldMediaFiles,
            )
        ) {
            is MediaCopyResult.Success -> result.file
            is MediaCopyResult.TooLarge -> {
                Log.w(STANDALONE_TAG, "$mediaType exceeds ${result.maxBytes} bytes: $sourceUri")
                null
            }
            // Failures were already logged inside the staging store, so nothing more is logged
            // here.
            MediaCopyResult.Failed -> null
        }
    } else {
        MediaStagingStore.copyFromUri(
            resolver = context.contentResolver,
            folder = folder,
            sourceUri = sourceUri,
            filename = finalName,
            mimeType = mimeType,
            defaultMimeType = defaultMimeType,
            deleteOldFiles = deleteOldMediaFiles,
        )
    }
    savedFile?.let {
        val preservesVideo = isVideo
        // Images get a timestamp query so cached copies of the same URI are refreshed.
        val result = when {
            // Video URIs are returned unchanged, without the timestamp query.
            preservesVideo -> it.uri.toString()
            else -> "${it.uri}?ts=${System.currentTimeMillis()}"
        }
        Log.d(STANDALONE_TAG, "Saved $mediaType to $result")
        result
    }
} catch (e: Exception) {
    // Catches exceptions from the MIME lookup, the extension helpers and the copies, so callers
    // only ever see null on failure.
    Log.e(STANDALONE_TAG, "Failed to save $mediaType", e)
    null
}
