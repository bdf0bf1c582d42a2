/*
 * ScrapeError cases for saving scraped media: fixed failures are singleton objects, while the data
 * classes carry optional detail such as a status code, media type or byte sizes.
 */
package com.obnelia.launcher.data.scraping.errors

sealed class MediaSaveError : ScrapeError {
    object RomNotFound : MediaSaveError()
    object PlatformNotFound : MediaSaveError()
    object MediaFolderUnavailable : MediaSaveError()
    object NoWritePermission : MediaSaveError()
    object OperationFailed : MediaSaveError()

    /**
     * The null default lets this be raised when no status code is known.
     */
    data class DownloadFailed(val statusCode: Int? = null) : MediaSaveError()
    data class UnsupportedMediaType(val mediaType: String? = null) : MediaSaveError()
    data class ImageTooLarge(val actualBytes: Long, val maxBytes: Long) : MediaSaveError()
}
