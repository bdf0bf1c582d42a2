package com.obnelia.launcher.data.roms

import android.content.ContentResolver
import android.net.Uri
import android.util.Log
import java.util.zip.CRC32

private const val TAG = "CrcCalculator"

/**
 * 100 * 1024 * 1024 = 104,857,600 bytes.
 */
private const val MAX_CRC_FILE_SIZE = 100 * 1024 * 1024L // 100MB

/**
 * Utility for calculating a CRC32 checksum from a ROM file's content.
 *
 * Files larger than [MAX_CRC_FILE_SIZE] are skipped.
 */
object CrcCalculator {

    /**
     * Calculates the CRC32 of the file at [uri] and returns it as a
     * zero-padded uppercase hex string.
     *
     * @param contentResolver used to open an InputStream for the URI.
     * @param uri             the document URI of the ROM.
     * @param fileSize        the file size if already known, to skip large files cheaply.
     * @return the crc32 hex string, or null if the file is too large, cannot be opened or an I/O error occurs.
     */
    fun calculateCrc32(contentResolver: ContentResolver, uri: Uri, fileSize: Long?): String? {
        // A null size is treated as unknown, and the file is read in full with no limit.
        if (fileSize != null && fileSize > MAX_CRC_FILE_SIZE) {
            Log.d(TAG, "Skipping CRC for large file (${fileSize / 1024 / 1024}MB): $uri")
            return null
        }

        return try {
            // If openInputStream returns null, the result is null.
            contentResolver.openInputStream(uri)?.use { input ->
                val crc = CRC32()
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // read can return fewer bytes than the buffer holds, so only bytesRead bytes are
                // fed to the CRC.
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    crc.update(buffer, 0, bytesRead)
                }
                // Zero-padded, uppercase 8-char hex
                String.format("%08X", crc.value)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to calculate CRC32 for $uri: ${e.message}")
            null
        }
    }
}
