/*
 * Reads an M3U playlist through a content resolver and returns the disc file entries that
 * M3uParser finds in it.
 */
package com.obnelia.launcher.data.roms

import android.content.ContentResolver
import android.net.Uri

object M3uFileReader {
  private const val MAX_M3U_FILE_SIZE = 1024 * 1024L // 1MB

  /**
   * Reads M3U file content from URI and extracts referenced disc files.
   */
  fun readM3uReferences(
      contentResolver: ContentResolver,
      uri: Uri,
      fileSize: Long?
  ): List<String> {
    if (fileSize != null && fileSize > MAX_M3U_FILE_SIZE) {
      return emptyList()
    }

    return try {
      contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use {
        M3uParser.parseM3uContent(it.readText())
      }.orEmpty()
    } catch (e: Exception) {
      // An oversized file, a null stream and an open or read failure all yield an empty list.
      emptyList()
    }
  }
}
