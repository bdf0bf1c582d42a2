/*
 * Copies an audio document the user picked into a media/audio subfolder of the assets tree whose
 * URI the settings repository stores, and lists or deletes the files kept there. Saving runs in a
 * fixed order: resolve the base tree, find or create the two folders, work out a display name,
 * extension and MIME type, pick a free file name, create the document, then stream the bytes under
 * a size cap. If the copy fails, the new document is deleted again. The public methods run on
 * Dispatchers.IO and report most failures as result values. The companion's copy helpers take
 * stream factories instead of URIs, so they work on plain streams.
 */
package com.obnelia.launcher.audio

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles persistence of background audio tracks alongside
 * the configured assets folder. Files are stored inside:
 *
 * {assets}/media/audio/
 */
@Singleton
class BackgroundAudioStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val scrapingSettingsRepository: ScrapingSettingsRepository
) {

    /**
     * Each early return@withContext leaves the whole withContext block, not just the runCatching
     * lambda. So a missing assets path gives AssetsFolderMissing, and a folder or file that cannot
     * be made gives WriteFailed, without reaching getOrElse.
     */
    suspend fun saveBackgroundAudio(sourceUri: Uri): BackgroundAudioSaveResult = withContext(Dispatchers.IO) {
        runCatching {
            val assetsBasePath = scrapingSettingsRepository.getAssetsBasePath()
                ?: return@withContext BackgroundAudioSaveResult.Error(BackgroundAudioError.AssetsFolderMissing)

            val audioFolder = getOrCreateAudioFolder(assetsBasePath)
                ?: return@withContext BackgroundAudioSaveResult.Error(BackgroundAudioError.WriteFailed)

            // This is only logged, not enforced. A real lack of access shows up later as a failed
            // createFile or copy.
            if (!audioFolder.canWrite()) {
                Log.w(TAG, "Audio folder does not report write access: ${audioFolder.uri}")
            }

            val displayName = resolveDisplayName(sourceUri)
            // Takes the text after the last dot and lowercases it, so "Song.MP3" gives "mp3". A
            // name with no dot yields "", which takeIf turns into null so the MIME-based extension
            // is tried next.
            val extensionFromName = displayName?.substringAfterLast('.', missingDelimiterValue = "")
                ?.takeIf { it.isNotBlank() }
                ?.lowercase(Locale.ROOT)
            val mimeType = context.contentResolver.getType(sourceUri)
            val extensionFromMime = mimeType
                ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            // The order of preference is the name's extension, then the extension mapped from the
            // provider's MIME type, then the literal "audio".
            val finalExtension = extensionFromName ?: extensionFromMime ?: DEFAULT_AUDIO_EXTENSION

            // The provider's own MIME type wins. Otherwise the type is looked up from the chosen
            // extension, and octet-stream is used when the map has no entry.
            val resolvedMimeType = mimeType
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(finalExtension)
                ?: DEFAULT_AUDIO_MIME

            // A non-blank display name is used as is, trimmed. For example, "theme" stays "theme"
            // and finalExtension is not appended; the extension only matters when no name could be
            // resolved.
            val targetFileName = buildTargetFileName(displayName, finalExtension)
            val targetFile = createAudioFile(audioFolder, targetFileName, resolvedMimeType)
                ?: return@withContext BackgroundAudioSaveResult.Error(BackgroundAudioError.WriteFailed)

            val copyError = copyWithSizeLimit(
                sourceUri = sourceUri,
                destUri = targetFile.uri,
                maxBytes = MAX_BACKGROUND_AUDIO_BYTES
            )

            // The partly written document is deleted, so a file that is too large or a broken copy
            // leaves no truncated file in the audio folder.
            if (copyError != null) {
                targetFile.delete()
                return@withContext BackgroundAudioSaveResult.Error(copyError)
            }

            BackgroundAudioSaveResult.Success(uri = targetFile.uri.toString())
        }.getOrElse { throwable ->
            Log.e(TAG, "Unexpected failure while saving background audio from $sourceUri", throwable)
            // Any exception thrown inside runCatching, including from the repository or a
            // DocumentFile call, is logged and reported as WriteFailed.
            BackgroundAudioSaveResult.Error(BackgroundAudioError.WriteFailed)
        }
    }

    /**
     * A missing assets path, a missing audio folder, or a null uriString all count as success,
     * because there is nothing to delete.
     */
    suspend fun deleteBackgroundAudio(uriString: String?): Result<Unit> = withContext(Dispatchers.IO) {
        val assetsBasePath = scrapingSettingsRepository.getAssetsBasePath()
            ?: return@withContext Result.success(Unit)

        val audioFolder = getAudioFolder(assetsBasePath)
            ?: return@withContext Result.success(Unit)

        val targetUri = uriString?.let(Uri::parse)

        runCatching {
            if (targetUri != null) {
                // Try to delete by name first
                val fileName = DocumentFile.fromSingleUri(context, targetUri)?.name
                // The lookup is by name inside the audio folder only. If a name resolves but no
                // such file exists there, nothing is deleted and the result is still success.
                val documentFile = fileName?.let(audioFolder::findFile)

                if (documentFile != null && documentFile.exists()) {
                    documentFile.delete()
                } else if (fileName == null) {
                    // Unable to resolve by name: fallback to deleting the document itself
                    val fallback = DocumentFile.fromSingleUri(context, targetUri)
                    // Only when no name could be read is the document at targetUri deleted
                    // directly, whichever folder it lives in.
                    fallback?.delete()
                }
            }
        }
    }

    /**
     * Only regular files are listed, sorted by name ignoring case. A missing folder or any failure
     * while listing gives an empty list.
     */
    suspend fun listBackgroundAudioFiles(): List<BackgroundAudioFile> = withContext(Dispatchers.IO) {
        val assetsBasePath = scrapingSettingsRepository.getAssetsBasePath()
            ?: return@withContext emptyList()

        val audioFolder = getAudioFolder(assetsBasePath)
            ?: return@withContext emptyList()

        runCatching {
            audioFolder.listFiles()
                .filter(DocumentFile::isFile)
                .map(::toBackgroundAudioFile)
                .sortedBy { it.name.lowercase(Locale.ROOT) }
        }.onFailure { throwable ->
            Log.w(TAG, "Failed to list background audio files", throwable)
        }.getOrDefault(emptyList())
    }

    private fun toBackgroundAudioFile(file: DocumentFile): BackgroundAudioFile {
        // The name falls back to the URI's last path segment, then to "background_music".
        val name = file.name ?: file.uri.lastPathSegment ?: DEFAULT_AUDIO_BASE_NAME
        // The size stays null when length() throws, so one unreadable file does not fail the whole
        // listing.
        val size = runCatching { file.length() }.getOrNull()
        return BackgroundAudioFile(
            name = name,
            uri = file.uri.toString(),
            sizeBytes = size
        )
    }

    /**
     * Asks the content provider for the DISPLAY_NAME column. It needs the column to exist (index
     * not -1) and at least one row. On any query error or an empty result it falls back to
     * DocumentFile's name, and then to null.
     */
    private fun resolveDisplayName(sourceUri: Uri): String? {
        val resolver = context.contentResolver
        val name = try {
            resolver.query(sourceUri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index != -1 && cursor.moveToFirst()) {
                        cursor.getString(index)
                    } else {
                        null
                    }
                }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to resolve display name for $sourceUri", e)
            null
        }

        return name ?: runCatching {
            DocumentFile.fromSingleUri(context, sourceUri)?.name
        }.onFailure { throwable ->
            Log.w(TAG, "Failed to resolve fallback display name for $sourceUri", throwable)
        }.getOrNull()
    }

    /**
     * For example, "  Intro.ogg " becomes "Intro.ogg". A null or blank name with extension "mp3"
     * becomes "background_music.mp3", and a blank extension becomes "background_music.audio".
     */
    private fun buildTargetFileName(sourceName: String?, extension: String): String {
        val safeName = sourceName?.trim().takeUnless { it.isNullOrBlank() }
        return safeName ?: "$DEFAULT_AUDIO_BASE_NAME.${extension.ifBlank { DEFAULT_AUDIO_EXTENSION }}"
    }

    /**
     * This is the read-only lookup used by delete and list; it never creates folders. Both "media"
     * and "audio" must exist and be directories, otherwise the result is null.
     */
    private fun getAudioFolder(basePath: String): DocumentFile? {
        val baseFolder = getTreeFolder(basePath) ?: return null
        var mediaFolder = baseFolder.findFile(MEDIA_FOLDER_NAME)
        if (mediaFolder == null || !mediaFolder.isDirectory) {
            mediaFolder = null
        }
        return mediaFolder?.findFile(AUDIO_FOLDER_NAME)?.takeIf { it.isDirectory }
    }

    /**
     * Existing directories are reused and missing ones are created, media first and then audio
     * inside it. Only SecurityException is caught here; other exceptions reach
     * saveBackgroundAudio's runCatching.
     */
    private fun getOrCreateAudioFolder(basePath: String): DocumentFile? {
        val baseFolder = getTreeFolder(basePath) ?: return null

        if (!baseFolder.canWrite()) {
            Log.w(TAG, "Assets base folder does not report write access: ${baseFolder.uri}")
        }

        val mediaFolder = try {
            baseFolder.findFile(MEDIA_FOLDER_NAME)?.takeIf { it.isDirectory }
                ?: baseFolder.createDirectory(MEDIA_FOLDER_NAME)
        } catch (e: SecurityException) {
            Log.e(TAG, "Permission denied when creating media folder", e)
            null
        }

        if (mediaFolder == null) {
            return null
        }

        return try {
            mediaFolder.findFile(AUDIO_FOLDER_NAME)?.takeIf { it.isDirectory }
                ?: mediaFolder.createDirectory(AUDIO_FOLDER_NAME)
        } catch (e: SecurityException) {
            Log.e(TAG, "Permission denied when creating audio folder", e)
            null
        }
    }

    /**
     * A malformed string, or any exception from building the tree DocumentFile, is logged and
     * turned into null.
     */
    private fun getTreeFolder(uriString: String): DocumentFile? {
        return try {
            DocumentFile.fromTreeUri(context, Uri.parse(uriString))
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse assets folder URI: $uriString", e)
            null
        }
    }

    private fun createAudioFile(
        folder: DocumentFile,
        fileName: String,
        mimeType: String
    ): DocumentFile? {
        // The same de-duplicated name is used for both attempts. The first attempt uses the
        // resolved MIME type, and a second uses octet-stream only if the first returned null or
        // threw and was not already octet-stream.
        val uniqueFileName = findAvailableFileName(folder, fileName)
        val primaryResult = runCatching {
            folder.createFile(mimeType, uniqueFileName)
        }
        primaryResult.exceptionOrNull()?.let { throwable ->
            Log.w(TAG, "Failed to create audio file with mimeType=$mimeType", throwable)
        }
        val primary = primaryResult.getOrNull()
        if (primary != null) {
            return primary
        }

        if (mimeType == DEFAULT_AUDIO_MIME) {
            return null
        }

        val fallbackResult = runCatching { folder.createFile(DEFAULT_AUDIO_MIME, uniqueFileName) }
        fallbackResult.exceptionOrNull()?.let { throwable ->
            Log.w(TAG, "Failed to create audio file with fallback mimeType=$DEFAULT_AUDIO_MIME", throwable)
        }
        return fallbackResult.getOrNull()
    }

    private fun findAvailableFileName(folder: DocumentFile, fileName: String): String {
        // For "theme.mp3" the base is "theme" and the extension "mp3". With no dot, the base is
        // the whole name and the extension is empty. For "a.tar.gz" only "gz" counts as the
        // extension.
        val base = fileName.substringBeforeLast('.')
        val extension = fileName.substringAfterLast('.', missingDelimiterValue = "")
        if (folder.findFile(fileName) == null) {
            return fileName
        }

        // Tries "-1" through "-50" before the extension. If "theme.mp3" exists, it tries
        // "theme-1.mp3", then "theme-2.mp3", and so on. Each try is one findFile call, so there
        // are at most 51 lookups.
        repeat(MAX_FILENAME_ATTEMPTS) { attempt ->
            val index = attempt + 1
            val candidate = if (extension.isBlank()) {
                "$base-$index"
            } else {
                "$base-$index.$extension"
            }
            if (folder.findFile(candidate) == null) {
                return candidate
            }
        }

        // When all 50 candidates are taken, the original name is returned unchanged and passed to
        // createFile.
        return fileName
    }

    private fun copyWithSizeLimit(
        sourceUri: Uri,
        destUri: Uri,
        maxBytes: Long
    ): BackgroundAudioError? {
        // Binds the two stream factories to the content resolver. The URI strings are used only in
        // log messages.
        return copyFromStreamProviders(
            openInput = { context.contentResolver.openInputStream(sourceUri) },
            openOutput = { context.contentResolver.openOutputStream(destUri) },
            maxBytes = maxBytes,
            sourceDescription = sourceUri.toString(),
            destinationDescription = destUri.toString()
        )
    }

    companion object {
        private const val TAG = "BackgroundAudioStore"
        private const val MEDIA_FOLDER_NAME = "media"
        private const val AUDIO_FOLDER_NAME = "audio"
        private const val DEFAULT_AUDIO_BASE_NAME = "background_music"
        /**
         * This is used as the extension when neither the name nor the MIME type gives one.
         */
        private const val DEFAULT_AUDIO_EXTENSION = "audio"
        private const val DEFAULT_AUDIO_MIME = "application/octet-stream"
        private const val COPY_BUFFER_SIZE = 8 * 1024
        private const val MAX_FILENAME_ATTEMPTS = 50
        const val MAX_BACKGROUND_AUDIO_MB = 20
        /**
         * 20 × 1024 × 1024 = 20,971,520 bytes. It is converted to Long before multiplying.
         */
        const val MAX_BACKGROUND_AUDIO_BYTES: Long = MAX_BACKGROUND_AUDIO_MB.toLong() * 1024L * 1024L

        /**
         * The running total is checked before each write, so a chunk that would pass the cap is
         * never written. A stream of exactly maxBytes passes, because the test is strictly
         * greater-than. On FileTooLarge, earlier chunks remain in output, and cleanup is left to
         * the caller. A read of 0 bytes ends the loop just as end-of-stream (-1) does.
         */
        internal fun copyStreamWithSizeLimit(
            input: InputStream,
            output: OutputStream,
            maxBytes: Long,
            bufferSize: Int = COPY_BUFFER_SIZE
        ): BackgroundAudioError? {
            val buffer = ByteArray(bufferSize)
            var totalBytes = 0L
            while (true) {
                val bytesRead = input.read(buffer)
                if (bytesRead <= 0) break
                totalBytes += bytesRead.toLong()
                if (totalBytes > maxBytes) {
                    return BackgroundAudioError.FileTooLarge
                }
                output.write(buffer, 0, bytesRead)
            }
            return null
        }

        // Logging is wrapped in runCatching so a failing logger never breaks the copy
        internal fun copyFromStreamProviders(
            openInput: () -> InputStream?,
            openOutput: () -> OutputStream?,
            maxBytes: Long,
            sourceDescription: String = "source",
            destinationDescription: String = "destination",
            bufferSize: Int = COPY_BUFFER_SIZE
        ): BackgroundAudioError? {
            // The input is opened first. An exception or a null stream maps to ReadFailed, and no
            // output is opened in that case.
            val input = try {
                openInput()
            } catch (e: Exception) {
                runCatching { Log.w(TAG, "Failed to open input stream for $sourceDescription", e) }
                return BackgroundAudioError.ReadFailed
            } ?: run {
                runCatching { Log.w(TAG, "openInput returned null for $sourceDescription") }
                return BackgroundAudioError.ReadFailed
            }

            // use closes the input on every path. Each return@use value becomes the function's
            // result.
            return input.use { stream ->
                val output = try {
                    openOutput()
                } catch (e: Exception) {
                    runCatching { Log.w(TAG, "Failed to open output stream for $destinationDescription", e) }
                    return@use BackgroundAudioError.WriteFailed
                } ?: run {
                    runCatching { Log.w(TAG, "openOutput returned null for $destinationDescription") }
                    return@use BackgroundAudioError.WriteFailed
                }

                // Opening the output fails as WriteFailed. Any exception during the copy itself,
                // including read errors, also maps to WriteFailed. The output is closed before the
                // input.
                output.use { out ->
                    runCatching { copyStreamWithSizeLimit(stream, out, maxBytes, bufferSize) }
                        .getOrElse { throwable ->
                            runCatching {
                                Log.w(TAG, "Failed while copying background audio to $destinationDescription", throwable)
                            }
                            BackgroundAudioError.WriteFailed
                        }
                }
            }
        }
    }
}
