/*
 * Fetches a theme as bytes; the default overloads write them to a file and return
 * copyThemeDownload's SHA-256 hex digest.
 */
package com.obnelia.launcher.data.themes

import java.io.File

fun interface ThemeDownloader {
    suspend fun download(url: String): ByteArray

    suspend fun downloadTo(url: String, destination: File): String =
        download(url).inputStream().use { input -> copyThemeDownload(input, destination) }

    /**
     * Reports progress only once, after writing, and passes the file length as both counts.
     */
    suspend fun downloadTo(
        url: String,
        destination: File,
        onProgress: (downloadedBytes: Long, totalBytes: Long?) -> Unit,
    ): String = downloadTo(url, destination).also { sha256 ->
        onProgress(destination.length(), destination.length())
    }
}
