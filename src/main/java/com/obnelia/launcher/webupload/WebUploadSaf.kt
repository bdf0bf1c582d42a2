package com.obnelia.launcher.webupload

import android.content.ContentResolver
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.system.Os
import android.util.Log

/**
 * SAF document helpers for the web upload endpoint.
 *
 * A single place for the ContentResolver calls; every helper swallows provider
 * failures and reports them as null, false, an empty result or a log line.
 */
object WebUploadSaf {

    private const val TAG = "WebUploadSaf"

    /** Suffix of temporary upload files. */
    const val TEMP_SUFFIX = ".rhupload"

    /** A target directory: the tree URI plus the parent document id to write into. */
    data class Dir(val treeUri: Uri, val parentDocId: String) {
        /** Document URI of the parent directory itself (createDocument's parent). */
        val parentDocUri: Uri
            get() = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentDocId)

        /** Children query URI for this directory. */
        val childrenUri: Uri
            get() = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocId)
    }

    /**
     * Resolve a chosen tree (+ optional subfolder document id) into a [Dir].
     * Returns null when [treeUriString] is not a valid document-tree URI.
     */
    fun resolveDir(treeUriString: String, subfolderDocId: String?): Dir? =
        runCatching {
            val tree = Uri.parse(treeUriString)
            // A given subfolder id replaces the tree's root document id. For a URI that is not a
            // document tree, getTreeDocumentId throws, and runCatching turns that into null.
            Dir(tree, subfolderDocId ?: DocumentsContract.getTreeDocumentId(tree))
        }.getOrNull()

    /**
     * Create a new empty document under [dir] with the given display name and an
     * octet-stream MIME.
     * Returns the provider's document Uri, or null on failure.
     */
    fun createChild(cr: ContentResolver, dir: Dir, displayName: String): Uri? =
        runCatching {
            DocumentsContract.createDocument(cr, dir.parentDocUri, OCTET_STREAM, displayName)
        }.getOrNull()

    /** Rename a document in place, returning its new Uri (or null on failure). */
    fun rename(cr: ContentResolver, docUri: Uri, finalName: String): Uri? =
        runCatching { DocumentsContract.renameDocument(cr, docUri, finalName) }.getOrNull()

    /** Delete a document; a failure is only logged. */
    fun delete(cr: ContentResolver, docUri: Uri) {
        runCatching { DocumentsContract.deleteDocument(cr, docUri) }
            .onFailure { Log.w(TAG, "Document delete failed") }
    }

    /** Display names of all children of [dir]. */
    fun childNames(cr: ContentResolver, dir: Dir): MutableSet<String> {
        val names = mutableSetOf<String>()
        // Equal display names collapse into one entry.
        forEachChild(cr, dir) { _, name -> if (name != null) names.add(name) }
        return names
    }

    /**
     * Delete every child of [dir] whose display name ends with [TEMP_SUFFIX].
     * Returns the count deleted.
     */
    fun cleanTempFiles(cr: ContentResolver, dir: Dir): Int {
        var deleted = 0
        forEachChild(cr, dir) { childUri, name ->
            if (name != null && name.endsWith(TEMP_SUFFIX, ignoreCase = true)) {
                // A thrown exception or a false result counts as not deleted, so the count
                // includes only confirmed removals.
                if (runCatching { DocumentsContract.deleteDocument(cr, childUri) }.getOrDefault(false)) {
                    deleted++
                }
            }
        }
        return deleted
    }

    /**
     * Available bytes on the volume backing [docUri], read via `fstatvfs` on the
     * document's file descriptor. Returns null if no descriptor can be opened or
     * the call fails.
     */
    fun availableBytes(cr: ContentResolver, docUri: Uri): Long? =
        runCatching {
            // Read-only mode is enough here, because fstatvfs only queries the volume.
            cr.openFileDescriptor(docUri, "r")?.use { pfd ->
                val st = Os.fstatvfs(pfd.fileDescriptor)
                // Blocks available to the caller times the fragment size, e.g. 1,000 free blocks
                // of 4,096 bytes give 4,096,000. If openFileDescriptor returns null, the whole
                // result is null.
                st.f_bavail * st.f_frsize
            }
        }.getOrNull()

    /**
     * Open a read-write file descriptor for a previously-created document.
     * Returns null on failure.
     */
    fun openWrite(cr: ContentResolver, docUri: Uri): ParcelFileDescriptor? =
        runCatching { cr.openFileDescriptor(docUri, "rw") }.getOrNull()

    /** Shared child-listing iteration; a failed query is only logged. */
    private inline fun forEachChild(
        cr: ContentResolver,
        dir: Dir,
        action: (childUri: Uri, displayName: String?) -> Unit,
    ) {
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
        )
        // action is inlined inside runCatching, so its exceptions are caught and logged too. A
        // failure part-way ends the walk, and children not yet visited are skipped.
        runCatching {
            cr.query(dir.childrenUri, projection, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Indices 0 and 1 follow the projection order: document id, then display name.
                    val docId = cursor.getString(0)
                    val childUri = DocumentsContract.buildDocumentUriUsingTree(dir.treeUri, docId)
                    // The display name can be null, and callers skip such children.
                    val name = cursor.getString(1)
                    action(childUri, name)
                }
            }
        }.onFailure { Log.w(TAG, "Document child listing failed") }
    }

    private const val OCTET_STREAM = "application/octet-stream"
}
