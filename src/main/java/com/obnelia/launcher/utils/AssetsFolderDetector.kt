package com.obnelia.launcher.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.util.Log
import java.io.File
import javax.inject.Inject

/**
 * Helper class to detect the "Assets" folder on Internal or External storage.
 */
class AssetsFolderDetector @Inject constructor() {

    companion object {
        private const val TAG = "AssetsFolderDetector"
        private val TARGET_FOLDER_NAMES = listOf("ObneLia", "ObneLia!")
    }

    data class DetectionResult(
        val suggestedUri: Uri,
        val displayPath: String,
        val folderName: String
    )

    /**
     * Scans known storage roots for the "ObneLia" folder (looking for both standard and "!" variants).
     * Returns the [DetectionResult] if found, or null otherwise.
     */
    fun detectAssetsFolder(context: Context): DetectionResult? {
        /**
         * Any exception is logged and ends in null, the same result as finding no folder.
         */
        try {
            // 1. Check Primary Internal Storage (/storage/emulated/0/...)
            val internalRoot = Environment.getExternalStorageDirectory() // usually /storage/emulated/0
            // Internal storage is searched before any removable volume, and "ObneLia" before
            // "ObneLia!", so if both exist the first match in that order is returned.
            for (name in TARGET_FOLDER_NAMES) {
                val candidate = File(internalRoot, name)
                if (candidate.exists() && candidate.isDirectory) {
                    Log.d(TAG, "✅ Found Assets folder on Internal Storage: ${candidate.absolutePath}")
                    // The document ID has the form "<root>:<relative path>", with "primary" as the
                    // root for internal storage, e.g. "primary:ObneLia".
                    val docUri = DocumentsContract.buildDocumentUri(
                        "com.android.externalstorage.documents",
                        "primary:$name"
                    )
                    return DetectionResult(
                        suggestedUri = docUri,
                        displayPath = candidate.absolutePath,
                        folderName = name
                    )
                }
            }

            // 2. Check External Storage (SD Card / USB) via StorageManager
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
            if (storageManager != null) {
                val volumes = storageManager.storageVolumes
                for (volume in volumes) {
                    // Volumes with no UUID are skipped, since the path and document ID below are
                    // built from it.
                    val uuid = volume.uuid ?: continue
                    for (name in TARGET_FOLDER_NAMES) {
                        // For example, "/storage/1234-ABCD/ObneLia", with the matching document
                        // ID "1234-ABCD:ObneLia".
                        val externalPath = "/storage/$uuid/$name"
                        val file = File(externalPath)
                        if (file.exists() && file.isDirectory) {
                            Log.d(TAG, "✅ Found Assets folder on External Storage: $externalPath")
                            val docUri = DocumentsContract.buildDocumentUri(
                                "com.android.externalstorage.documents",
                                "$uuid:$name"
                            )
                            return DetectionResult(
                                suggestedUri = docUri,
                                displayPath = externalPath,
                                folderName = name
                            )
                        }
                    }
                }
            }

            Log.d(TAG, "❌ No Assets folder found on any storage")
        } catch (e: Exception) {
            Log.e(TAG, "Error detecting Assets folder", e)
        }
        return null
    }
}
