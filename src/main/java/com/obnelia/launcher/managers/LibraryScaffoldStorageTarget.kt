/*
 * Decides whether a document tree URI lies on the primary storage volume or on another volume, so
 * a picked folder can be checked against the storage target the user chose.
 */
package com.obnelia.launcher.managers

import android.net.Uri

enum class LibraryScaffoldStorageTarget {
    InternalStorage,
    SdCard;

    fun accepts(treeUri: Uri): Boolean {
        // URIs from any other provider fail for both targets.
        if (treeUri.authority != EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY) return false
        val segments = treeUri.pathSegments
        // indexOf gives -1 when "tree" is missing, and getOrNull(0) could still return a segment,
        // so the takeIf also checks treeIndex before trusting it.
        val treeIndex = segments.indexOf(TREE_PATH_SEGMENT)
        // The segment after "tree" is the document id, formatted as "<volume>:<path>".
        val volumeSegment =
            segments
                .getOrNull(treeIndex + 1)
                ?.takeIf { treeIndex >= 0 && it.contains(':') }
                ?: return false
        // For example, "primary:Roms" counts as InternalStorage, and any other volume id before
        // the colon counts as SdCard.
        val isPrimaryVolume =
            volumeSegment
                .substringBefore(':')
                .equals(PRIMARY_VOLUME_ID, ignoreCase = true)
        return when (this) {
            InternalStorage -> isPrimaryVolume
            SdCard -> !isPrimaryVolume
        }
    }

    private companion object {
        const val EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY =
            "com.android.externalstorage.documents"
        const val TREE_PATH_SEGMENT = "tree"
        const val PRIMARY_VOLUME_ID = "primary"
    }
}
