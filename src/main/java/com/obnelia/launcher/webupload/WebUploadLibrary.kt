package com.obnelia.launcher.webupload

import java.io.InputStream

/**
 * Library access used by the web-upload server: platforms, their games and cover images.
 */
interface WebUploadLibrary {
    data class PlatformSummary(val id: String, val name: String, val gameCount: Int, val writable: Boolean)
    /**
     * sizeBytes may be null, so consumers must handle an unknown size.
     */
    data class GameSummary(val id: String, val name: String, val fileName: String, val sizeBytes: Long?, val hasCover: Boolean)
    data class MediaStream(val stream: InputStream, val contentType: String) {
        /** Copies the whole stream into [out] and closes the stream. */
        fun writeTo(out: java.io.OutputStream) {
            stream.use { it.copyTo(out) }
        }
    }

    suspend fun platforms(): List<PlatformSummary>
    suspend fun games(platformId: String): List<GameSummary>?
    /**
     * Returns null when no cover stream is available for that game.
     */
    suspend fun cover(platformId: String, gameId: String): MediaStream?
}
