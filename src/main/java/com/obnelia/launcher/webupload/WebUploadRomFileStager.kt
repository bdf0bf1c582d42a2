/*
 * Turns one multipart file item into a staged upload result. The name is checked against the
 * allowed extensions and the caller's set of names already taken, and a rejection yields a
 * finished error result without touching the store. An accepted name is streamed into the store,
 * and the store's outcome is mapped to an "ok" or "error" DTO.
 */
package com.obnelia.launcher.webupload

import com.obnelia.launcher.webupload.WebUploadApi.UploadResultDto
import io.ktor.http.content.PartData

/**
 * Stages one ROM file part: validates its name and size, then streams it into
 * the upload store through a size-bounded output stream.
 */
internal class WebUploadRomFileStager(
    private val uploads: WebUploadUploads,
    private val maxFileBytes: Long,
) {
    suspend fun stage(
        target: WebUploadUploads.Target,
        part: PartData.FileItem,
        allowedExtensions: Set<String>,
        existingNames: MutableSet<String>,
        declaredSize: Long?,
    ): WebUploadStagedFile<WebUploadApi.UploadResultDto> {
        val decision = WebUploadValidation.evaluate(
            rawName = part.originalFileName,
            allowedExtensions = allowedExtensions,
            existingNamesLower = existingNames,
            declaredSizeBytes = declaredSize,
            availableBytes = null,
        )
        if (decision is WebUploadValidation.Decision.Reject) {
            return WebUploadStagedFile.completed(
                errorResult(decision.fileName, decision.reason),
            )
        }
        val fileName = (decision as WebUploadValidation.Decision.Accept).fileName
        // The declared size is handed to the store, while the bounded wrapper caps the bytes
        // actually copied at maxFileBytes, whatever the part claims.
        val staged = uploads.stageStore(target, fileName, declaredSize) { output ->
            WebUploadPartStreamer.copy(
                part,
                WebUploadBoundedOutputStream(output, maxFileBytes),
            )
        }
        return staged.mapResult { store ->
            when (store) {
                is WebUploadUploads.StoreResult.Success -> {
                    // This changes the caller's set, and only after a successful store. The name
                    // is lowercased to match how the set is passed as existingNamesLower, so a
                    // later part with the same name is checked against it.
                    existingNames += fileName.lowercase()
                    UploadResultDto(
                        name = fileName,
                        status = "ok",
                        bytes = store.bytes,
                    )
                }
                is WebUploadUploads.StoreResult.Failure ->
                    errorResult(fileName, store.reason)
            }
        }
    }

    /**
     * Error results carry reason.name in lower case and set no byte count.
     */
    private fun errorResult(
        fileName: String,
        reason: UploadReason,
    ): UploadResultDto = UploadResultDto(
        name = fileName,
        status = "error",
        reason = reason.name.lowercase(),
    )
}
