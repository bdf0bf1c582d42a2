/*
 * Streams a PS Vita ZIP from a content URI entry by entry and returns the first game ID it finds
 * in an entry path under app/, without extracting anything. Any failure yields null.
 */
package com.obnelia.launcher.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import java.util.zip.ZipInputStream

object PsVitaZipUtils {
    private const val TAG = "PsVitaZipUtils"

    /**
     * Matches four uppercase letters and five digits right after app/, followed by a slash or the
     * end of the name. For example, "app/ABCD12345/eboot.bin" gives "ABCD12345".
     */
    private val VITA_GAME_ID_PATTERN = Regex("app/([A-Z]{4}\\d{5})(?:/|$)")

    /**
     * Read game ID from PS Vita ZIP without full extraction.
     * Looks for entries like: app/<GAME_ID>/...
     */
    fun extractGameIdFromZip(
        context: Context,
        zipUri: Uri
    ): String? {
        return try {
            // If the resolver returns no stream, the block is skipped and the result is null.
            context.contentResolver.openInputStream(zipUri)?.use { inputStream ->
                ZipInputStream(inputStream).use { zipStream ->
                    var entry = zipStream.nextEntry
                    while (entry != null) {
                        val matchResult = VITA_GAME_ID_PATTERN.find(entry.name)
                        if (matchResult != null) {
                            val gameId = matchResult.groupValues[1]
                            zipStream.closeEntry()
                            // This returns from the whole function, and both use blocks still
                            // close their streams.
                            return gameId
                        }
                        zipStream.closeEntry()
                        entry = zipStream.nextEntry
                    }
                }
            }
            null
        } catch (e: Exception) {
            // Read errors and corrupt archives are logged, not thrown.
            Log.e(TAG, "Failed to extract game ID from ZIP: $zipUri", e)
            null
        }
    }
}
