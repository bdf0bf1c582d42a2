package com.obnelia.launcher.data.scraping.provider

/**
 * A single platform-level image result from any provider.
 */
data class PlatformMediaResult(
    val url: String,             // Full-size download URL
    val thumbnailUrl: String?,
    val category: PlatformMediaCategory,
    val providerId: String,
    val providerName: String,
    val width: Int? = null,
    val height: Int? = null,
)
