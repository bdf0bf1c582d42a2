package com.obnelia.launcher.webupload

import java.io.OutputStream

/**
 * ROM upload engine choosing where a ROM is stored.
 */
interface WebUploadUploads {

    /** One writable ROM destination: an internal folder or a SAF tree. */
    data class Target(val folderId: String, val label: String, val dir: WebUploadSaf.Dir)

    /**
     * Writable ROM destinations for uploads on [platformId].
     */
    suspend fun targetsFor(platformId: String): List<Target>?

    /** Names already present in [target] (lowercased) for duplicate checks. */
    suspend fun existingNames(target: Target): Set<String>

    /** Lowercase extensions accepted on [platformId]. */
    suspend fun allowedExtensions(platformId: String): Set<String>

    /** Cleanup of leftover `*.rhupload` temps. */
    suspend fun cleanStrayTemps()

    /**
     * Prepare one upload as a staged file that can later be committed or discarded.
     */
    suspend fun stageStore(
        target: Target,
        finalName: String,
        declaredSizeBytes: Long?,
        writer: suspend (OutputStream) -> Long,
    ): WebUploadStagedFile<StoreResult>

    sealed interface StoreResult {
        data class Success(val bytes: Long) : StoreResult
        data class Failure(val reason: UploadReason) : StoreResult
    }

    /** Called after uploads to [platformId] have been committed. */
    fun onBatchCommitted(platformId: String)

    enum class DeleteResult { SUCCESS, NOT_FOUND, READ_ONLY, IO_ERROR }

    /** Remove a game from [platformId]. */
    suspend fun deleteGame(platformId: String, romId: String): DeleteResult
}
