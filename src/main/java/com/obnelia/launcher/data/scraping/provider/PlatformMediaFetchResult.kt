package com.obnelia.launcher.data.scraping.provider

/** Outcome of a platform-level media fetch. */
sealed interface PlatformMediaFetchResult {
    data class Success(val media: List<PlatformMediaResult>) : PlatformMediaFetchResult
    /** Provider does not support platform-level images. */
    data object Unsupported : PlatformMediaFetchResult
    /**
     * The cause is optional, so an Error may hold no Throwable.
     */
    data class Error(val cause: Throwable? = null) : PlatformMediaFetchResult
}
