package com.obnelia.launcher.data.entities

/**
 * Where an asset came from; APP_ICON is a fallback, not scraped media.
 */
enum class MediaSource {
    /** Scraped media. */
    SCRAPED,
    /** User-provided file. */
    USER_FILE,
    /** Resolved from an external frontend's media folder. */
    EXTERNAL_FOLDER,
    /** Falls back to an app's launcher icon. */
    APP_ICON,
}
