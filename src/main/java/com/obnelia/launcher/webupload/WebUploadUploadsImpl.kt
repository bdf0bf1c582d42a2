/*
 * Handles browser uploads and deletes for a platform's ROM folders. It finds the writable target
 * directories, works out which file extensions are allowed, writes each upload to a temp-suffixed
 * document and deletes games. stageStore writes the bytes through a size-bounded stream and
 * returns either an already completed failure or a PendingRomUpload. The caller must then commit
 * the pending upload, which renames it to its final name, or discard it. Batch commits and deletes
 * both request a debounced rescan, and cleanStrayTemps removes leftover temp files. All storage
 * and repository work runs on Dispatchers.IO.
 */
package com.obnelia.launcher.webupload

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Log

import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.roms.PlatformExtensionResolver
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.IOException
import java.io.OutputStream
import java.net.URLDecoder
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * As a singleton, this class keeps one rescanCoordinator for every request, and that coordinator
 * runs on applicationScope rather than on the caller's coroutine.
 */
@Singleton
class WebUploadUploadsImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val writability: RomFolderWritability,
    private val scanRomsUseCase: ScanRomsUseCase,
    private val appEventBus: AppEventBus,
    private val webUploadEvents: WebUploadEvents,
    private val applicationScope: CoroutineScope
) : WebUploadUploads {

    private val contentResolver get() = context.contentResolver

    /**
     * Both deleteGame and onBatchCommitted feed this one coordinator, which is given the 1,200 ms
     * RESCAN_DEBOUNCE_MS window.
     */
    private val rescanCoordinator = WebUploadRescanCoordinator(
        scope = applicationScope,
        debounceMs = RESCAN_DEBOUNCE_MS,
        rescan = { platformId ->
            // Rescan the platform, then notify the library and the upload clients.
            runCatching {
                // If the scan throws, neither event below is emitted, and the failure is only
                // logged.
                scanRomsUseCase(platformId)
                appEventBus.emitData(DataEvent.PlatformGamesUpdated(platformId))
                webUploadEvents.emitPlatformUpdated(platformId)
            }.onFailure { error ->
                Log.e(TAG, "Post-upload rescan failed")
            }
        }
    )

    /**
     * Returns null when the platform is unknown, but an empty list when it has no writable
     * folders. Folders whose directory cannot be resolved are dropped.
     */
    override suspend fun targetsFor(platformId: String): List<WebUploadUploads.Target>? =
        withContext(Dispatchers.IO) {
            val details = platformRepository.getPlatformWithDetails(platformId)
                ?: return@withContext null
            // The persisted grants are read once and then reused for every folder in the filter.
            val grants = writability.persistedGrants()
            RomFolderWritability
                .selectWritable(details.romFolders, grants) { it.folderPath }
                .mapNotNull { folder ->
                    val dir = WebUploadSaf.resolveDir(folder.folderPath, folder.subfolderDocId)
                        ?: return@mapNotNull null
                    // The label comes from folderLabel, so it shows the decoded subfolder id when
                    // one is set, otherwise the decoded tree part.
                    WebUploadUploads.Target(
                        folderId = folder.id,
                        label = folderLabel(folder.folderPath, folder.subfolderDocId),
                        dir = dir
                    )
                }
        }

    /**
     * An unknown platform yields an empty set, so no extension is allowed for it.
     */
    override suspend fun allowedExtensions(platformId: String): Set<String> =
        withContext(Dispatchers.IO) {
            val details = platformRepository.getPlatformWithDetails(platformId)
                ?: return@withContext emptySet()
            val internalName = details.platform.internalName
            val customExtensions = PlatformExtensionResolver.parseExtensionCsv(details.platform.customExtensions)
            // The effective exclusions take the custom extensions into account, so the resolver
            // decides how the two lists interact.
            val excluded = PlatformExtensionResolver.effectiveExcludedExtensions(
                PlatformExtensionResolver.parseExtensionCsv(details.platform.excludedExtensions),
                customExtensions
            )
            // The result is lowercased before the exclusions are subtracted. For example, resolved
            // {"ZIP", "7z"} becomes {"zip", "7z"}, and removing {"7z"} leaves {"zip"}.
            PlatformExtensionResolver
                .resolve(
                    jsonExtensions = platformJsonRepository.getSupportedExtensions(internalName),
                    customExtensions = customExtensions,
                    isCustomPlatform = details.platform.isCustom,
                    allKnownExtensions = { platformJsonRepository.allKnownExtensions },
                    legacyExtensions = {
                        PlatformEmulatorCompatibility.getPlatformByInternalName(internalName)
                            ?.supportedExtensions ?: emptyList()
                    }
                )
                .map { it.lowercase() }
                .toSet() - excluded
        }

    override suspend fun existingNames(target: WebUploadUploads.Target): Set<String> =
        withContext(Dispatchers.IO) {
            // Lowercasing lets a name collision check ignore case: "Game.ZIP" and "game.zip" both
            // become "game.zip".
            WebUploadSaf.childNames(contentResolver, target.dir)
                .map { it.lowercase() }
                .toSet()
        }

    /**
     * Steps: create the temp file, compute the byte budget, check the declared size, open the
     * stream, write through the bound, then verify the written count. Every failure after creation
     * deletes the temp file.
     */
    override suspend fun stageStore(
        target: WebUploadUploads.Target,
        finalName: String,
        declaredSizeBytes: Long?,
        writer: suspend (OutputStream) -> Long
    ): WebUploadStagedFile<WebUploadUploads.StoreResult> = withContext(Dispatchers.IO) {
        // For example, "game.zip" is written as "game.zip.rhupload", so incomplete bytes never sit
        // under the final name until commit renames them.
        val tempName = "$finalName$TEMP_SUFFIX"
        val tempUri = WebUploadSaf.createChild(contentResolver, target.dir, tempName)
            ?: return@withContext completedFailure(UploadReason.IO_ERROR)
        val availableBytes = WebUploadSaf.availableBytes(contentResolver, tempUri)
        // profile is the byte budget handed to the bounded stream. Null means there is no room at
        // all, so the just-created temp file is removed.
        val profile = WebUploadValidation.uploadBudgetBeforeReserve(availableBytes, MAX_UPLOAD_BYTES)
            ?: run {
                WebUploadSaf.delete(contentResolver, tempUri)
                return@withContext completedFailure(UploadReason.NO_SPACE)
            }
        if (!WebUploadValidation.hasSpaceFor(declaredSizeBytes, availableBytes)) {
            // Declared size alone can already fail the space check, so
            // do not open a provider stream or write any upload bytes.
            WebUploadSaf.delete(contentResolver, tempUri)
            return@withContext completedFailure(UploadReason.NO_SPACE)
        }
        // If the descriptor cannot be opened, the empty temp file is deleted and IO_ERROR is
        // returned.
        val pfd = WebUploadSaf.openWrite(contentResolver, tempUri)
            ?: run {
                WebUploadSaf.delete(contentResolver, tempUri)
                return@withContext completedFailure(UploadReason.IO_ERROR)
            }
        try {
            // The use block closes the descriptor before the size check. written is whatever count
            // the writer returns.
            val written = ParcelFileDescriptor.AutoCloseOutputStream(pfd).use { raw ->
                writer(WebUploadBoundedOutputStream(raw, profile))
            }
            if (!WebUploadValidation.matchesDeclaredSize(declaredSizeBytes, written)) {
                throw WebUploadSizeMismatchException()
            }
            // On success the temp file stays in place; it is renamed or deleted only by commit or
            // discard.
            PendingRomUpload(tempUri = tempUri, finalName = finalName, bytes = written)
        } catch (cause: CancellationException) {
            // Remove the temp file before propagating the cancellation.
            WebUploadSaf.delete(contentResolver, tempUri)
            throw cause
        } catch (cause: WebUploadTooLargeException) {
            // If the budget came out at, say, 10 GiB, below the 32 GiB cap, overrunning it means
            // NO_SPACE. A budget equal to the cap means TOO_LARGE.
            val reason = if (profile < MAX_UPLOAD_BYTES) {
                // The available space, not the upload cap, was the limit here.
                UploadReason.NO_SPACE
            } else {
                UploadReason.TOO_LARGE
            }
            completedFailure(storeFailure(tempUri, reason = reason))
        } catch (cause: WebUploadSizeMismatchException) {
            completedFailure(storeFailure(tempUri, reason = UploadReason.SIZE_MISMATCH))
        } catch (cause: Throwable) {
            completedFailure(
                storeFailure(
                    tempUri,
                    reason = if (cause.isOutOfSpace()) UploadReason.NO_SPACE else UploadReason.IO_ERROR
                )
            )
        }
    }

    /**
     * The result is NOT_FOUND for a missing ROM or platform, READ_ONLY outside the writable trees,
     * IO_ERROR on a parse or delete failure, and SUCCESS only after a rescan request.
     */
    override suspend fun deleteGame(platformId: String, romId: String): WebUploadUploads.DeleteResult =
        withContext(Dispatchers.IO) {
            val rom = romRepository.getRomById(romId, platformId)
                ?: return@withContext WebUploadUploads.DeleteResult.NOT_FOUND
            val details = platformRepository.getPlatformWithDetails(platformId)
                ?: return@withContext WebUploadUploads.DeleteResult.NOT_FOUND
            val grants = writability.persistedGrants()
            val writableTrees = RomFolderWritability
                .selectWritable(details.romFolders, grants) { it.folderPath }
                .map { it.folderPath }

            // Only files inside a writable granted folder may be removed; a ROM uri
            // pointing anywhere else is rejected here.
            if (!WebUploadValidation.isUnderAnyTree(rom.uri, writableTrees)) {
                return@withContext WebUploadUploads.DeleteResult.READ_ONLY
            }

            val target = runCatching { Uri.parse(rom.uri) }.getOrNull()
                ?: return@withContext WebUploadUploads.DeleteResult.IO_ERROR

            // A thrown exception and a false return from deleteDocument both become IO_ERROR, and
            // neither requests a rescan.
            val deleted = runCatching {
                DocumentsContract.deleteDocument(contentResolver, target)
            }.onFailure { error ->
                Log.e(TAG, "ROM delete failed")
            }.getOrDefault(false)

            if (!deleted) {
                return@withContext WebUploadUploads.DeleteResult.IO_ERROR
            }

            // Refresh the library through the same debounced rescan path as uploads.
            rescanCoordinator.requestRescan(platformId)
            WebUploadUploads.DeleteResult.SUCCESS
        }

    override fun onBatchCommitted(platformId: String) {
        // The committed batch triggers a debounced rescan. Commit itself never scans.
        rescanCoordinator.requestRescan(platformId)
    }

    override suspend fun cleanStrayTemps() {
        withContext(Dispatchers.IO) {
            val grants = writability.persistedGrants()
            // first() takes a single snapshot of the platform list. distinctBy ensures that
            // folders resolving to the same parent document are cleaned only once.
            val dirs = platformRepository.getAllPlatformsWithDetails()
                .first()
                .flatMap { it.romFolders }
                .filter { RomFolderWritability.isWritable(it.folderPath, grants) }
                .mapNotNull { WebUploadSaf.resolveDir(it.folderPath, it.subfolderDocId) }
                .distinctBy { it.parentDocUri.toString() }

            for (dir in dirs) {
                val cleaned = WebUploadSaf.cleanTempFiles(contentResolver, dir)
                if (cleaned > 0) {
                    Log.i(TAG, "Cleaned $cleaned incomplete upload file(s)")
                }
            }
        }
    }

    /**
     * For example, "…/tree/primary%3AROMs" yields "primary:ROMs". Without "/tree/", the whole uri
     * is used. A subfolder id, when present, replaces the base entirely, and a failed decode falls
     * back to the raw text.
     */
    private fun folderLabel(treeUri: String, subfolderDocId: String?): String {
        val treePart = treeUri.substringAfter("/tree/", "").ifEmpty { treeUri }
        val base = runCatching { URLDecoder.decode(treePart, Charsets.UTF_8.name()) }
            .getOrDefault(treePart)
        return subfolderDocId?.let {
            runCatching { URLDecoder.decode(it, Charsets.UTF_8.name()) }.getOrDefault(it)
        } ?: base
    }

    /**
     * Walks this throwable and its causes, matching either an errno of ENOSPC or an IOException
     * whose message contains "ENOSPC".
     */
    private fun Throwable.isOutOfSpace(): Boolean = generateSequence(this) { it.cause }.any {
        (it is ErrnoException && it.errno == OsConstants.ENOSPC) ||
            (it is IOException && it.message?.contains("ENOSPC", ignoreCase = true) == true)
    }

    /**
     * Logs the failure, deletes the temp file, then returns the failure for the given reason.
     */
    private fun storeFailure(
        tempUri: Uri,
        reason: UploadReason
    ): WebUploadUploads.StoreResult.Failure {
        Log.e(TAG, "Upload write failed")
        WebUploadSaf.delete(contentResolver, tempUri)
        return WebUploadUploads.StoreResult.Failure(reason)
    }

    /**
     * Early failures are wrapped with WebUploadStagedFile.completed, so stageStore has one return
     * type whether or not a temp file exists.
     */
    private fun completedFailure(
        reason: UploadReason
    ): WebUploadStagedFile<WebUploadUploads.StoreResult> =
        completedFailure(WebUploadUploads.StoreResult.Failure(reason))

    private fun completedFailure(
        result: WebUploadUploads.StoreResult.Failure
    ): WebUploadStagedFile<WebUploadUploads.StoreResult> =
        WebUploadStagedFile.completed(result)

    /**
     * Holds the written temp file between stageStore and the caller's decision. commit renames it
     * to finalName, and discard deletes it.
     */
    private inner class PendingRomUpload(
        private val tempUri: Uri,
        private val finalName: String,
        override val bytes: Long
    ) : WebUploadStagedFile<WebUploadUploads.StoreResult> {
        override suspend fun commit(): WebUploadUploads.StoreResult = withContext(Dispatchers.IO) {
            try {
                // A null result from rename is treated as failure and goes through the catch
                // below, which deletes the temp file.
                if (WebUploadSaf.rename(contentResolver, tempUri, finalName) == null) {
                    throw IOException("upload commit failed")
                }
                WebUploadUploads.StoreResult.Success(bytes)
            } catch (cause: CancellationException) {
                // Remove the temp file before propagating the cancellation.
                WebUploadSaf.delete(contentResolver, tempUri)
                throw cause
            } catch (cause: Throwable) {
                // Any commit failure other than cancellation deletes the temp file and reports
                // IO_ERROR.
                storeFailure(tempUri, UploadReason.IO_ERROR)
            }
        }

        // Deletes the temp file without renaming it.
        override suspend fun discard() {
            withContext(Dispatchers.IO) {
                WebUploadSaf.delete(contentResolver, tempUri)
            }
        }
    }

    /**
     * MAX_UPLOAD_BYTES is 32 × 1024³ = 34,359,738,368 bytes. It is passed as the cap to
     * uploadBudgetBeforeReserve, and it decides between TOO_LARGE and NO_SPACE.
     */
    companion object {
        // Incomplete uploads carry this suffix until they are committed (renamed).
        private const val TEMP_SUFFIX = ".rhupload"

        // Upper bound for a single upload.
        private const val MAX_UPLOAD_BYTES = 32L * 1024 * 1024 * 1024
        private const val TAG = "WebUploadUploads"

        /**
         * Debounce window for post-upload rescans.
         */
        private const val RESCAN_DEBOUNCE_MS = 1_200L
    }
}
