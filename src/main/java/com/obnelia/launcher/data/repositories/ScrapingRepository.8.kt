package com.obnelia.launcher.data.repositories

import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import javax.inject.Singleton

@Singleton
class ScrapingRepository {

    /**
     * Download a single screenshot from a URL and save it to storage.
     *
     * This method downloads the provided image URL and stores it in the screenshots
     * directory, associating it with the specified ROM.
     */
    suspend fun downloadSingleScreenshot(
        imageUrl: String,
        platformId: String,
        romId: String,
        providerName: String
    ): Result<String> {
        // Unlike the other single downloads, screenshots have no default providerName, so callers
        // must always pass one.
        return downloadSingleMedia(imageUrl, platformId, romId, MediaType.SCREENSHOT, providerName)
    }

    /**
     * Download a single fanart from a URL and save it to storage.
     */
    suspend fun downloadSingleFanart(
        imageUrl: String, platformId: String, romId: String, providerName: String = "User Selection"
    ): Result<String> {
        // When the caller omits providerName, it is recorded as "User Selection".
        return downloadSingleMedia(imageUrl, platformId, romId, MediaType.FANART, providerName)
    }

    /**
     * Download a single logo from a URL and save it to storage.
     */
    suspend fun downloadSingleLogo(
        imageUrl: String, platformId: String, romId: String, providerName: String = "User Selection"
    ): Result<String> {
        return downloadSingleMedia(imageUrl, platformId, romId, MediaType.LOGO, providerName)
    }

    /**
     * Download a single video (movie) from a URL and save it to storage.
     */
    suspend fun downloadSingleVideo(
        videoUrl: String, platformId: String, romId: String, providerName: String = "User Selection"
    ): Result<String> {
        return downloadSingleMedia(videoUrl, platformId, romId, MediaType.VIDEO, providerName)
    }

    /** How one media type is stored in a batch download: file naming, defaults and target folder. */
    private data class BatchMediaConfig(
        val mediaType: MediaType,
        val fileSuffix: String,
        val defaultExtension: String,
        val defaultMimeType: String,
        val getFolderForPlatform: suspend (String) -> DocumentFile
    )

    /** A single item to download in a batch: its URL, optional dimensions and provider. */
    private data class BatchMediaItem(val url: String, val width: Int?, val height: Int?, val providerName: String?)

    /**
     * A video whose size equals the cap is kept, and the original order is preserved.
     */
    companion object {

        /** Drop videos whose known size exceeds the cap; videos of unknown size are kept. */
        internal fun filterVideosWithinSizeCap(videos: List<VideoMedia>, maxBytes: Long): List<VideoMedia> =
            videos.filter { it.sizeBytes == null || it.sizeBytes <= maxBytes }

        /**
         * Any MIME type containing "webm", in any case, gives "webm"; null or anything else falls
         * back to "mp4". For example, "video/WebM" gives "webm" and null gives "mp4". The reverse
         * mapping matches only the exact lowercase "webm".
         */
        internal fun videoFileExtensionForMime(mimeType: String?): String =
            if (mimeType?.contains("webm", ignoreCase = true) == true) "webm" else "mp4"

        /** The MIME type for a video file extension. */
        internal fun videoMimeTypeForExtension(extension: String): String =
            if (extension == "webm") "video/webm" else "video/mp4"

        /** The scraped media types selected for clearing, in a fixed order. */
        internal fun scrapedMediaTypesToClear(
            clearCovers: Boolean,
            clearScreenshots: Boolean,
            clearFanart: Boolean,
            clearLogos: Boolean,
            clearVideos: Boolean
        ): List<MediaType> {
            // The list order is always covers, screenshots, fanart, logos, videos, whatever the
            // argument order. Each type appears at most once, and all flags false gives an empty
            // list.
            return buildList {
                if (clearCovers) add(MediaType.COVER)
                if (clearScreenshots) add(MediaType.SCREENSHOT)
                if (clearFanart) add(MediaType.FANART)
                if (clearLogos) add(MediaType.LOGO)
                if (clearVideos) add(MediaType.VIDEO)
            }
        }
    }
}
