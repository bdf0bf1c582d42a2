package com.obnelia.launcher.data.scraping.provider

/** A single logo / wordmark image returned by a provider. */
data class LogoMedia(
    val id: String,
    val url: String,
    val type: String,
    val region: String?,
    val width: Int,                 // Actual or estimated pixel width
    val height: Int,                // Actual or estimated pixel height
    val providerName: String,
    val isAspectRatioEstimated: Boolean,
)
