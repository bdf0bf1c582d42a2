/*
 * Describes one provider's video; region, format and byte size may be null.
 */
package com.obnelia.launcher.data.scraping.provider

data class VideoMedia(
    val id: String,
    val url: String,
    val type: String,
    val region: String?,
    val format: String?,
    val sizeBytes: Long?,
    val providerName: String,
)
