/*
 * Writes in-memory media bytes into a platform subfolder as platformName.extension and returns the
 * new URI string, or null on any failure. Detecting a video switches the extension lookup and the
 * MIME type, and turns off cache busting. MediaStagingStore.writeBytes does the write and receives
 * a MediaDestFileCleanup bound to the existing media. Exceptions are logged, not rethrown.
 */
package com.obnelia.launcher.managers

import android.util.Log

import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.support.videoExtensionFor

internal class SaveMediaBytesTask(
    val videoAllowed: Boolean,
    val mimeType: String,
    val bytes: ByteArray,
    val resolveExtension: (String) -> String,
    val defaultMimeType: String,
    val manager: PlatformImageManager,
    val platformName: String,
    val existingUri: String?,
    val subfolderName: String,
    val mediaType: String,
    val appendCacheBust: Boolean
) {
    operator fun invoke(): String? {
        // If videoAllowed is false, the bytes are handled as an image whatever mimeType says.
        val isVideo = videoAllowed && isVideoBackgroundUri("memory", mimeType)
        // Videos larger than 64 MiB are rejected
        if (isVideo && bytes.size > 67_108_864L) return null
        // For video, the caller's resolveExtension is ignored.
        val effectiveResolveExtension: (String) -> String = if (isVideo) ::videoExtensionFor else resolveExtension
        // Both the original mimeType and this value go to writeBytes; images always use
        // defaultMimeType here, regardless of the given type.
        val mime = if (isVideo) "video/mp4" else defaultMimeType
        // Videos never get the cache-busting timestamp.
        val addCacheBust = appendCacheBust && !isVideo
        return try {
            // The subfolder is created if needed; if it still cannot be obtained, the task returns
            // null without logging.
            val platformFolder = manager.getPlatformSubfolder(platformName, subfolderName, createIfMissing = true) ?: return null
            val extension = effectiveResolveExtension(mimeType)
            val fileName = "$platformName.$extension"
            val committedFile = MediaStagingStore.writeBytes(
                manager.context.contentResolver,
                platformFolder,
                bytes,
                fileName,
                mimeType,
                mime,
                MediaDestFileCleanup(manager, platformFolder, platformName, existingUri, mediaType)
            )
            if (committedFile == null) {
                Log.e("PlatformImageManager", "Failed to save $mediaType for platform $platformName (write or finalize failed)")
                return null
            }
            // Only image URIs get ?ts= with the current millis, so a reused file name still yields
            // a new URI string on a later save.
            val finalUri = if (addCacheBust) {
                "${committedFile.uri}?ts=${System.currentTimeMillis()}"
            } else {
                committedFile.uri.toString()
            }
            Log.d("PlatformImageManager", "Saved $mediaType for platform $platformName to $finalUri")
            finalUri
        } catch (e: Exception) {
            Log.e("PlatformImageManager", "Failed to save $mediaType for platform $platformName", e)
            null
        }
    }
}
