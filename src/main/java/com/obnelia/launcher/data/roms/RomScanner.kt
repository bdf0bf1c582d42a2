package com.obnelia.launcher.data.roms

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.RomFile
import com.obnelia.launcher.data.scanning.HiddenFileFilter
import com.obnelia.launcher.data.scanning.ProviderQueryRetry
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lists the ROM files of a platform's folders. A folder is either a SAF tree URI (folderPath, with
 * subfolderDocId naming the picked subfolder) or a plain file system path. A file is a ROM when
 * its extension is one of the platform's, is not excluded, and no excluded pattern occurs in its
 * name. Junk files and folders (HiddenFileFilter) are skipped.
 */
class RomScanner(private val contentResolver: ContentResolver) {

    /**
     * Each file's id is stable across scans: it is derived from the document ID (or the absolute
     * path), so a rescan finds the same ROM under the same id. displayName is the file name with its
     * extension; the CRC is left for a later pass.
     */
    suspend fun scan(
        platformId: String,
        folders: List<RomFolder>,
        extensions: Collection<String>,
        excludedFilePatterns: List<String> = emptyList(),
        excludedExtensions: Set<String> = emptySet(),
        includeSubfolders: Boolean = true,
    ): List<RomFile> = withContext(Dispatchers.IO) {
        val accepted = extensions.map { normalizeExtension(it) }.filter { it.isNotEmpty() }.toSet() -
            excludedExtensions.map { normalizeExtension(it) }.toSet()
        val patterns = excludedFilePatterns.map { it.lowercase(Locale.ROOT) }.filter { it.isNotEmpty() }
        val isRom = { name: String ->
            val lower = name.lowercase(Locale.ROOT)
            !HiddenFileFilter.shouldSkipFile(name) &&
                lower.substringAfterLast('.', "") in accepted &&
                patterns.none { lower.contains(it) }
        }
        val found = LinkedHashMap<String, RomFile>()
        for (folder in folders) {
            val roms = try {
                val uri = Uri.parse(folder.folderPath)
                if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                    scanTree(platformId, uri, folder.subfolderDocId, includeSubfolders, isRom)
                } else {
                    val path = if (uri.scheme == ContentResolver.SCHEME_FILE) uri.path.orEmpty() else folder.folderPath
                    scanDirectory(platformId, File(path), includeSubfolders, isRom)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Scan of ${folder.folderPath} for $platformId failed", e)
                emptyList()
            }
            // The same file reached through two folders is listed once.
            roms.forEach { found.putIfAbsent(it.id, it) }
        }
        found.values.toList()
    }

    private fun scanDirectory(platformId: String, root: File, includeSubfolders: Boolean, isRom: (String) -> Boolean): List<RomFile> {
        val result = mutableListOf<RomFile>()
        fun walk(dir: File) {
            dir.listFiles().orEmpty().sortedBy { it.name }.forEach { file ->
                if (file.isDirectory) {
                    if (includeSubfolders && !HiddenFileFilter.shouldSkipDirectory(file.name)) walk(file)
                } else if (isRom(file.name)) {
                    result += RomFile(
                        id = stableId(file.absolutePath),
                        platformId = platformId,
                        uri = Uri.fromFile(file).toString(),
                        displayName = file.name,
                        sizeBytes = file.length(),
                        lastModified = file.lastModified(),
                    )
                }
            }
        }
        walk(root)
        return result
    }

    private fun scanTree(
        platformId: String,
        treeUri: Uri,
        subfolderDocId: String?,
        includeSubfolders: Boolean,
        isRom: (String) -> Boolean,
    ): List<RomFile> {
        val authority = treeUri.authority ?: return emptyList()
        val startDocId = subfolderDocId ?: DocumentsContract.getTreeDocumentId(treeUri)
        var client: ContentProviderClient? = contentResolver.acquireUnstableContentProviderClient(authority)
        val result = mutableListOf<RomFile>()
        try {
            val pending = ArrayDeque<String>().apply { add(startDocId) }
            while (pending.isNotEmpty()) {
                val parentDocId = pending.removeFirst()
                val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocId)
                val children = ProviderQueryRetry.queryWithReacquire(
                    reacquire = {
                        client?.close()
                        client = contentResolver.acquireUnstableContentProviderClient(authority)
                    },
                ) {
                    val cursor = client?.query(childrenUri, CHILD_COLUMNS, null, null, null)
                        ?: contentResolver.query(childrenUri, CHILD_COLUMNS, null, null, null)
                    cursor?.use {
                        val rows = mutableListOf<ChildDocument>()
                        while (it.moveToNext()) {
                            rows += ChildDocument(
                                documentId = it.getString(0),
                                name = it.getString(1) ?: "",
                                mimeType = it.getString(2),
                                sizeBytes = if (it.isNull(3)) null else it.getLong(3),
                                lastModified = if (it.isNull(4)) null else it.getLong(4),
                            )
                        }
                        rows
                    }.orEmpty()
                }
                children.sortedBy { it.name }.forEach { child ->
                    if (child.mimeType == DocumentsContract.Document.MIME_TYPE_DIR) {
                        if (includeSubfolders && !HiddenFileFilter.shouldSkipDirectory(child.name)) {
                            pending.add(child.documentId)
                        }
                    } else if (isRom(child.name)) {
                        result += RomFile(
                            id = stableId(child.documentId),
                            platformId = platformId,
                            uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, child.documentId).toString(),
                            displayName = child.name,
                            sizeBytes = child.sizeBytes,
                            lastModified = child.lastModified,
                        )
                    }
                }
            }
        } finally {
            client?.close()
        }
        return result
    }

    private data class ChildDocument(
        val documentId: String,
        val name: String,
        val mimeType: String?,
        val sizeBytes: Long?,
        val lastModified: Long?,
    )

    private companion object {
        const val TAG = "RomScanner"
        val CHILD_COLUMNS = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
        )

        fun normalizeExtension(extension: String): String =
            extension.trim().removePrefix(".").lowercase(Locale.ROOT)

        fun stableId(key: String): String = UUID.nameUUIDFromBytes(key.toByteArray()).toString()
    }
}
