/*
 * Reads a multipart body that must hold exactly one file part. Each part goes to consumePart and
 * is disposed afterward. consumePart hands the first file to the caller's stage callback and marks
 * everything else invalid. Once all parts are read, one valid staged file is committed and its
 * value returned; otherwise the staged file is discarded and Invalid is returned. Discards run
 * under NonCancellable so cancellation cannot skip cleanup.
 */
package com.obnelia.launcher.webupload

import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal object WebUploadSingleFileMultipart {

    sealed interface Outcome<out T> {
        data class File<T>(val value: T) : Outcome<T>
        data object Invalid : Outcome<Nothing>
    }

    suspend fun <T> read(
        multipart: MultiPartData,
        stage: suspend (PartData.FileItem) -> WebUploadStagedFile<out T>,
    ): Outcome<T> {
        val state = State<T>()
        // Set only after commit returns, so a failing commit still leads to a discard in the catch
        // block.
        var committed = false
        try {
            var part = multipart.readPart()
            while (part != null) {
                try {
                    consumePart(part, state, stage)
                } finally {
                    part.dispose()
                }
                part = multipart.readPart()
            }

            val staged = state.staged
            // Any extra part makes the whole upload Invalid, e.g. a file followed by a form field.
            if (!state.invalid && state.fileParts == 1 && staged != null) {
                val value = staged.commit()
                committed = true
                return Outcome.File(value)
            }
            withContext(NonCancellable) { staged?.discard() }
            return Outcome.Invalid
        } catch (error: Throwable) {
            // Anything that failed before a successful commit must not leave a staged file behind.
            if (!committed) {
                withContext(NonCancellable) { state.staged?.discard() }
            }
            throw error
        }
    }

    private suspend fun <T> consumePart(
        part: PartData,
        state: State<T>,
        stage: suspend (PartData.FileItem) -> WebUploadStagedFile<out T>,
    ) {
        val item = part as? PartData.FileItem
        // Only the first part, while the state is still valid and no file has been counted, is
        // staged.
        val isExpectedFile = !state.invalid && state.fileParts == 0 && item != null
        if (!isExpectedFile) {
            state.invalid = true
            if (part is PartData.FileItem) {
                // Unwanted file and binary parts are read through with no byte limit; other part
                // kinds are only disposed.
                WebUploadPartStreamer.discard(part, Long.MAX_VALUE)
            } else if (part is PartData.BinaryItem) {
                WebUploadPartStreamer.discard(part, Long.MAX_VALUE)
            }
            return
        }
        state.fileParts += 1
        // If stage throws, staged stays null and the exception propagates out of read.
        state.staged = stage(requireNotNull(item))
    }

    private data class State<T>(
        var staged: WebUploadStagedFile<out T>? = null,
        var fileParts: Int = 0,
        var invalid: Boolean = false,
    )
}
