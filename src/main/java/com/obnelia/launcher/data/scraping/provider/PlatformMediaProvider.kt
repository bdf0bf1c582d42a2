package com.obnelia.launcher.data.scraping.provider

/**
 * Capability interface for providers that can fetch platform-level media.
 */
interface PlatformMediaProvider {
    /**
     * The id and name are kept apart, matching the providerId and providerName fields on each
     * PlatformMediaResult.
     */
    val providerId: String
    val providerName: String

    /**
     * Returns true if [platformInternalName] is supported by this provider's
     * platform-media API.
     */
    fun supportsPlatformMedia(platformInternalName: String): Boolean

    /**
     * Fetches all available platform-level media for [platformInternalName].
     */
    suspend fun getPlatformMedia(
        platformInternalName: String,
        displayName: String
    ): PlatformMediaFetchResult
}
