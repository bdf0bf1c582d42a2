/*
 * Downloads remote media through the injected OkHttp client and enforces an optional byte limit
 * twice: first against the declared Content-Length, then while the body is read, through a
 * counting stream wrapper. download reads the whole body into a DownloadedMedia, while
 * downloadStream passes the live stream to a caller lambda that must finish reading before the
 * response closes. Both return failures as a failed Result, including HTTP errors and size
 * overruns.
 */
package com.obnelia.launcher.data.scraping.network

import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.ScrapeException
import java.io.FilterInputStream
import java.io.InputStream
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class MediaDownloadClient @Inject constructor(
    private val okHttpClient: OkHttpClient
) {
    /**
     * mimeType is empty when the response has no Content-Type; contentLength is the declared
     * length, which OkHttp reports as -1 when unknown.
     */
    data class DownloadedMedia(
        val bytes: ByteArray,
        val mimeType: String,
        val contentLength: Long
    )

    /**
     * A maxBytes of zero or less disables both size checks; sizeErrorMessage only supplies the
     * cause for the up-front declared-length rejection.
     */
    fun download(
        url: String,
        userAgent: String,
        maxBytes: Long,
        sizeErrorMessage: ((Long) -> String)? = null
    ): Result<DownloadedMedia> = runCatching {
        val requestBuilder = Request.Builder().url(url)
        /**
         * A blank agent sends no User-Agent header of its own.
         */
        if (userAgent.isNotBlank()) {
            requestBuilder.header("User-Agent", userAgent)
        }

        /**
         * use closes the response on both success and exception paths.
         */
        okHttpClient.newCall(requestBuilder.build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw ScrapeException(MediaSaveError.DownloadFailed(response.code))
            }

            val body = response.body ?: throw Exception("Empty response body")
            val contentLength = body.contentLength()
            // An unknown length of -1 never exceeds a positive limit, so such bodies fall through
            // to the streaming cap; limit 5000000 with declared 6000000 fails before any byte is
            // read.
            if (maxBytes > 0L && contentLength > maxBytes) {
                throw ScrapeException(
                    MediaSaveError.ImageTooLarge(contentLength, maxBytes),
                    sizeErrorMessage?.let { Exception(it(contentLength)) }
                )
            }

            // The cap still matters because the declared length can be missing or understate the
            // real body.
            val bytes = if (maxBytes > 0L) {
                SizeCappedInputStream(body.byteStream(), maxBytes).readBytes()
            } else {
                body.bytes()
            }

            DownloadedMedia(
                bytes = bytes,
                mimeType = body.contentType()?.toString().orEmpty(),
                contentLength = contentLength
            )
        }
    }

    /**
     * Streams the response body to [consume] without buffering the whole entity in heap. When
     * [maxBytes] is positive, the stream is capped at [maxBytes] as it is read.
     */
    fun <T> downloadStream(
        url: String,
        userAgent: String,
        maxBytes: Long,
        consume: (mimeType: String, input: InputStream) -> T
    ): Result<T> = runCatching {
        val requestBuilder = Request.Builder().url(url)
        if (userAgent.isNotBlank()) {
            requestBuilder.header("User-Agent", userAgent)
        }

        okHttpClient.newCall(requestBuilder.build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw ScrapeException(MediaSaveError.DownloadFailed(response.code))
            }

            val body = response.body ?: throw Exception("Empty response body")
            val contentLength = body.contentLength()
            if (maxBytes > 0L && contentLength > maxBytes) {
                throw ScrapeException(MediaSaveError.ImageTooLarge(contentLength, maxBytes))
            }

            val mimeType = body.contentType()?.toString().orEmpty()
            val source = body.byteStream()
            val stream = if (maxBytes > 0L) SizeCappedInputStream(source, maxBytes) else source
            // consume runs inside use, so the stream is closed once it returns and must not be
            // kept; a cap overrun thrown while consuming becomes the failed Result.
            consume(mimeType, stream)
        }
    }

    /**
     * Wraps a stream and throws [ScrapeException]([MediaSaveError.ImageTooLarge]) as soon as the
     * bytes read exceed [maxBytes].
     */
    private class SizeCappedInputStream(
        delegate: InputStream,
        private val maxBytes: Long
    ) : FilterInputStream(delegate) {
        /**
         * Running total shared by both read overloads.
         */
        private var bytesRead = 0L

        override fun read(): Int {
            val b = super.read()
            // -1 means end of stream and is not counted.
            if (b != -1) count(1)
            return b
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            val n = super.read(b, off, len)
            // A count of 0 or -1 adds nothing.
            if (n > 0) count(n.toLong())
            return n
        }

        private fun count(n: Long) {
            bytesRead += n
            // Strictly greater, so exactly maxBytes is allowed: with limit 100, reads of 60 then
            // 40 pass, and one more byte throws with 101.
            if (bytesRead > maxBytes) {
                throw ScrapeException(MediaSaveError.ImageTooLarge(bytesRead, maxBytes))
            }
        }
    }
}
