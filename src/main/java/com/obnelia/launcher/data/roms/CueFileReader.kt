/*
 * Reads a CUE sheet through a content resolver and returns the file names that CueParser finds in
 * it.
 */
package com.obnelia.launcher.data.roms

import android.content.ContentResolver
import android.net.Uri
import android.util.Log

object CueFileReader {
  private const val TAG = "CueFileReader"
  private const val MAX_CUE_FILE_SIZE = 1024 * 1024L // 1MB

  fun readCueReferences(
      contentResolver: ContentResolver,
      uri: Uri,
      fileSize: Long?
  ): List<String> {
    // Sheets whose known size is over 1MB are skipped; when the size is unknown, the whole file is
    // read.
    if (fileSize != null && fileSize > MAX_CUE_FILE_SIZE) {
      return emptyList()
    }

    return try {
      contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { reader ->
        CueParser.parseCueContent(reader.readText())
      }.orEmpty()
    } catch (e: Exception) {
      Log.w(TAG, "Unable to read CUE references from $uri", e)
      emptyList()
    }
  }
}
