/*
 * Reads a multipart upload whose Content-Length is within a limit and passes its parts to
 * WebUploadSingleFileMultipart.read, turning each failure into an Outcome. read checks the header
 * with validateLength, and only an accepted length reaches readKnownLength. readKnownLength starts
 * Ktor's multipart parser on the request body and wraps the parser's event channel in
 * StreamingParts, which hands out each part as a FileItem. Parser, I/O and argument errors become
 * Invalid, WebUploadTooLargeException becomes TooLarge, and cancellation is rethrown.
 */
package com.obnelia.launcher.webupload

import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.http.cio.CIOHeaders
import io.ktor.http.cio.MultipartEvent
import io.ktor.http.cio.ParserException
import io.ktor.http.cio.parseMultipart
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.utils.io.ByteReadChannel
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

internal object WebUploadMultipartRequest {
    /**
     * Only File carries a value, the staged result of the caller's stage function; the other three
     * cases carry no data.
     */
    sealed interface Outcome<out T> {
        data class File<T>(val value: T) : Outcome<T>

        data object Invalid : Outcome<Nothing>

        data object LengthRequired : Outcome<Nothing>

        data object TooLarge : Outcome<Nothing>
    }

    internal enum class LengthDecision {
        ACCEPT,
        INVALID,
        MISSING,
        TOO_LARGE,
    }

    suspend fun <T> read(
        call: ApplicationCall,
        maxRequestBytes: Long,
        stage: suspend (PartData.FileItem) -> WebUploadStagedFile<T>,
    ): Outcome<T> {
        // This check runs outside readKnownLength's try, so a non-positive limit reaches the
        // caller as IllegalArgumentException instead of becoming an Outcome.
        require(maxRequestBytes > 0)
        val rawContentLength = call.request.headers[HttpHeaders.ContentLength]
        return when (validateLength(rawContentLength, maxRequestBytes)) {
            LengthDecision.INVALID -> Outcome.Invalid
            LengthDecision.MISSING -> Outcome.LengthRequired
            LengthDecision.TOO_LARGE -> Outcome.TooLarge
            LengthDecision.ACCEPT -> readKnownLength(
                call = call,
                contentLength = rawContentLength.toString().toLong(),
                maximum = maxRequestBytes,
                stage = stage,
            )
        }
    }

    internal fun validateLength(
        rawLength: String?,
        maximum: Long,
    ): LengthDecision {
        // A missing header gives MISSING, while a header that is present but does not parse as a
        // Long, such as "12a", gives INVALID.
        val length = rawLength?.toLongOrNull() ?: return if (rawLength == null) {
            LengthDecision.MISSING
        } else {
            LengthDecision.INVALID
        }
        // For example, with maximum 4096, "-1" is INVALID, "5000" is TOO_LARGE and "4096" is
        // accepted because the bound is inclusive.
        return when {
            length < 0 -> LengthDecision.INVALID
            length > maximum -> LengthDecision.TOO_LARGE
            else -> LengthDecision.ACCEPT
        }
    }

    private suspend fun <T> readKnownLength(
        call: ApplicationCall,
        contentLength: Long,
        maximum: Long,
        stage: suspend (PartData.FileItem) -> WebUploadStagedFile<T>,
    ): Outcome<T> {
        return try {
            // parseMultipart runs as a producer inside this scope, so the scope returns only after
            // the parser stops; the cancel in the finally block makes sure it does.
            coroutineScope {
                val contentType = call.request.headers[HttpHeaders.ContentType].orEmpty()
                // The same maximum is also passed to the parser as its per-part size bound.
                val events = parseMultipart(
                    call.receive<ByteReadChannel>(),
                    contentType,
                    contentLength,
                    maximum,
                )
                try {
                    val parts = StreamingParts(events = events)
                    when (val outcome = WebUploadSingleFileMultipart.read(parts, stage)) {
                        WebUploadSingleFileMultipart.Outcome.Invalid -> Outcome.Invalid
                        is WebUploadSingleFileMultipart.Outcome.File -> Outcome.File(outcome.value)
                    }
                } finally {
                    // Stop the parser whether or not the upload was read completely.
                    events.cancel(CancellationException("multipart complete"))
                }
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (tooLarge: WebUploadTooLargeException) {
            Outcome.TooLarge
        } catch (ioError: IOException) {
            Outcome.Invalid
        } catch (parseError: ParserException) {
            Outcome.Invalid
        } catch (badContentType: BadContentTypeFormatException) {
            Outcome.Invalid
        } catch (invalid: IllegalArgumentException) {
            Outcome.Invalid
        }
    }

    private class StreamingParts(
        private val events: ReceiveChannel<MultipartEvent>,
    ) : MultiPartData {
        /**
         * The count is kept across readPart calls, so the limit covers the whole request and not a
         * single call.
         */
        private var partCount = 0

        override suspend fun readPart(): PartData? {
            // Skips preamble/epilogue events and returns the next part as a file item.
            while (true) {
                val result = events.receiveCatching()
                // A channel closed with a cause rethrows the parser's error so it reaches
                // readKnownLength's catch blocks, while a normal close returns null to signal the
                // end of the parts.
                val event = result.getOrNull() ?: run {
                    result.exceptionOrNull()?.let { throw it }
                    return null
                }
                when (event) {
                    is MultipartEvent.MultipartPart -> return toFileItem(event)
                    else -> event.release()
                }
            }
        }

        private suspend fun toFileItem(event: MultipartEvent.MultipartPart): PartData.FileItem {
            // The pre-increment counts this part first, so with a limit of 2 the third part makes
            // the count 3; that part is released before the exception is thrown.
            if (++partCount > MAX_PARTS_PER_REQUEST) {
                event.release()
                throw IllegalArgumentException("too many multipart parts")
            }
            val item = PartData.FileItem(
                provider = { event.body },
                dispose = event::release,
                partHeaders = CIOHeaders(event.headers.await()),
            )
            // Parts without a file name are released and rejected rather than returned as files.
            if (item.originalFileName.isNullOrBlank()) {
                event.release()
                throw IllegalArgumentException("multipart file name is missing")
            }
            return item
        }
    }

    private const val MAX_PARTS_PER_REQUEST = 2
}
