/*
 * Copies an uploaded file part into a caller's output stream, or drains a part into a
 * byte-dropping stream wrapped by WebUploadBoundedOutputStream with maxBytes, returning the bytes
 * moved. Both discard overloads and copy write through a buffered kotlinx.io sink that must be
 * flushed before the count is returned.
 */
package com.obnelia.launcher.webupload

import io.ktor.http.content.PartData
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import java.io.OutputStream
import kotlinx.io.asSink
import kotlinx.io.buffered

object WebUploadPartStreamer {
    private const val COPY_BUFFER_BYTES = 64 * 1024

    suspend fun copy(part: PartData.FileItem, output: OutputStream): Long {
        val outputSink = output.asSink().buffered()
        val inputChannel: ByteReadChannel = part.provider()
        var copied = 0L

        // Reading at most 64 KiB per pass keeps a large part out of memory; the loop ends once the
        // channel is closed and fully read.
        while (!inputChannel.isClosedForRead) {
            copied += inputChannel.readRemaining(COPY_BUFFER_BYTES.toLong()).transferTo(outputSink)
        }
        // Without the flush, bytes still held in the buffered sink would never reach the output
        // before copy returns.
        outputSink.flush()
        return copied
    }

    suspend fun discard(part: PartData.FileItem, maxBytes: Long): Long {
        val counting = WebUploadBoundedOutputStream(DiscardOutputStream, maxBytes)
        return copy(part, counting)
    }

    /**
     * BinaryItem's provider is read without suspending, so the whole part moves in one transferTo
     * call.
     */
    fun discard(part: PartData.BinaryItem, maxBytes: Long): Long {
        val counting = WebUploadBoundedOutputStream(DiscardOutputStream, maxBytes).asSink().buffered()
        val copied = part.provider().transferTo(counting)
        counting.flush()
        return copied
    }

    private object DiscardOutputStream : OutputStream() {
        override fun write(value: Int) {
            // Intentionally drops every byte written.
        }

        override fun write(buffer: ByteArray, offset: Int, length: Int) {
            // Intentionally drops every byte written.
        }
    }
}
