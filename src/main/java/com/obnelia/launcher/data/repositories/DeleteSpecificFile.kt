/*
 * Deletes the document behind a URI string through DocumentFile, and only when it exists.
 */
package com.obnelia.launcher.data.repositories

import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile

/**
 * Delete a specific file by URI (best-effort, logs on error).
 */
internal fun ScrapingRepository.deleteSpecificFile(uriString: String) {
    try {
        val uri = Uri.parse(uriString)
        val docFile = DocumentFile.fromSingleUri(context, uri)
        if (docFile != null && docFile.exists()) {
            docFile.delete()
        }
    } catch (e: Exception) {
        // Exceptions, including parse or provider errors, are logged and swallowed, so callers get
        // no failure signal.
        Log.w("ScrapingRepository", "Failed to delete file: $uriString", e)
    }
}
