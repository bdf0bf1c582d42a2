/*
 * Handles the web upload feature's per-game work: reading a game's details, applying metadata
 * edits, and staging cover uploads, all on the IO dispatcher. Every operation first looks up the
 * ROM in RomRepository and stops early if it is missing. applyEdit compares the stored state with
 * the normalized requested state through WebUploadEditValidation, writes only the parts that
 * differ, then emits GameUpdated events and a platform update. stageCover writes the upload to a
 * cache temp file, checks it, and returns a PendingCover that keeps the file until commit saves it
 * or discard deletes it.
 */
package com.obnelia.launcher.webupload

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.StatFs
import android.util.Log
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repositories.GameMediaRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.OutputStream
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class WebUploadEditsImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val romRepository: RomRepository,
    private val gameMediaRepository: GameMediaRepository,
    private val appEventBus: AppEventBus,
    private val webUploadEvents: WebUploadEvents,
) : WebUploadEdits {

    override suspend fun detail(platformId: String, romId: String): WebUploadEdits.GameDetail? =
        withContext(Dispatchers.IO) {
            // A missing ROM yields null rather than an exception.
            val rom = romRepository.getRomById(romId, platformId) ?: return@withContext null
            val cover = gameMediaRepository.getEffectiveCoverUri(romId, platformId)
            // name prefers the custom name and falls back to the display name; hasCover depends
            // only on whether an effective cover URI exists.
            WebUploadEdits.GameDetail(
                id = rom.id,
                name = rom.customName ?: rom.displayName,
                customName = rom.customName,
                displayName = rom.displayName,
                genre = rom.scrapedGenre,
                releaseDate = rom.scrapedReleaseDate,
                publisher = rom.scrapedPublisher,
                developer = rom.scrapedDeveloper,
                description = rom.scrapedDescription,
                isFavorite = rom.isFavorite,
                isHidden = rom.isHidden,
                hasCover = cover != null,
            )
        }

    override suspend fun applyEdit(
        platformId: String,
        romId: String,
        edit: WebUploadEdits.MetadataEdit,
    ): Boolean = withContext(Dispatchers.IO) {
        val rom = romRepository.getRomById(romId, platformId) ?: return@withContext false
        // The baseline comes from the stored ROM, so the comparison below is against persisted
        // values, not values the client sent earlier.
        val current = editableState(rom)
        val next = WebUploadEditValidation.EditableState(
            customName = WebUploadEditValidation.normalizeCustomName(edit.customName, rom.displayName),
            genre = WebUploadEditValidation.clearable(edit.genre),
            releaseDate = WebUploadEditValidation.clearable(edit.releaseDate),
            publisher = WebUploadEditValidation.clearable(edit.publisher),
            developer = WebUploadEditValidation.clearable(edit.developer),
            description = WebUploadEditValidation.clearable(edit.description),
            isFavorite = edit.isFavorite,
            isHidden = edit.isHidden,
        )
        // Each write below runs only if its type is present, so an edit that changes nothing
        // writes nothing and emits no events.
        val types = WebUploadEditValidation.updateTypesFor(current, next)
        if (GameUpdateType.NAME_CHANGED in types) {
            romRepository.updateCustomName(romId, platformId, next.customName)
        }
        if (GameUpdateType.METADATA_CHANGED in types) {
            gameMediaRepository.updateUserMetadata(
                romId,
                platformId,
                next.genre,
                next.releaseDate,
                next.publisher,
                next.developer,
                next.description,
            )
        }
        if (GameUpdateType.FAVORITE_CHANGED in types) {
            romRepository.setFavorite(romId, platformId, next.isFavorite)
        }
        if (GameUpdateType.HIDDEN in types) {
            romRepository.setGameHidden(romId, platformId, next.isHidden)
        }
        // One event is emitted per change type, and favoriteStatus is set only on the
        // FAVORITE_CHANGED event; for example, a rename plus favoriting emits two events, and only
        // the second carries true.
        types.forEach { type ->
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = romId,
                    platformId = platformId,
                    updateType = type,
                    favoriteStatus = next.isFavorite.takeIf { type == GameUpdateType.FAVORITE_CHANGED },
                )
            )
        }
        // The platform update fires once however many types changed, and the method returns true
        // whenever the ROM exists, even if nothing changed.
        if (types.isNotEmpty()) webUploadEvents.emitPlatformUpdated(platformId)
        true
    }

    override suspend fun stageCover(
        platformId: String,
        romId: String,
        fileName: String,
        writer: suspend (OutputStream) -> Long,
    ): WebUploadStagedFile<WebUploadEdits.CoverResult> = withContext(Dispatchers.IO) {
        val rom = romRepository.getRomById(romId, platformId)
        // A missing ROM finishes immediately with NOT_FOUND, before any temp file exists.
        if (rom == null) return@withContext WebUploadStagedFile.completed(WebUploadEdits.CoverResult.NOT_FOUND)

        // If extensionOf returns a blank string, the temp file gets the "img" extension.
        val extension = WebUploadEditValidation.extensionOf(fileName)
            .ifBlank { "img" }
        // System.nanoTime gives each staging its own file name in the cache directory.
        val temp = File(context.cacheDir, "wu_cover_${System.nanoTime()}.$extension")
        try {
            // If free space cannot be read, the upload fails with IO_ERROR instead of skipping the
            // space check.
            val freeBytes = runCatching { StatFs(context.cacheDir.path).availableBytes }.getOrNull()
                ?: return@withContext WebUploadStagedFile.completed(WebUploadEdits.CoverResult.IO_ERROR)
            // Covers are limited to 20 MiB.
            val budget = WebUploadValidation.uploadBudgetBeforeReserve(
                freeBytes,
                20_971_520L,
            ) ?: return@withContext WebUploadStagedFile.completed(WebUploadEdits.CoverResult.IO_ERROR)
            // A budget of zero or less means there is no room, so the upload is rejected before
            // the temp file is opened.
            if (budget <= 0L) return@withContext WebUploadStagedFile.completed(WebUploadEdits.CoverResult.IO_ERROR)

            // The writer only sees a stream bounded by the budget; if it overflows with
            // WebUploadTooLargeException, that is handled in the catch below. use closes the file
            // before the header is read back.
            val written = temp.outputStream().use { output -> writer(WebUploadBoundedOutputStream(output, budget)) }
            val header = readHeader(temp)
            // Only the bounds are decoded. For an undecodable file, BitmapFactory leaves the sizes
            // at -1, and isSafeImageDimensions decides what happens then.
            val (width, height) = readImageDimensions(temp)
            val safeDimensions = WebUploadEditValidation.isSafeImageDimensions(width, height)
            // 20,971,520 is 20 × 1024 × 1024. An empty upload of 0 bytes fails the range check, as
            // does anything over the limit.
            val imageSafe = written in 1..20_971_520L &&
                WebUploadEditValidation.isAcceptedImage(fileName, header) &&
                safeDimensions
            if (!imageSafe) {
                temp.delete()
                return@withContext WebUploadStagedFile.completed(
                    WebUploadEdits.CoverResult.INVALID_IMAGE,
                    bytes = written,
                )
            }
            // On success the temp file is kept, and deleting it becomes PendingCover's job.
            PendingCover(temp, platformId, romId, written)
        } catch (cancelled: CancellationException) {
            temp.delete()
            throw cancelled
        } catch (tooLarge: WebUploadTooLargeException) {
            Log.w(TAG, "Cover rejected because it exceeds the size limit")
            temp.delete()
            WebUploadStagedFile.completed(WebUploadEdits.CoverResult.INVALID_IMAGE)
        } catch (error: Throwable) {
            Log.e(TAG, "Cover upload failed")
            temp.delete()
            WebUploadStagedFile.completed(WebUploadEdits.CoverResult.IO_ERROR)
        }
    }

    /**
     * Holds one staged cover file; both commit and discard delete it.
     */
    private inner class PendingCover(
        private val temp: File,
        private val platformId: String,
        private val romId: String,
        override val bytes: Long,
    ) : WebUploadStagedFile<WebUploadEdits.CoverResult> {
        override suspend fun commit(): WebUploadEdits.CoverResult = withContext(Dispatchers.IO) {
            try {
                // The staged file is passed to the repository as a file URI.
                val result = gameMediaRepository.saveMediaFromUri(
                    sourceUri = Uri.fromFile(temp),
                    platformId = platformId,
                    romId = romId,
                    mediaType = MediaType.COVER,
                )
                // A failed Result maps to IO_ERROR. Events fire only after a successful save.
                if (result.isFailure) {
                    Log.e(TAG, "Cover save failed")
                    WebUploadEdits.CoverResult.IO_ERROR
                } else {
                    appEventBus.tryEmitData(
                        DataEvent.GameUpdated(
                            romId = romId,
                            platformId = platformId,
                            updateType = GameUpdateType.COVER_ART_CHANGED,
                        )
                    )
                    webUploadEvents.emitPlatformUpdated(platformId)
                    WebUploadEdits.CoverResult.SUCCESS
                }
            } finally {
                temp.delete()
            }
        }

        override suspend fun discard() {
            withContext(Dispatchers.IO) { temp.delete() }
        }
    }

    /**
     * Copies the stored fields into the same shape that applyEdit builds, so updateTypesFor
     * compares like with like.
     */
    private fun editableState(rom: RomEntry) = WebUploadEditValidation.EditableState(
        customName = rom.customName,
        genre = rom.scrapedGenre,
        releaseDate = rom.scrapedReleaseDate,
        publisher = rom.scrapedPublisher,
        developer = rom.scrapedDeveloper,
        description = rom.scrapedDescription,
        isFavorite = rom.isFavorite,
        isHidden = rom.isHidden,
    )

    /**
     * Reads up to HEADER_BYTES bytes in a loop because read may return fewer than requested. A
     * shorter file yields a shorter array; for example, a 5-byte file returns 5 bytes.
     */
    private fun readHeader(file: File): ByteArray {
        val buffer = ByteArray(HEADER_BYTES)
        var offset = 0
        file.inputStream().use { input ->
            while (offset < buffer.size) {
                val read = input.read(buffer, offset, buffer.size - offset)
                if (read < 0) break
                offset += read
            }
        }
        return if (offset == buffer.size) buffer else buffer.copyOf(offset)
    }

    private fun readImageDimensions(file: File): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, no bitmap is returned, so the result is ignored and the
        // sizes are read from options.
        BitmapFactory.decodeFile(file.path, options)
        return options.outWidth to options.outHeight
    }

    companion object {
        private const val TAG = "WebUploadEdits"
        /**
         * Length of the file header passed to isAcceptedImage.
         */
        private const val HEADER_BYTES = 12
    }
}
