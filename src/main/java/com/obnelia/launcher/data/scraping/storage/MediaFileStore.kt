package com.obnelia.launcher.data.scraping.storage

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scanning.ProviderQueryRetry
import com.obnelia.launcher.data.scraping.errors.FileAccessError
import com.obnelia.launcher.data.scraping.errors.ScrapeException
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class MediaFileStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val scrapingSettingsRepository: ScrapingSettingsRepository
) {
    companion object {
        private const val TAG = "MediaFileStore"
        private val CHILD_PROJECTION = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE
        )
    }

    /**
     * Creates a Sequence of Files in a DocumentFile
     */
    fun listFiles(folder: DocumentFile?): Sequence<DocumentFile> = sequence {
        // The sequence is lazy, so listFiles runs on first iteration, not at call time. A null or
        // unreadable folder gives an empty sequence. If listing throws, no more items are yielded,
        // and the error is only logged.
        if (folder == null || !folder.canRead()) return@sequence
        
        try {
            for (file in folder.listFiles()) {
                if (file.isFile) yield(file)
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "Lost SAF permission for ${folder.uri}", e)
        } catch (e: Exception) {
            Log.w(TAG, "Error reading folder ${folder.uri}", e)
        }
    }

    /**
     * Creates a Sequence of directories in a DocumentFile
     */
    fun listDirectories(folder: DocumentFile?): Sequence<DocumentFile> = sequence {
        if (folder == null || !folder.canRead()) return@sequence
        
        try {
            for (file in folder.listFiles()) {
                if (file.isDirectory) yield(file)
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "Lost SAF permission for ${folder.uri}", e)
        } catch (e: Exception) {
            Log.w(TAG, "Error reading folder ${folder.uri}", e)
        }
    }

    /**
     * Lists all files in every configured media subfolder for one platform.
     *
     * Uses a single direct DocumentsProvider query per directory instead of one
     * SAF path-resolution lookup per media file.
     */
    fun listAssetsMediaFilesFast(
        platformName: String,
        subfolders: Collection<String>
    ): Map<String, List<ListedMediaFile>> {
        val basePath = scrapingSettingsRepository.getAssetsBasePath() ?: return emptyMap()
        val baseUri = runCatching { Uri.parse(basePath) }.getOrNull() ?: return emptyMap()
        val initialClient = context.contentResolver.acquireUnstableContentProviderClient(baseUri)
            ?: return emptyMap()
        // This is a var because the reacquire step replaces it, so the finally block closes
        // whichever client is current rather than the first one.
        var client = initialClient

        // Each call lists one directory with a single provider query. When the query is retried,
        // the old client is closed before a new one is acquired. If no provider is available,
        // error() throws, and the catch below turns that into an empty map.
        fun queryChildren(parentDocumentId: String): List<ChildDocument> {
            val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(baseUri, parentDocumentId)
            return ProviderQueryRetry.queryWithReacquire(
                reacquire = {
                    client.close()
                    client = context.contentResolver.acquireUnstableContentProviderClient(baseUri)
                        ?: error("Document provider unavailable for $baseUri")
                },
                query = {
                    client.query(childrenUri, CHILD_PROJECTION, null, null, null)
                }
            ).readChildDocuments()
        }

        return try {
            // A base URI that is not a tree URI makes this throw. The generic catch then returns
            // an empty map.
            val treeDocumentId = DocumentsContract.getTreeDocumentId(baseUri)
            // Names are compared exactly, so "Media" does not match.
            val mediaDirectory = queryChildren(treeDocumentId)
                .firstOrNull { it.isDirectory && it.name == "media" }
                ?: return emptyMap()
            val platformDirectory = queryChildren(mediaDirectory.documentId)
                .firstOrNull { it.isDirectory && it.name == platformName }
                ?: return emptyMap()
            // If two directories share a display name, associateBy keeps the last one.
            val subfolderDirectories = queryChildren(platformDirectory.documentId)
                .filter { it.isDirectory }
                .associateBy { it.name }

            // Every requested subfolder becomes a key, and a missing one maps to an empty list.
            // Duplicate names in subfolders collapse into one key.
            subfolders.associateWith { subfolder ->
                val directory = subfolderDirectories[subfolder] ?: return@associateWith emptyList()
                queryChildren(directory.documentId)
                    .filter { !it.isDirectory }
                    .map { file ->
                        ListedMediaFile(
                            name = file.name,
                            uri = DocumentsContract.buildDocumentUriUsingTree(baseUri, file.documentId)
                        )
                    }
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "Lost SAF permission listing media for $platformName", e)
            emptyMap()
        } catch (e: Exception) {
            Log.w(TAG, "Error listing media files for $platformName", e)
            emptyMap()
        } finally {
            // This closes the current client, which may be a reacquired one. initialClient may
            // already have been closed by the reacquire step.
            client.close()
        }
    }

    private fun Cursor?.readChildDocuments(): List<ChildDocument> {
        val cursor = this ?: return emptyList()
        val documents = mutableListOf<ChildDocument>()
        cursor.use {
            val documentIdIndex = it.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
            val nameIndex = it.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
            val mimeTypeIndex = it.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE)

            while (it.moveToNext()) {
                // Rows without an id or a display name are skipped rather than failing the whole
                // listing.
                val documentId = it.getString(documentIdIndex) ?: continue
                val name = it.getString(nameIndex) ?: continue
                // A null MIME type counts as a file, not a directory.
                val isDirectory = it.getString(mimeTypeIndex) ==
                    DocumentsContract.Document.MIME_TYPE_DIR
                documents += ChildDocument(documentId, name, isDirectory)
            }
        }
        return documents
    }

    fun getAssetsMediaFolder(platformName: String): DocumentFile? {
        val rootUri = scrapingSettingsRepository.getAssetsBasePath() ?: return null
        val rootFolder = getTreeFolder(rootUri) ?: return null
        val mediaFolder = rootFolder.findFile("media")?.takeIf { it.isDirectory } ?: return null
        return mediaFolder.findFile(platformName)?.takeIf { it.isDirectory }
    }

    fun getAssetsMediaSubfolder(platformName: String, subfolderName: String): DocumentFile? {
        val platformFolder = getAssetsMediaFolder(platformName) ?: return null
        return platformFolder.findFile(subfolderName)?.takeIf { it.isDirectory }
    }

    /**
     * Gets or creates the destination platform media subfolder for scraped writes.
     */
    suspend fun getOrCreatePlatformMediaSubfolder(
        platformName: String,
        subfolderName: String
    ): DocumentFile? {
        val basePath = scrapingSettingsRepository.getAssetsBasePath()
            ?: return null
        // The write-access check below relies on this folder resolving, and an unparsable setting
        // yields null here.
        val baseFolder = getTreeFolder(basePath) ?: return null

        // Do not attempt to create top-level folders when the assets root is read-only.
        if (!baseFolder.canWrite()) return null
        
        // Get or create media folder
        val mediaFolder = findOrCreateDirectory(baseFolder, "media") ?: return null
        
        // Mark the media folder with a .nomedia file
        ensureNoMediaFile(mediaFolder)
        
        // Get or create platform folder
        val platformFolder = findOrCreateDirectory(mediaFolder, platformName) ?: return null
        
        // Get or create subfolder
        return findOrCreateDirectory(platformFolder, subfolderName)
    }
    
    /**
     * Mutexes to protect concurrent directory creation.
     * Key: "parentUri/name" string.
     */
    private val directoryMutexes = ConcurrentHashMap<String, Mutex>()
    
    private suspend fun findOrCreateDirectory(parent: DocumentFile, name: String): DocumentFile? {
        // Fast path: directory already exists
        val existing = parent.findFile(name)
        // A non-directory with the same name does not count as existing, so it falls through to
        // the locked create.
        if (existing != null && existing.isDirectory) return existing
        
        // Slow path: create directory under per-parent lock.
        // Only one coroutine creates per parent+name at a time.
        // All other callers wait, then find the existing folder.
        // Use ConcurrentHashMap.getOrPut to atomically insert-or-retrieve the Mutex.
        val lockKey = "${parent.uri}/$name"
        // The same parent URI and name always give the same Mutex, so concurrent creators of one
        // folder take turns. Different names under one parent do not block each other.
        val lock = directoryMutexes.getOrPut(lockKey) { Mutex() }
        
        return lock.withLock {
            // Check again inside the lock in case another coroutine created it.
            try {
                val fileInLock = parent.findFile(name)
                // This returns from the withLock lambda, not from the function, so the lock is
                // still released.
                if (fileInLock != null && fileInLock.isDirectory) return@withLock fileInLock

                // createDirectory may return null, and the caller then gets null.
                parent.createDirectory(name)
            } catch (e: SecurityException) {
                Log.w(TAG, "SecurityException creating directory: $name", e)
                null
            }
        }
    }

    /**
     * Writes to a DocumentFile from raw bytes.
     * Deletes an existing file first when overwrite is set.
     * Returns Result.success(file.uri.toString()) on success, Result.failure(exception) on failure.
     */
    fun writeFile(
        folder: DocumentFile,
        mimeType: String,
        fileName: String,
        bytes: ByteArray,
        overwrite: Boolean = true
    ): Result<String> {
        // The bytes are streamed through writeFileFromStream, which deletes an existing file when
        // overwrite is set and removes the new file if the write fails.
        return writeFileFromStream(folder, mimeType, fileName, bytes.inputStream(), overwrite)
    }

    /**
     * Writes to a DocumentFile from an InputStream (for streaming operations).
     * Deletes an existing file first when overwrite is set, then creates new file and copies content directly.
     * Uses streaming copy instead of byte array to avoid loading large images into memory.
     * Returns Result.success(file.uri.toString()) on success, Result.failure(exception) on failure.
     */
    fun writeFileFromStream(
        folder: DocumentFile,
        mimeType: String,
        fileName: String,
        input: InputStream,
        overwrite: Boolean = true
    ): Result<String> {
        if (overwrite) {
            val deleteError = deleteExistingForOverwrite(folder, fileName)
            if (deleteError != null) return deleteError
        }

        val file = try {
            folder.createFile(mimeType, fileName)
        } catch (e: SecurityException) {
            return Result.failure(ScrapeException(FileAccessError.PermissionDenied, e))
        } ?: return Result.failure(ScrapeException(FileAccessError.FileCreateFailed))

        // Stream data directly with copyTo to avoid loading the image into memory.
        // On failure, delete the partially-written file to prevent zero-byte orphans.
        try {
            // openOutputStream can throw, for example FileNotFoundException. The catch below
            // handles that and removes the new file.
            val out: OutputStream? = context.contentResolver.openOutputStream(file.uri)
            if (out == null) {
                deleteQuietly(file, fileName)
                return Result.failure(ScrapeException(FileAccessError.OutputStreamFailed))
            }
            // copyTo does not close input, so the caller keeps ownership of it. Only the output
            // stream is closed here.
            out.use { input.copyTo(it) }
        } catch (e: Exception) {
            // The file was already created, so it is deleted here to avoid a zero-byte file named
            // fileName.
            deleteQuietly(file, fileName)
            return Result.failure(e.toScrapeException(FileAccessError.FileCopyFailed))
        }

        return Result.success(file.uri.toString())
    }

    /**
     * Deletes an existing file before overwriting.
     * Returns a Result.failure if the deletion threw a SecurityException, null otherwise.
     */
    private fun deleteExistingForOverwrite(folder: DocumentFile, fileName: String): Result<String>? {
        return try {
            val existing = folder.findFile(fileName)
            // Returning null means "go ahead", whether or not a previous file was there or
            // removed.
            if (existing?.exists() == true && !existing.delete()) {
                Log.w(TAG, "Failed to delete existing file: $fileName")
            }
            null
        } catch (e: SecurityException) {
            Result.failure(ScrapeException(FileAccessError.PermissionDenied, e))
        }
    }

    /**
     * Deletes a partially-written file, logging instead of throwing on failure.
     */
    private fun deleteQuietly(file: DocumentFile, fileName: String) {
        // This runs on error paths, so its own failures are logged and never hide the original
        // error.
        try {
            if (!file.delete()) {
                Log.w(TAG, "Failed to delete partial file: $fileName")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error deleting partial file: $fileName", e)
        }
    }

    /**
     * Creates a .nomedia marker file in the folder if one does not already exist.
     */
    private fun ensureNoMediaFile(folder: DocumentFile) {
        try {
            // Any entry named .nomedia counts, even a directory. Failures are logged and never
            // block the folder creation that called this.
            if (folder.findFile(".nomedia") == null) {
                val file = folder.createFile("application/octet-stream", ".nomedia")
                if (file == null) {
                    Log.w(TAG, "createFile returned null for .nomedia in ${folder.uri}")
                } else {
                    Log.d(TAG, "Created .nomedia in ${folder.uri} (file name: ${file.name})")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to create .nomedia in ${folder.uri}", e)
        }
    }

    /**
     * Gets a tree DocumentFile from a URI string.
     */
    private fun getTreeFolder(uriString: String): DocumentFile? {
        return try {
            DocumentFile.fromTreeUri(context, Uri.parse(uriString))
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse folder URI: $uriString", e)
            null
        }
    }

    /**
     * These are the parsed rows of one child query, and directory status comes only from the MIME
     * type.
     */
    private data class ChildDocument(
        val documentId: String,
        val name: String,
        val isDirectory: Boolean
    )

}
