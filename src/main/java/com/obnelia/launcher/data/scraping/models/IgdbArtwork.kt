package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

/**
 * Same shape as IgdbScreenshot. Any field other than id may be missing and decodes to null.
 */
data class IgdbArtwork(
    val id: Long,
    val url: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    @Json(name = "image_id")
    val imageId: String? = null
)
