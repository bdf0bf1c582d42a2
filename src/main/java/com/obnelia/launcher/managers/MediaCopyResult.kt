/*
 * Outcome of a media copy: the resulting DocumentFile, a rejection carrying the size limit, or
 * failure.
 */
package com.obnelia.launcher.managers

import androidx.documentfile.provider.DocumentFile

sealed interface MediaCopyResult {
    data class Success(val file: DocumentFile) : MediaCopyResult
    data class TooLarge(val maxBytes: Long) : MediaCopyResult
    data object Failed : MediaCopyResult
}
