/*
 * Turns file or content URIs into filesystem paths. File URIs return their own path. A content URI
 * can first be resolved through the /proc link of an opened descriptor. After that,
 * external-storage document IDs are mapped onto /storage paths. If every step fails, the result is
 * null and a warning is logged.
 */
package com.obnelia.launcher.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.system.Os
import android.util.Log

object UriUtils {
    private const val TAG = "UriUtils"

    /**
     * Converts a SAF URI (Storage Access Framework) to a direct file path.
     * This is a basic implementation for common external storage URIs.
     */
    fun getPathFromUri(
        context: Context,
        uri: Uri,
        preferCanonicalContentPath: Boolean = false,
    ): String? {
        if (uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true)) {
            return uri.path
        }

        // The descriptor route runs only on request. If it yields nothing, resolution falls back
        // to the document-ID mapping below.
        if (preferCanonicalContentPath && uri.scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true)) {
            resolvePathFromFileDescriptor(context, uri)?.let { return it }
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId =
                    try {
                        DocumentsContract.getDocumentId(uri)
                    } catch (e: IllegalArgumentException) {
                        Log.w(TAG, "Invalid document URI: $uri", e)
                        null
                    }

                // For example, "primary:Games/x.zip" becomes "/storage/emulated/0/Games/x.zip".
                val fromDocumentId = docId?.let { resolveExternalStorageDocumentPath(it) }
                if (fromDocumentId != null) {
                    return fromDocumentId
                }
            }
        }

        Log.w(TAG, "Could not convert URI to path: $uri")
        return null
    }

    /**
     * Splits at the first colon only, so colons inside the relative path survive. Any volume other
     * than "primary" maps under /storage, so "SDCARD:roms" becomes "/storage/SDCARD/roms".
     */
    internal fun resolveExternalStorageDocumentPath(documentId: String): String? {
        if (documentId.isBlank()) return null

        val split = documentId.split(":", limit = 2)
        val type = split.firstOrNull().orEmpty()
        // A blank ID, or a blank part before the colon, yields null.
        if (type.isBlank()) return null

        val relativePath = if (split.size > 1) split[1] else ""
        return if ("primary".equals(type, ignoreCase = true)) {
            if (relativePath.isBlank()) {
                "/storage/emulated/0"
            } else {
                "/storage/emulated/0/$relativePath"
            }
        } else if (relativePath.isBlank()) {
            "/storage/$type"
        } else {
            "/storage/$type/$relativePath"
        }
    }

    private fun resolvePathFromFileDescriptor(
        context: Context,
        uri: Uri,
    ): String? =
        try {
            // Reads the /proc/self/fd symlink of the open descriptor to get the path the kernel
            // has for the file. The descriptor is closed after reading.
            context.contentResolver
                .openFileDescriptor(uri, "r")
                ?.use { parcelFileDescriptor ->
                    sanitizeReadlinkPath(Os.readlink("/proc/self/fd/${parcelFileDescriptor.fd}"))
                }
        } catch (e: Exception) {
            // Logged only at debug level, because the caller goes on to other resolution steps.
            Log.d(TAG, "Failed to resolve canonical path via fd for: $uri", e)
            null
        }

    private fun sanitizeReadlinkPath(path: String?): String? {
        if (path.isNullOrBlank()) return null
        // A link to an unlinked file ends in " (deleted)". The suffix is stripped so the original
        // path is returned.
        return if (path.endsWith(" (deleted)")) {
            path.removeSuffix(" (deleted)")
        } else {
            path
        }
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean = "com.android.externalstorage.documents" == uri.authority
}
