/*
 * Holds compile-time constants for scraping: media folder and subfolder names, per-game media
 * counts, byte size caps, a chunk size, a user agent string and provider display names.
 */
package com.obnelia.launcher.data.scraping.config

object ScrapingConfig {
    // Media Constants
    const val MEDIA_FOLDER_NAME = "media"
    const val SUBFOLDER_COVERS = "covers"
    const val SUBFOLDER_SCREENSHOTS = "screenshots"
    const val SUBFOLDER_FANART = "fanart"
    const val SUBFOLDER_LOGOS = "logos"
    const val SUBFOLDER_VIDEOS = "videos"

    // Limits
    const val MAX_SCREENSHOTS_PER_GAME = 3
    const val MAX_FANART_PER_GAME = 3
    const val MAX_LOGOS_PER_GAME = 1
    const val MAX_VIDEOS_PER_GAME = 1
    /**
     * These work out to 10,485,760 bytes (10 MiB) for images and 67,108,864 bytes (64 MiB) for
     * videos, and the L suffix makes both Long.
     */
    const val MAX_IMAGE_SIZE_BYTES = 10 * 1024 * 1024L
    const val MAX_VIDEO_SIZE_BYTES = 64 * 1024 * 1024L

    const val PARALLEL_DELETE_CHUNK_SIZE = 50
    const val USER_AGENT = "ObneLia"
    const val PROVIDER_NAME_USER_SELECTION = "User Selection"
    const val PROVIDER_NAME_GALLERY = "Gallery"
    const val PROVIDER_NAME_SCREENSCRAPER = "ScreenScraper"
}
