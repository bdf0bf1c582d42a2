package com.obnelia.launcher.data.themes

/**
 * Either a rejection with its reason or the extracted archive contents.
 */
sealed interface ThemeArchiveResult {
    /** The archive was rejected; [reason] says why. */
    data class Invalid(val reason: String) : ThemeArchiveResult
    data class Success(val archive: ExtractedArchive) : ThemeArchiveResult
}
