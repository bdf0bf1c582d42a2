/*
 * Parameterless ScrapeError cases for failures in reading, creating, copying or writing files,
 * including denied permission.
 */
package com.obnelia.launcher.data.scraping.errors

sealed class FileAccessError : ScrapeError {
    object InvalidSourceUri : FileAccessError()
    object OutputStreamFailed : FileAccessError()
    object FileCreateFailed : FileAccessError()
    object FileCopyFailed : FileAccessError()
    object PermissionDenied : FileAccessError()
}
