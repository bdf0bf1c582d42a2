/*
 * Saves media into a document folder without losing the files already there until the new copy is
 * complete. Each public entry point writes or copies content into a hidden staging file in the
 * same folder. Only after that succeeds does it call the caller's deleteOldFiles callback, then
 * rename the staging file to its final name. If the rename fails, it copies the staged content
 * into a new file instead. The capped variant counts bytes while copying and reports an outcome as
 * a MediaCopyResult, where the other variants return a DocumentFile or null.
 */
package com.obnelia.launcher.managers

import android.content.ContentResolver
import android.net.Uri
import android.util.Log

import androidx.documentfile.provider.DocumentFile

import java.io.InputStream
import java.io.OutputStream

import kotlin.io.use

internal object MediaStagingStore {

    /**
     * Staging names are this prefix, then System.nanoTime(), an underscore and the final name, for
     * example ".pending_123456_bg.jpg".
     */
    private const val TEMP_FILE_PREFIX = ".pending_"
    private const val TAG = "MediaStagingStore"
    private const val COPY_BUFFER_SIZE_BYTES = 8 * 1024

    /**
     * Outcome of a capped stream copy, which copyFromUriWithLimit maps onto MediaCopyResult;
     * Failed covers unopenable streams and thrown exceptions alike.
     */
    private enum class LimitedCopyResult {
        Success,
        TooLarge,
        Failed,
    }

    fun writeBytes(
        resolver: ContentResolver,
        folder: DocumentFile,
        bytes: ByteArray,
        filename: String,
        mimeType: String?,
        defaultMimeType: String,
        deleteOldFiles: () -> Unit,
    ): DocumentFile? {
        // A null MIME type from the caller falls back to the default, so the staging and final
        // files always get a concrete type.
        val mime = mimeType ?: defaultMimeType
        return stage(resolver, folder, filename, mime, deleteOldFiles) { destUri ->
            writeByteArray(resolver, bytes, destUri)
        }
    }

    fun copyFromUri(
        resolver: ContentResolver,
        folder: DocumentFile,
        sourceUri: Uri,
        filename: String,
        mimeType: String?,
        defaultMimeType: String,
        deleteOldFiles: () -> Unit,
    ): DocumentFile? {
        val mime = mimeType ?: defaultMimeType
        return stage(resolver, folder, filename, mime, deleteOldFiles) { destUri ->
            copyStream(resolver, sourceUri, destUri)
        }
    }

    /**
     * Unlike copyFromUri, this enforces maxBytes both before copying (when a size is known) and
     * while copying, and reports TooLarge separately from Failed.
     */
    fun copyFromUriWithLimit(
        resolver: ContentResolver,
        folder: DocumentFile,
        sourceUri: Uri,
        filename: String,
        mimeType: String?,
        defaultMimeType: String,
        maxBytes: Long,
        knownSourceSizeBytes: Long?,
        deleteOldFiles: () -> Unit,
    ): MediaCopyResult {
        // A null known size skips this shortcut and leaves the limit to the byte count during the
        // copy; a size equal to maxBytes passes.
        if (knownSourceSizeBytes != null && knownSourceSizeBytes > maxBytes) {
            return MediaCopyResult.TooLarge(maxBytes)
        }

        val mime = mimeType ?: defaultMimeType
        val temp = createStagingFile(folder, filename, mime) ?: return MediaCopyResult.Failed
        val copyResult = copyStreamWithLimit(resolver, sourceUri, temp.uri, maxBytes)
        return when (copyResult) {
            LimitedCopyResult.Success ->
                finalizeLimitedCopy(
                    resolver = resolver,
                    folder = folder,
                    temp = temp,
                    finalName = filename,
                    mime = mime,
                    deleteOldFiles = deleteOldFiles,
                )

            LimitedCopyResult.TooLarge -> {
                // Bytes written before the overflow was detected stay in the staging file, so it
                // is removed here.
                temp.delete()
                MediaCopyResult.TooLarge(maxBytes)
            }

            LimitedCopyResult.Failed -> {
                temp.delete()
                MediaCopyResult.Failed
            }
        }
    }

    private fun finalizeLimitedCopy(
        resolver: ContentResolver,
        folder: DocumentFile,
        temp: DocumentFile,
        finalName: String,
        mime: String,
        deleteOldFiles: () -> Unit,
    ): MediaCopyResult {
        // Old files are deleted only after the capped copy fully succeeded, so an oversized or
        // failed source leaves the existing media in place.
        deleteOldFiles()
        return finalizeStagingFile(resolver, folder, temp, finalName, mime)
            ?.let(MediaCopyResult::Success) ?: MediaCopyResult.Failed
    }

