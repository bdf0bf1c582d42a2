/*
 * Deletes one stored media file given its URI string: it removes the cache-busting parameter and
 * resolves the URI as a single DocumentFile; the outcome is only logged, never thrown or returned.
 */
package com.obnelia.launcher.managers

import android.net.Uri
import android.util.Log

import androidx.documentfile.provider.DocumentFile

internal class DeleteImageAction(
    val uriString: String,
    val manager: PlatformImageManager,
    val imageType: String
) {
    operator fun invoke() {
        try {
            // Strip any cache-busting params before parsing the URI
            val cleanUri = PlatformImageManager.stripCacheBustingParam(uriString)
            val uri = Uri.parse(cleanUri)
            val documentFile = DocumentFile.fromSingleUri(manager.context, uri)
            // A null DocumentFile, or a file that no longer exists, is skipped with no log at all.
            if (documentFile?.exists() == true) {
                if (documentFile.delete()) {
                    Log.d("PlatformImageManager", "Deleted $imageType: $uriString")
                } else {
                    Log.w("PlatformImageManager", "Failed to delete $imageType: $uriString")
                }
            }
        } catch (e: Exception) {
            Log.e("PlatformImageManager", "Error deleting $imageType: $uriString", e)
        }
    }
}
