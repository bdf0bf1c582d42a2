package com.obnelia.launcher.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import org.robolectric.Robolectric

/**
 * Test helper: answers the storage-access-framework document queries (a document, a folder's
 * children, creating, renaming, deleting, opening) over this machine's files, document id = the absolute path,
 * so that code given a tree Uri lists and writes a folder tree the test made. A plain provider, since
 * Robolectric's resolver calls the query form that DocumentsProvider refuses.
 */
class FileTreeDocumentsProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val file = File(DocumentsContract.getDocumentId(uri))
        val files = if (uri.lastPathSegment == "children") file.listFiles().orEmpty().sortedBy { it.name } else listOf(file)
        return MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID)).apply {
            files.forEach { f -> addRow(columnNames.map { column(f, it) }) }
        }
    }

    private fun column(file: File, name: String): Any? = when (name) {
        Document.COLUMN_DOCUMENT_ID -> file.absolutePath
        Document.COLUMN_DISPLAY_NAME -> file.name
        Document.COLUMN_MIME_TYPE -> if (file.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"
        Document.COLUMN_SIZE -> file.length()
        Document.COLUMN_LAST_MODIFIED -> file.lastModified()
        Document.COLUMN_FLAGS -> Document.FLAG_SUPPORTS_DELETE or
            if (file.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else Document.FLAG_SUPPORTS_WRITE
        else -> null
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val target = extras!!.getParcelable<Uri>(EXTRA_URI)!!
        val file = File(DocumentsContract.getDocumentId(target))
        if (method == "android:deleteDocument") return null.also { file.deleteRecursively() }
        if (method == "android:renameDocument") {
            val renamed = File(file.parentFile, extras.getString(Document.COLUMN_DISPLAY_NAME)!!).takeIf { file.renameTo(it) }
            return Bundle().apply { putParcelable(EXTRA_URI, renamed?.let { DocumentsContract.buildDocumentUriUsingTree(target, it.absolutePath) }) }
        }
        val child = File(file, extras.getString(Document.COLUMN_DISPLAY_NAME)!!)
        if (extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR) child.mkdirs() else child.createNewFile()
        return Bundle().apply { putParcelable(EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(target, child.absolutePath)) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private const val AUTHORITY = "test.filetree.documents"
        private const val EXTRA_URI = "uri"

        /** Registers the provider and returns the tree Uri granted for [root]. */
        fun treeUri(root: File): Uri {
            Robolectric.buildContentProvider(FileTreeDocumentsProvider::class.java).create(AUTHORITY)
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, root.absolutePath)
        }
    }
}
