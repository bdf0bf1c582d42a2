/*
 * Builds an explicit intent that opens a Winlator display activity and passes it a shortcut file
 * path, for the package names listed in WINLATOR_PACKAGES. createLaunchIntent first turns the ROM
 * URI into a filesystem path through getFilePathFromUri. That helper tries, in order, a
 * file-scheme path, the provider's _data column, the document ID split into volume and relative
 * path, and the raw URI path. It returns the first candidate that exists on disk, or else the URI
 * string. The path travels in the shortcut_path extra rather than as intent data.
 */
package com.obnelia.launcher.launcher.strategies

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File

/**
 * Strategy for launching ROMs in Winlator/Winlator CMOD.
 * Uses explicit component launch with shortcut_path extra.
 */
class WinlatorStrategy : EmulatorLauncherStrategy {
    
    companion object {
        private val WINLATOR_PACKAGES = setOf(
            "com.winlator",
            "com.winlator.cmod"
        )
    }
    
    override fun createLaunchIntent(
        context: Context,
        romUri: Uri,
        emulatorPackage: String,
        coreName: String?,
        platformInternalName: String?
    ): Intent {
        val actualPath = getFilePathFromUri(context, romUri)
        
        // Determine activity class name
        val activityClass = when (emulatorPackage) {
            "com.winlator.cmod" -> "$emulatorPackage.XServerDisplayActivity"
            "com.cmodded.winlator" -> "com.winlator.XServerDisplayActivity"
            else -> "$emulatorPackage.XServerDisplayActivity"
        }
        
        // An explicit component bypasses intent resolution; for example, emulatorPackage
        // com.winlator gives the component com.winlator/com.winlator.XServerDisplayActivity.
        return Intent().apply {
            component = ComponentName(emulatorPackage, activityClass)
            putExtra("shortcut_path", actualPath)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Combined with NEW_TASK, this clears any existing task for the activity before it
            // starts, so an earlier session is not left beneath the new one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
    
    override fun canHandle(emulatorPackage: String): Boolean {
        // Exact string match against the set; any other package name returns false.
        return emulatorPackage in WINLATOR_PACKAGES
    }
    
    /**
     * Extract actual file path from Uri.
     */
    private fun getFilePathFromUri(context: Context, uri: Uri): String {
        // File scheme - return path directly
        if (uri.scheme == "file") {
            // uri.path can be null for an opaque URI, in which case the whole string is returned.
            return uri.path ?: uri.toString()
        }
        
        // Content scheme
        if (uri.scheme == "content") {
            // A failure from the provider query is swallowed so that the document-ID parsing below
            // still runs.
            try {
                // Try to get _data column
                context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex("_data")
                        if (columnIndex >= 0) {
                            val path = cursor.getString(columnIndex)
                            // A blank path, or one that does not exist on disk, is ignored and the
                            // next method is tried.
                            if (!path.isNullOrBlank() && File(path).exists()) {
                                return path
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Continue to next method
            }
            
            // Try parsing Document URI format
            if (DocumentsContract.isDocumentUri(context, uri)) {
                try {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Example: docId primary:Games/setup.lnk becomes
                    // /storage/emulated/0/Games/setup.lnk.
                    if (docId.startsWith("primary:")) {
                        val path = "/storage/emulated/0/" + docId.substringAfter("primary:")
                        if (File(path).exists()) {
                            return path
                        }
                    }
                    
                    // Try removable storage
                    if (docId.contains(":")) {
                        // Example: 1234-ABCD:Games/a.lnk gives volume 1234-ABCD and relative path
                        // Games/a.lnk. A primary: ID whose file was missing above also reaches
                        // here, with volume primary.
                        val parts = docId.split(":")
                        if (parts.size >= 2) {
                            val volumeId = parts[0]
                            val relativePath = parts[1]
                            val possiblePaths = listOf(
                                "/storage/$volumeId/$relativePath",
                                "/mnt/media_rw/$volumeId/$relativePath"
                            )
                            // The first existing candidate wins, and /storage is checked before
                            // /mnt/media_rw.
                            for (path in possiblePaths) {
                                if (File(path).exists()) {
                                    return path
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Continue to fallback
                }
            }
            
            // Parse from the URI path
            val segPath = uri.path
            // Handles URIs that isDocumentUri rejected or whose ID parsing found nothing. uri.path
            // is decoded, so an encoded colon appears here as a plain colon.
            if (!segPath.isNullOrBlank() && segPath.contains("/document/primary:")) {
                val relativePath = segPath.substringAfter("/document/primary:")
                val realPath = "/storage/emulated/0/$relativePath"
                if (File(realPath).exists()) {
                    return realPath
                }
            }
        }
        
        // Fallback to URI string
        return uri.toString()
    }
}
