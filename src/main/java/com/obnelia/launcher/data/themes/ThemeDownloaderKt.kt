@file:JvmName("ThemeDownloaderKt")

package com.obnelia.launcher.data.themes

import java.io.File
import java.io.InputStream
import java.security.DigestOutputStream
import java.security.MessageDigest

// Copies the input into destination and returns the SHA-256 hex digest of the written bytes.
internal suspend fun copyThemeDownload(
    input: InputStream,
    destination: File,
    onProgress: (Long) -> Unit = {},
): String {
    val digest = MessageDigest.getInstance("SHA-256")
    // The digest is updated as bytes pass to the file, so the hash covers exactly what was
    // written, within maxDownloadBytes.
    DigestOutputStream(destination.outputStream(), digest).use { output ->
        ThemeTransferPolicy.copy(
            input,
            output,
            ThemeTransferPolicy.maxDownloadBytes,
            onProgress,
        )
    }
    // "%02x" writes each byte, negative ones included, as two lowercase hex characters, so 32
    // digest bytes give 64 characters.
    return digest.digest().joinToString(separator = "") { byte -> "%02x".format(byte) }
}