    private fun stage(
        resolver: ContentResolver,
        folder: DocumentFile,
        finalName: String,
        mimeType: String,
        deleteOldFiles: () -> Unit,
        writeContent: (Uri) -> Boolean,
    ): DocumentFile? {
        val temp = createStagingFile(folder, finalName, mimeType) ?: return null
        // On a failed write the staging file is removed and the old files are never touched.
        if (!writeContent(temp.uri)) {
            temp.delete()
            return null
        }

        // Deletion runs right before the rename so the previous media is gone before the staged
        // file takes the final name.
        deleteOldFiles()
        return finalizeStagingFile(resolver, folder, temp, finalName, mimeType)
    }

    private fun createStagingFile(
        folder: DocumentFile,
        finalName: String,
        mimeType: String,
    ): DocumentFile? = folder.createFile(mimeType, "$TEMP_FILE_PREFIX${System.nanoTime()}_$finalName")

    private fun finalizeStagingFile(
        resolver: ContentResolver,
        folder: DocumentFile,
        temp: DocumentFile,
        finalName: String,
        mimeType: String,
    ): DocumentFile? {
        // On a successful rename the staging document itself becomes the result.
        if (temp.renameTo(finalName)) return temp

        // Rename not supported: copy the staged content into a freshly created file instead.
        val result = folder.createFile(mimeType, finalName)
        if (result == null) {
            temp.delete()
            return null
        }

        // The staging file is deleted whether or not this copy worked; on failure the half-written
        // final file is deleted too, so null leaves neither behind.
        val copySucceeded = copyStream(resolver, temp.uri, result.uri)
        temp.delete()
        if (!copySucceeded) {
            result.delete()
            return null
        }
        return result
    }

    private fun writeByteArray(resolver: ContentResolver, bytes: ByteArray, destUri: Uri): Boolean = try {
        val output = resolver.openOutputStream(destUri) ?: return false
        output.use { stream -> stream.write(bytes) }
        true
    } catch (e: Exception) {
        Log.w(TAG, "Failed to write ${bytes.size} bytes to $destUri", e)
        false
    }

    /**
     * A null input or output stream makes the elvis return false; use closes whichever streams
     * were opened.
     */
    private fun copyStream(resolver: ContentResolver, sourceUri: Uri, destUri: Uri): Boolean = try {
        resolver.openInputStream(sourceUri)?.use { input ->
            resolver.openOutputStream(destUri)?.use { output ->
                input.copyTo(output)
            } ?: return false
        } ?: return false
        true
    } catch (e: Exception) {
        Log.w(TAG, "Failed to copy $sourceUri to $destUri", e)
        false
    }

    private fun copyStreamWithLimit(
        resolver: ContentResolver,
        sourceUri: Uri,
        destUri: Uri,
        maxBytes: Long,
    ): LimitedCopyResult = try {
        // Opens both streams and delegates the counting to the overload below; a null stream
        // yields Failed.
        resolver.openInputStream(sourceUri)?.use { input ->
            resolver.openOutputStream(destUri)?.use { output ->
                copyStreamWithLimit(input, output, maxBytes)
            } ?: LimitedCopyResult.Failed
        } ?: LimitedCopyResult.Failed
    } catch (e: Exception) {
        Log.w(TAG, "Failed to copy capped media $sourceUri to $destUri", e)
        LimitedCopyResult.Failed
    }

    private fun copyStreamWithLimit(
        input: InputStream,
        output: OutputStream,
        maxBytes: Long,
    ): LimitedCopyResult {
        // Reads up to 8 KiB at a time and keeps a running total across reads.
        val buffer = ByteArray(COPY_BUFFER_SIZE_BYTES)
        var totalBytes = 0L
        while (true) {
            val readBytes = input.read(buffer)
            // A negative read count means end of stream, so everything up to here fit within the
            // limit.
            if (readBytes < 0) return LimitedCopyResult.Success
            totalBytes += readBytes
            // The check runs before writing, so no chunk that crosses the limit is written; with
            // maxBytes 10, reads of 8 then 4 give a total of 12 and return TooLarge with only 8
            // bytes written.
            if (totalBytes > maxBytes) return LimitedCopyResult.TooLarge
            output.write(buffer, 0, readBytes)
        }
    }
}
